/*
 * Sign-in screen where one onClick handles every button by view id. The login button validates the
 * fields and starts LoginTask with the account, the password and LoginType.brabeRel. Register
 * opens RegisterActivity for a result, and the QQ and Weibo buttons hand off to their auth
 * helpers. onActivityResult turns a successful register or third-party result into a 664317 result
 * for this screen's own caller, then closes the screen.
 */
package com.braberel.mobile.thousandsunny.module.user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.LoginTask;
import unnamed.LoginType;
import unnamed.QqAuthHelper;
import unnamed.ToastUtil2;
import unnamed.WeiboAuthHelper;

/**
 * 登录: 帐号(邮箱或手机号)和密码登录, 或QQ/新浪微博登录; 可去注册和找回密码.
 * 登录成功时以 664317 返回调用者(LoginTask/QqLoginTask/SinaLoginTask 设置).
 */
@ContentView(R.layout.user_login)
public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener {

	@InjectView(R.id.title_go_back_btn) private Button backButton;
	@InjectView(R.id.username_tv) private EditText usernameInput;
	@InjectView(R.id.password_et) private EditText passwordInput;
	@InjectView(R.id.loginbtn) private Button loginButton;
	@InjectView(R.id.title_reg_btn) private Button registerButton;
	@InjectView(R.id.login_forget_tv) private TextView forgetText;
	@InjectView(R.id.login_for_qq_btn) private Button qqButton;
	@InjectView(R.id.login_for_sina_btn) private Button sinaButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(activity);
		setupBackButton(backButton);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loginbtn:
				// The account is trimmed but the password is not, so any spaces in a password are
				// kept.
				String username = usernameInput.getText().toString().trim();
				String password = passwordInput.getText().toString();
				if (TextUtils.isEmpty(username)) {
					ToastUtil2.show(activity, getString(R.string.username_hint));
				} else if (TextUtils.isEmpty(password)) {
					ToastUtil2.show(activity, getString(R.string.password_hint));
				} else {
					LoginTask loginTask = RoboGuice.getInjector(activity).getInstance(LoginTask.class);
					loginTask.execute(username, password, LoginType.brabeRel);
				}
				break;
			case R.id.title_reg_btn:
				// Started for a result so that a finished registration can close this screen too;
				// onActivityResult checks only resultCode, never the request code 123459.
				startActivityForResult(new Intent(activity, RegisterActivity.class), 123459);
				break;
			case R.id.login_forget_tv:
				// Started without a request code, so its outcome never reaches onActivityResult.
				startActivity(new Intent(activity, FindPasswordActivity.class));
				break;
			case R.id.login_for_qq_btn:
				new QqAuthHelper().authorize(activity);
				break;
			case R.id.login_for_sina_btn:
				new WeiboAuthHelper().authorize(activity);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功(664318)或第三方登录成功(664317)后已是登录状态: 以登录成功返回调用者
		if (resultCode == 664317 || resultCode == 664318) {
			setResult(664317);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}
}
