/*
 * Lets the user type a search keyword or pick one from the saved search history, then opens the
 * goods result list for it. onCreate loads the stored history into the list and wires the search
 * button, the history items and keyboard dismissal. Both the button and a history tap go through
 * performSearch, which reads the keyword from the edit box, saves it to the history store,
 * refreshes the list and starts SearchGoodsListActivity with the trimmed keyword as the
 * "searchkey" extra.
 */
package com.braberel.mobile.thousandsunny.module.goods.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.goods.entity.History;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.HistoryAdapter;
import unnamed.HistoryStore;
import unnamed.LogUtils;
import unnamed.ToastUtil2;

/**
 * 搜索界面的功能： 1.可以直接输入搜索关键字 2.可以查看以前搜索过的关键字
 */
@ContentView(R.layout.goods_search_main_layout)
public class SearchActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

    /** 背景view */
    @InjectView(android.R.id.content)
    private View contentView;
    /** 以前搜索过的关键字的列表 */
    @InjectView(android.R.id.list)
    private ListView historyListView;
    /** 搜索历史列表的适配器 */
    private HistoryAdapter historyAdapter;
    /** 历史记录的Bean对象集合 */
    private ArrayList<History> histories;
    /** 返回button */
    @InjectView(R.id.title_go_back_btn)
    protected Button backButton;
    /** 程序title */
    @InjectView(android.R.id.title)
    protected TextView titleView;
    /** 当前关键字 */
    @InjectView(android.R.id.edit)
    protected EditText keywordEdit;
    /** 搜索button */
    @InjectView(android.R.id.button1)
    protected Button searchButton;
    /** 搜索历史记录 */
    @Inject
    private HistoryStore historyRepository;
    /** 输入法管理器 */
    @Inject
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(activity);
        // 友盟统计
        MobclickAgent.onEvent(this, "search");
        // 点击背景时隐藏软键盘
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. The
                // token comes from the content view, whose window holds every view of the screen.
                inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // 设置返回btn
        setupBackButton(backButton);

        // 设定title内容
        titleView.setText("搜索");
        // 获取 搜索历史
        histories = this.historyRepository.getHistories();

        // 设置 搜索历史的适配器, 点击响应
        if (histories != null) {
            this.historyAdapter = new HistoryAdapter(histories, activity);
            this.historyListView.setAdapter(this.historyAdapter);
            this.historyListView.setOnItemClickListener(this);
        }
        // 历史数据为null的情况
        else {
            // With no stored history an empty list is still attached, so the adapter and the click
            // listener exist in both cases and performSearch can always call setHistories on the
            // adapter.
            this.histories = new ArrayList<History>();
            // 设置 搜索历史的适配器, 点击响应
            this.historyAdapter = new HistoryAdapter(this.histories, activity);
            this.historyListView.setAdapter(this.historyAdapter);
            this.historyListView.setOnItemClickListener(this);
        }

        // 点击 搜索button事件响应
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 检查 搜索关键词 不能为空
                if (TextUtils.isEmpty(keywordEdit.getText().toString().trim())) {
                    ToastUtil2.show(activity, getResources().getString(R.string.search_no_keyword));
                    return;
                }
                // 跳转 商品展现
                performSearch();

            }
        });

        // Touching or scrolling the history list also dismisses the keyboard.
        this.historyListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning false leaves the event unconsumed, so the list still scrolls and its
                // item clicks still reach onItemClick.
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    /**
     * 点击 历史记录列表item的操作
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 取得关键字
        History hisWord = (History) parent.getItemAtPosition(position);
        // The chosen keyword is written into the edit box first because performSearch reads the
        // keyword only from there.
        this.keywordEdit.setText(hisWord.keyword);
        performSearch();
    }

    /**
     * 执行搜索
     */
    private void performSearch() {

        // 保存 此 关键字
        History his = new History(this.keywordEdit.getText().toString());
        // A failed save is only logged, so the search still opens even if the history cannot be
        // written.
        try {
            boolean isSuccess = this.historyRepository.saveHistory(his);
            // 保存此 关键字成功后，更新数据
            if (isSuccess) {
                // The list is reloaded from the store after a successful save so the adapter shows
                // what the store now holds, not a locally patched copy.
                this.histories = this.historyRepository.getHistories();
                // 更新 搜索历史列表
                this.historyAdapter.setHistories(this.histories);
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

        // 跳转 搜索结果列表
        Intent intent = new Intent(this, SearchGoodsListActivity.class);
        // The key "searchkey" must match the @InjectExtra name in SearchGoodsListActivity, which
        // reads it as its keyword.
        intent.putExtra("searchkey", this.keywordEdit.getText().toString().trim());
        startActivity(intent);

        // 友盟统计
        MobclickAgent.onEvent(this, "search_record");

    }

}
