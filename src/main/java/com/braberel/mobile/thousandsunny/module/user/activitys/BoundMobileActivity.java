/*
 * Binds a mobile number in two steps, each guarded by InputValidator checks that show a toast on
 * failure. The code button starts a BindPhoneCodeTask with the two views, and the bind button
 * starts a BindPhoneTask with the number and code text. Each click gets a fresh task from the
 * RoboGuice injector, and this class itself never calls setResult.
 */
package com.braberel.mobile.thousandsunny.module.user.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.BindPhoneCodeTask;
import unnamed.BindPhoneTask;
import unnamed.InputValidator;
import unnamed.ToastUtil2;

/**
 * 绑定手机: 获取验证码(BindPhoneCodeTask)后绑定(BindPhoneTask); 绑定成功时以 664321 和 extra "mobile" 返回.
 */
@ContentView(R.layout.user_bound_mobile)
public class BoundMobileActivity extends BaseActionBarActivity {

	@InjectView(R.id.title_go_back_btn) private Button backButton;
	@InjectView(R.id.input_mobile_et) private EditText mobileInput;
	@InjectView(R.id.get_mobile_code_btn) private Button getCodeButton;
	@InjectView(R.id.input_mobile_code_et) private EditText codeInput;
	@InjectView(R.id.bound_mobile_btn) private Button boundButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on the analytics library's error reporting for this screen.
		MobclickAgent.onError(context);
		setupBackButton(backButton);
		// 获取验证码
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!InputValidator.isMobile(mobileInput.getText().toString())) {
					ToastUtil2.show(context, "请输入正确的手机号码");
				} else {
					// The cast to Object[] makes the array itself the varargs list, so the task
					// receives two separate parameters rather than a single array.
					BindPhoneCodeTask smsCodeTask = RoboGuice.getInjector(context).getInstance(BindPhoneCodeTask.class);
					// 参数依次为手机号输入框和获取验证码按钮
					smsCodeTask.execute((Object[]) new View[]{mobileInput, getCodeButton});
				}
			}
		});
		// 绑定
		boundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobile = mobileInput.getText().toString();
				String code = codeInput.getText().toString();
				if (!InputValidator.isMobile(mobile)) {
					ToastUtil2.show(context, "请输入正确的手机号码");
				} else if (!InputValidator.isCode(code)) {
					ToastUtil2.show(context, "请输入正确的验证码");
				} else {
					// The checks run in order, so only the first failing field is reported on each
					// click.
					BindPhoneTask bindPhoneTask = RoboGuice.getInjector(context).getInstance(BindPhoneTask.class);
					// 任务把参数数组当作String[]使用
					bindPhoneTask.execute((Object[]) new String[]{mobile, code});
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics library can time the session on this screen.
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
}
