/*
 * Builds the order-confirmation screen from the CheckStatus received under "goods_detail", or from
 * the saved state after a restart, and lets the user choose a quantity from 1 up to
 * checkStatus.allowBuyCount while a displayed total follows it. initViews wires every listener
 * once, and the count EditText is the shared state: the plus and minus buttons and focus changes
 * rewrite it, and its TextWatcher recomputes totalView from it. On submit the total is read back
 * from totalView, a pay type and amount are picked from the balance, and the order goes to
 * PayActivity. Without a valid mobile the user is sent to BoundMobileActivity instead, and the new
 * number returns through onActivityResult into refreshUserMobile.
 */
package com.braberel.mobile.thousandsunny.module.pay.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.module.user.activitys.BoundMobileActivity;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.InputValidator;
import unnamed.LogUtils;
import unnamed.PriceUtils;
import unnamed.StringUtil;
import unnamed.ToastUtil2;
import unnamed.UserAccount;
import unnamed.UserService;

/**
 * 购买商品页面
 * 
 */
@ContentView(R.layout.pay_commit_order)
public class BuyActivity extends BaseActionBarActivity {
	@InjectView(R.id.page_body)
	private View pageBody;// 页面的主Body,用于输入法隐藏

	/**
	 * Optional extra, replaced by the saved copy in initViews when one exists. It is written on
	 * submit (total, count, pay_type, pay_prices) and in refreshUserMobile (tel), and saved in
	 * onSaveInstanceState.
	 */
	@InjectExtra(value = "goods_detail", optional = true)
	private CheckStatus checkStatus; // 用于上下文传递的订单信息实体bean

