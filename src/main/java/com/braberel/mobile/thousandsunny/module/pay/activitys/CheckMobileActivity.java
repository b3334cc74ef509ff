/*
 * Asks the user to confirm the mobile number passed in from PayActivity before paying. The number
 * is shown in the tip text and the field. One button runs PayMobileCodeTask with the field, that
 * button and the total. The other checks the entered code's format and then hands the field and
 * the code input to CheckMobileTask. Both extras are injected without optional, and
 * PayActivity.submitPayment supplies both of them.
 */
package com.braberel.mobile.thousandsunny.module.pay.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.CheckMobileTask;
import unnamed.InputValidator;
import unnamed.PayMobileCodeTask;
import unnamed.ToastUtil2;

@ContentView(R.layout.pay_check_mobile)
public class CheckMobileActivity extends BaseActionBarActivity {
	@InjectView(R.id.tips_body)
	private TextView tipsView;
	@InjectView(R.id.input_mobile_et)
	private TextView mobileView;
	@InjectView(R.id.affirm_pay_btn)
	private Button affirmPayButton;
	@InjectView(R.id.input_mobile_code_et)
	private EditText mobileCodeInput;
	@InjectView(R.id.get_mobile_code_btn)
	private Button getMobileCodeButton;
	
	@InjectExtra("total")
	private double totalPrice;
	@InjectExtra("mobile")
	private String mobile;
	@InjectView(R.id.title_go_back_btn)
	private Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(context);
		initBackButton(backButton);
		// The tip resource is a format string that takes the mobile as its argument.
		this.tipsView.setText(String.format(getString(R.string.check_mobile_tips), this.mobile));
		this.mobileView.setText(this.mobile);
		// 获取验证码
		getMobileCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The task is looked up from the injector at click time with this activity's
				// context, so repeated taps each execute it again.
				PayMobileCodeTask payMobileCodeTask = RoboGuice.getInjector(context).getInstance(PayMobileCodeTask.class);
				payMobileCodeTask.execute(mobileView, getMobileCodeButton, totalPrice);
			}
		});
		// 确认付款
		affirmPayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Input failing InputValidator.isCode only gets a toast and no task runs.
				if (!InputValidator.isCode(mobileCodeInput.getText().toString())) {
					ToastUtil2.show(context, "请输入正确的验证码");
				} else {
					CheckMobileTask checkMobileTask = RoboGuice.getInjector(context).getInstance(CheckMobileTask.class);
					checkMobileTask.execute(mobileView, mobileCodeInput);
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
