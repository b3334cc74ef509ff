/*
 * Resets a forgotten password in two steps. The first button checks the number and starts
 * VerifyCodeTask with the number field and the button. The second checks number and code and
 * starts PasswordResetTask with their text. Each click gets a new task from the RoboGuice
 * injector, and a failed check shows a toast without starting anything.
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

import unnamed.InputValidator;
import unnamed.PasswordResetTask;
import unnamed.ToastUtil2;
import unnamed.VerifyCodeTask;

/**
 * 找回密码: 获取验证码(VerifyCodeTask)后提交(PasswordResetTask), 新密码以短信发到绑定的手机.
 */
@ContentView(R.layout.user_find_password)
public class FindPasswordActivity extends BaseActionBarActivity {

	@InjectView(R.id.title_go_back_btn) private Button backButton;
	@InjectView(R.id.find_input_mobile_et) private EditText mobileInput;
	@InjectView(R.id.find_get_mobile_code_btn) private Button getCodeButton;
	@InjectView(R.id.find_input_mobile_code_et) private EditText codeInput;
	@InjectView(R.id.find_bound_mobile_btn) private Button submitButton;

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
					VerifyCodeTask verifyCodeTask = RoboGuice.getInjector(context).getInstance(VerifyCodeTask.class);
					verifyCodeTask.execute(mobileInput, getCodeButton);
				}
			}
		});
		// 获取新密码
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobile = mobileInput.getText().toString();
				String code = codeInput.getText().toString();
				// The checks stop at the first failure, so at most one toast appears per click.
				if (!InputValidator.isMobile(mobile)) {
					ToastUtil2.show(context, "请输入正确的手机号码");
				} else if (!InputValidator.isCode(code)) {
					ToastUtil2.show(context, "请输入正确的验证码");
				} else {
					PasswordResetTask passwordResetTask = RoboGuice.getInjector(context).getInstance(PasswordResetTask.class);
					// Passes text values here, whereas the code request above passes the views
					// themselves.
					passwordResetTask.execute(mobile, code);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the onResume call so the analytics session timing is counted
		// correctly.
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
}