	/** 订单commit部分 */
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.current_price)
	private TextView currentPriceView;
	@InjectView(R.id.total)
	private TextView totalView;

	@InjectView(R.id.count)
	private EditText countInput;
	@InjectView(R.id.add)
	private Button addButton;
	@InjectView(R.id.cut)
	private Button cutButton;

	/** 用户信息部分 */
	@InjectView(R.id.bind_mobile_show)
	private TextView bindMobileView;

	@Inject
	private UserService userManager;
	/** 跳转到支付页面 */
	@InjectView(R.id.go_pay_btn)
	private Button goPayButton;

	/**
	 * Written only by the TextWatcher, as the last quantity parsed from the input.
	 */
	private double parsedCount;
	@Inject
	private InputMethodManager inputMethodManager;

	@InjectView(R.id.title_go_back_btn)
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(context);
		MobclickAgent.onEvent(context, "submit_order");
		initBackButton(backButton);
		initViews(savedInstanceState);
	}

	/** 触发展示各个模块的视图，恢复数据。 */
	private void initViews(Bundle savedInstanceState) {
		// The saved copy wins over the intent extra, and it must be restored before any view reads
		// checkStatus below.
		if (savedInstanceState != null) {
			checkStatus = (CheckStatus) savedInstanceState.getSerializable("checkStatus");
		}
		pageBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.debug("页面被点击！！！");
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// 需要处理下输入框
				resetCountIfEmpty();
			}
		});
		this.currentPriceView.setText(StringUtil.join(PriceUtils.format(checkStatus.goods.currentprice), "元")); // 原价

		titleView.setText(checkStatus.goods.title);// 标题
		
		// The TextWatcher is not attached yet, so this setText computes no total; the starting
		// total is set explicitly just below.
		countInput.setText(defaultCount);// 购买数量
		allowBuyCount = checkStatus.allowBuyCount;
		// When nothing may be bought, the controls are disabled and defaultCount becomes "0", so
		// later resets keep the field at 0 instead of restoring 1.
		if (allowBuyCount <= 0) {
			addButton.setEnabled(false);
			cutButton.setEnabled(false);
			countInput.setEnabled(false);
			countInput.setText("0");
			defaultCount = "0";
			totalView.setText("0.00");
		} else {
			// The starting total equals the unit price because the default count is 1.
			totalView.setText(StringUtil.join(PriceUtils.format(checkStatus.goods.currentprice), "元")); // 合计
		}
		// A null argument means no newly bound number: the account is only reconciled with
		// checkStatus.tel and the binding row is drawn.
		refreshUserMobile(null);// 获取用户当前的手机
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				LogUtils.debug("增加....");
				// An empty field is first filled with "1" so that parseInt has a number to read.
				if (TextUtils.isEmpty(countInput.getText()) && allowBuyCount> 0 ) {
					countInput.setText("1");
				}
				int currentCount = Integer.parseInt(countInput.getText().toString());
				// For example, with allowBuyCount 3, a field showing "3" only gives a toast, while
				// "2" becomes "3"; the setText fires the TextWatcher, which updates the total.
				if (currentCount >= allowBuyCount ) {
					String str = getString(R.string.order_allow_num, allowBuyCount); 
					ToastUtil2.show(context, str);
				} else {
					countInput.setText(String.valueOf(currentCount + 1));
					//友盟统计
					MobclickAgent.onEvent(context, "submit_order_plus");
				}
			}
		});

		cutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.debug("减少....");
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (TextUtils.isEmpty(countInput.getText()) && allowBuyCount> 0 ) {
					countInput.setText("1");
				}
				int currentCount = Integer.parseInt(countInput.getText().toString());
				// The count never drops below 1; at 1 the tap does nothing and shows no message.
				if (currentCount > 1) {
					countInput.setText(String.valueOf(currentCount - 1));
					//友盟统计
					MobclickAgent.onEvent(context, "submit_order_reduce");
				}
			}
		});

		countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus puts the cursor at the end; losing focus restores the default if
				// the field is empty or "0".
				if (hasFocus) {
					LogUtils.debug("获取到焦点时设置光标位置！！");
					countInput.setSelection(countInput.length());
					//友盟统计
					MobclickAgent.onEvent(context, "submit_order_key");
				} else { // 准备用于数字的解析
					resetCountIfEmpty();
				}
			}
		});

		countInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field shows a 0 total but leaves the text empty until
				// resetCountIfEmpty runs on a tap or focus loss.
				if (TextUtils.isEmpty(s)) {
					totalView.setText(StringUtil.join("0", "元"));
				} else {
					parsedCount = Double.parseDouble(s.toString());
					//如果超过最大数限制
					if (parsedCount > allowBuyCount) {
						countInput.setText(String.valueOf(allowBuyCount));
						return ;
					} 
					// A count of 0 gives a "0元" total, which the pay button then detects as a
					// total not above zero.
					if (parsedCount == 0) {
						totalView.setText(StringUtil.join("0", "元"));
					} else {
						// 总价
						totalView.setText(StringUtil.join(PriceUtils.format(PriceUtils.multiply(checkStatus.goods.currentprice, parsedCount)), "元"));
					}
					//光标聚焦
					if (countInput.hasFocus()) {
						// Rewriting the text can move the cursor, so it is put back at the end
						// while the user is typing.
						countInput.setSelection(countInput.length());
					}
					
				}

			}
		});

		goPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount paid is parsed from the displayed text with "元" removed, so it is
				// whatever the TextWatcher last showed.
				double _total = Double.parseDouble(totalView.getText().toString().replaceAll("元", ""));
				// Resetting the count recomputes the displayed total, so the amount is read again.
				if (_total <= 0) {
					resetCountIfEmpty();
					_total = Double.parseDouble(totalView.getText().toString().replaceAll("元", ""));
				}
				// 检查tel是否符合规范
				if (!InputValidator.isMobile(checkStatus.tel)) {
					// Without a valid tel nothing is submitted. Confirming opens
					// BoundMobileActivity with request code 123462, and its result is handled in
					// onActivityResult.
					AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
					tDialog.setIcon(R.drawable.info);
					tDialog.setTitle("提示");
					tDialog.setMessage("请您先绑定手机号哦，以便于您接受团购商家的消费码");
					tDialog.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 转向手机绑定页面...
							startActivityForResult(new Intent(context, BoundMobileActivity.class), 123462);
						}
					});
					tDialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					tDialog.show();
				} else {
					// The total and count are written back into checkStatus so that PayActivity
					// and its tasks receive them.
					checkStatus.total = _total;
					checkStatus.count = Integer.parseInt(countInput.getText().toString());
					// 判定支付方式
					if (checkStatus.balance == 0) { // 需要全额支付
						checkStatus.pay_type = 3;
						checkStatus.pay_prices = _total; // 需要支付的价格
					} else if (checkStatus.balance > 0 && PriceUtils.subtract(checkStatus.balance, Double.parseDouble(totalView.getText().toString().replaceAll("元", ""))) >= 0) { // 余额全额支付
						checkStatus.pay_type = 2; 
						checkStatus.pay_prices = _total; // 需要支付的价格
					} else { // 余额部分支付
						checkStatus.pay_type = 1;
						checkStatus.pay_prices = PriceUtils.subtract(_total, checkStatus.balance); // 需要支付的价格
					}
					//商品提交,友盟统计
					MobclickAgent.onEvent(context, "submit_submit");
					// PayActivity reads the order back under the same "goods_detail" key.
					startActivity(new Intent(context, PayActivity.class).putExtra("goods_detail", checkStatus));
				}
			}
		});
	}

	/** 如果输入框为空或者"0", 则恢复默认值 */
	private void resetCountIfEmpty() {
		// Only an empty field or exactly "0" is reset; text such as "00" is left as it is.
		if (TextUtils.isEmpty(countInput.getText()) || "0".equals(countInput.getText().toString())) {
			countInput.setText(defaultCount);
		}
	}

	/**
	 * Instance initializers run before onCreate, so "1" is already set when initViews uses it,
	 * even though the field is declared below.
	 */
	private String defaultCount = "1";
	/**
	 * Once set, this flag stays true for the activity's lifetime, so every later refreshUserMobile
	 * call saves the account again.
	 */
	private boolean userUpdated = false;
	/**
	 * Copied from checkStatus in initViews; it is the upper bound used by the plus button and the
	 * TextWatcher.
	 */
	private int allowBuyCount = 0;

	/**
	 * With no saved user, nothing happens and the binding row keeps its layout default.
	 */
	private void refreshUserMobile(String mobile) {
		UserAccount user = userManager.getSavedUser();
		if (user != null) {
			// A newly bound number overwrites both the order's tel and the account before the
			// checks below.
			if (!TextUtils.isEmpty(mobile)) { // 手机被修改过
				checkStatus.tel = mobile; //手机号显示
				user.setMobile(mobile); //账户中替换新的手机号
			}
			if (InputValidator.isMobile(user.getMobile())) {
				// When both numbers are set but differ, the order's tel wins and the balance is
				// copied into the account as well.
				if (!user.getMobile().equals(checkStatus.tel)) { // 说明手机号在外部被更改了
					user.setMobile(checkStatus.tel);
					user.setSum(String.valueOf(checkStatus.balance));
					userUpdated = true;
				}
			} else if (InputValidator.isMobile(checkStatus.tel)) { // 说明手机号在外部进行了改变
				user.setMobile(checkStatus.tel);
				user.setSum(String.valueOf(checkStatus.balance));
				userUpdated = true;
			}
			// Whenever the account ends up with a valid mobile, the row shows tel without a click
			// action and the account is marked for saving.
			if (InputValidator.isMobile(user.getMobile())) {
				bindMobileView.setText(checkStatus.tel);
				bindMobileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				//更新账户信息:手机
				user.setMobile(checkStatus.tel);
				//更新账户信息:余额
				user.setSum(String.valueOf(checkStatus.balance));
				
				bindMobileView.setOnClickListener(null);
				userUpdated = true;
			} else {
				// Otherwise the row shows the binding prompt, and tapping it opens
				// BoundMobileActivity with the same request code as the dialog.
				bindMobileView.setText(this.getResources().getString(R.string.bind_mobile));
				bindMobileView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivityForResult(new Intent(context, BoundMobileActivity.class), 123462);
					}
				});
			}
			
			if (userUpdated)  {
				boolean result = userManager.saveUser(user);
				LogUtils.debugAll("更新用户的信息：", result);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.debug("BuyActivity 页面被kill时，保存当前页面所需要的必需数据...");
		// Pairs with the restore in initViews under the same "checkStatus" key.
		outState.putSerializable("checkStatus", checkStatus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code. Only 664321 is handled, and that
		// branch reads a "mobile" string from the returned extras.
		switch (resultCode) {
		case 664321:
			refreshUserMobile(data.getExtras().getString("mobile"));
			break;
		}
	}
}
