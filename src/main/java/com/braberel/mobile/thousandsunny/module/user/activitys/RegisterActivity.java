/*
 * Registers a new account by mobile number. The code button validates the number and starts
 * SmsCodeTask with the number field and the button. The submit button checks the number, code,
 * password and agreement box in that order. Only when all four pass does it start RegisterTask
 * with the three input views. Each click takes a fresh task from the RoboGuice injector.
 */
package com.braberel.mobile.thousandsunny.module.user.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.InputValidator;
import unnamed.RegisterTask;
import unnamed.SmsCodeTask;
import unnamed.ToastUtil2;

/**
 * 手机号注册: 获取验证码(SmsCodeTask)后提交注册(RegisterTask); 注册成功时以 664318 返回(已登录).
 */
@ContentView(R.layout.user_register)
public class RegisterActivity extends BaseActionBarActivity {

	@InjectView(R.id.title_go_back_btn) private Button backButton;
	@InjectView(R.id.input_mobile_et) private EditText mobileInput;
	@InjectView(R.id.get_mobile_code_btn) private Button getCodeButton;
	@InjectView(R.id.input_mobile_code_et) private EditText codeInput;
	@InjectView(R.id.input_password_et) private EditText passwordInput;
	@InjectView(R.id.checkbox_iagree) private CheckBox agreeCheckBox;
	@InjectView(R.id.reg_submit_btn) private Button submitButton;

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
					SmsCodeTask smsCodeTask = RoboGuice.getInjector(context).getInstance(SmsCodeTask.class);
					smsCodeTask.execute(mobileInput, getCodeButton);
				}
			}
		});
		// 提交注册
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!InputValidator.isMobile(mobileInput.getText().toString())) {
					ToastUtil2.show(context, "请输入正确的手机号码");
				} else if (!InputValidator.isCode(codeInput.getText().toString())) {
					ToastUtil2.show(context, "请输入正确的验证码");
				} else if (!InputValidator.isPassword(passwordInput.getText().toString())) {
					// The toast text states the rule that isPassword is expected to enforce, so
					// keep the two in step if either changes.
					ToastUtil2.show(context, "密码为6-20个字符");
				} else if (!agreeCheckBox.isChecked()) {
					// The agreement box is checked last, so it is reported only once every field
					// is valid.
					ToastUtil2.show(context, getString(R.string.not_agree_tips));
				} else {
					RegisterTask registerTask = RoboGuice.getInjector(context).getInstance(RegisterTask.class);
					// Passes the views rather than their text; the task reads the values from them
					// itself.
					registerTask.execute(mobileInput, codeInput, passwordInput);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
}
