/*
 * Base class for the non-map screens. RoboGuice injects the current Activity into both fields, and
 * all four title-button helpers lead into setupBackButton, which makes a click finish the
 * activity.
 */
package com.braberel.mobile.thousandsunny.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * 各页面的基类: 注入当前的Activity和Context, 提供标题栏返回按钮的处理
 */
public class BaseActionBarActivity extends RoboActivity {

    @Inject
    protected Activity activity;

    /** 与activity相同, 子类用它调用Activity的方法(如getCurrentFocus) */
    @Inject
    protected Activity context;

    /**
     * 点击返回按钮关闭当前页面
     */
    protected void setupBackButton(Button back) {
        // A null button is ignored, so a layout without a back button can still call any of these
        // helpers.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void initBackButton(Button back) {
        setupBackButton(back);
    }

    protected void bindBackButton(Button back) {
        setupBackButton(back);
    }

    protected void setupTitleButton(Button back) {
        setupBackButton(back);
    }
}
