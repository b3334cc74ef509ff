/*
 * Shows the order that BuyActivity built and starts its payment. restoreOrder takes the saved
 * CheckStatus if there is one and closes the screen if there is no order. It fills the labels and
 * uses pay_type to show or hide the balance row, the amount-due row and the payment-method group:
 * 1 is part balance, 2 is all balance, 3 is full payment. submitPayment first asks
 * InputValidator.isPayAllowed; if that fails it opens CheckMobileActivity, and a 664310 result
 * later re-enters submitPayment. Otherwise it starts a task chosen by pay_type and the checked
 * radio button.
 */
package com.braberel.mobile.thousandsunny.module.pay.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.AlipayPluginInstallTask;
import unnamed.AlipayWapPayTask;
import unnamed.InputValidator;
import unnamed.LogUtils;
import unnamed.PriceUtils;
import unnamed.BraberelPayTask;
import unnamed.StringUtil;
import unnamed.ToastUtil2;

/**
 * 支付页面
 * 
 */

@ContentView(R.layout.pay_pay_order)
public class PayActivity extends BaseActionBarActivity {
	/**
	 * Optional, so it can be null when the screen opens without the extra; restoreOrder then
	 * finishes the screen.
	 */
	@InjectExtra(value = "goods_detail", optional = true)
	private CheckStatus checkStatus; // 用于上下文传递的订单信息实体bean

	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.current_price)
	private TextView currentPriceView;
	@InjectView(R.id.total)
	private TextView totalView;
	@InjectView(R.id.count)
	private TextView countView;

	@InjectView(R.id.my_balance_title)
	private TextView myBalanceTitleView;
	@InjectView(R.id.my_balance_line)
	private View myBalanceLineView;
	@InjectView(R.id.my_balance)
	private TextView myBalanceView;

	@InjectView(R.id.pay_prices_title)
	private TextView payPricesTitleView;
	@InjectView(R.id.pay_prices_line)
	private View payPricesLineView;
	@InjectView(R.id.pay_prices)
	private TextView payPricesView;

	@InjectView(R.id.alipay_type)
	private RadioGroup payTypeGroup;

	@InjectView(R.id.pay_btn)
	private Button payButton;
	@InjectView(R.id.title_go_back_btn)
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(context);
		MobclickAgent.onEvent(context, "pay");
		initBackButton(backButton);
		restoreOrder(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.debug("如果该页面被kill时，保存当前页面所需要的必需数据...");
		// checkStatus is null after restoreOrder's finish path, so only a real order is saved.
		if (checkStatus != null) {
			outState.putSerializable("checkStatus", checkStatus);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void restoreOrder(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			checkStatus = (CheckStatus) savedInstanceState.getSerializable("checkStatus");
		}
		// The return stops the code below from reading a null order after finish is called.
		if (checkStatus == null) {
			ToastUtil2.show(context, "提交订单失败,请稍候重试!");
			finish();
			return;
		}
		// 标题
		if (checkStatus.goods != null && !TextUtils.isEmpty(checkStatus.goods.title)) {
			this.titleView.setText(checkStatus.goods.title);
		} else {
			this.titleView.setText("");
		}
		// 商品单价
		this.currentPriceView.setText(checkStatus.goods != null ? StringUtil.join(PriceUtils.format(checkStatus.goods.currentprice), "元") : "");
		// 数量
		this.countView.setText(String.valueOf(checkStatus.count));
		// 总价
		this.totalView.setText(StringUtil.join(PriceUtils.format(checkStatus.total), "元"));
		// A pay_type outside 1 to 3 leaves every row as the layout defines it, and submitPayment
		// then reports an error.
		switch (checkStatus.pay_type) {
		// For example, with balance 10 and total 30, this shows a balance of 10元 and 20元 still to
		// pay, and the user picks a method.
		case 1:
			this.myBalanceTitleView.setVisibility(View.VISIBLE);
			this.myBalanceLineView.setVisibility(View.VISIBLE);
			this.myBalanceView.setVisibility(View.VISIBLE);

			this.payPricesTitleView.setVisibility(View.VISIBLE);
			this.payPricesLineView.setVisibility(View.VISIBLE);
			this.payPricesView.setVisibility(View.VISIBLE);

			this.payTypeGroup.setVisibility(View.VISIBLE);

			// 我的余额
			this.myBalanceTitleView.setText(R.string.my_banlance);
			this.myBalanceView.setText(StringUtil.join(PriceUtils.format(checkStatus.balance), "元"));
			// 需要支付
			this.payPricesTitleView.setText(R.string.need_pay_2);
			this.payPricesView.setText(StringUtil.join(PriceUtils.format(checkStatus.pay_prices), "元"));

			this.payButton.setText(R.string.affirm_pay);
			break;
		// The balance covers the whole total, so the amount-due row and the method choice are
		// hidden.
		case 2:
			this.myBalanceTitleView.setVisibility(View.VISIBLE);
			this.myBalanceLineView.setVisibility(View.VISIBLE);
			this.myBalanceView.setVisibility(View.VISIBLE);

			this.payPricesTitleView.setVisibility(View.GONE);
			this.payPricesLineView.setVisibility(View.GONE);
			this.payPricesView.setVisibility(View.GONE);

			this.payTypeGroup.setVisibility(View.GONE);

			// 我的余额
			this.myBalanceTitleView.setText(R.string.my_banlance);
			this.myBalanceView.setText(StringUtil.join(PriceUtils.format(checkStatus.balance), "元"));

			this.payButton.setTextSize(20f);
			this.payButton.setText(R.string.use_banlance_pay);
			break;
		// There is no balance to show, so only the amount due and the method choice are displayed.
		case 3:
			this.myBalanceTitleView.setVisibility(View.GONE);
			this.myBalanceLineView.setVisibility(View.GONE);
			this.myBalanceView.setVisibility(View.GONE);

			this.payPricesTitleView.setVisibility(View.VISIBLE);
			this.payPricesLineView.setVisibility(View.VISIBLE);
			this.payPricesView.setVisibility(View.VISIBLE);

			this.payTypeGroup.setVisibility(View.VISIBLE);

			// 需要支付
			this.payPricesTitleView.setText(R.string.need_pay);
			this.payPricesView.setText(StringUtil.join(PriceUtils.format(checkStatus.pay_prices), "元"));

			this.payButton.setText(R.string.affirm_pay);
			break;
		}
		this.payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitPayment();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code. 664309 only logs, 664310 retries the payment, and
		// 664312 opens PayResultActivity.
		switch (resultCode) { // 用来处理跳转过来的页面
		case 664309:
			LogUtils.debug("校验手机合法性失败..停留并给出提示");
			break;
		case 664310:
			LogUtils.debug("校验手机合法性成功..直接调用支付");
			submitPayment();
			break;
		case 664312: // 支付宝网页支付成功(PayForWebView)
			startActivity(new Intent(context, PayResultActivity.class));
			break;
		}
	}

	private void submitPayment() {
		// CheckMobileActivity receives the order total, not pay_prices, together with the tel.
		if (!InputValidator.isPayAllowed(checkStatus.tel, checkStatus.pay_type)) {
			LogUtils.debug("--------------需要验证用户  or 不同手机操作，需要验证用户--------");
			Intent intent = new Intent(context, CheckMobileActivity.class);
			intent.putExtra("mobile", checkStatus.tel);
			intent.putExtra("total", checkStatus.total);
			startActivityForResult(intent, 123463);
		} else {
			switch (checkStatus.pay_type) {
			case 1:
			case 3: // 需要全额支付
				// The checked radio id is compared with the app option first and then with the WAP
				// option; each match starts its task and returns.
				if (R.id.alipay == payTypeGroup.getCheckedRadioButtonId()) {
					AlipayPluginInstallTask alipayTask = RoboGuice.getInjector(context).getInstance(AlipayPluginInstallTask.class);
					alipayTask.execute(checkStatus);
					MobclickAgent.onEvent(context, "pay_zhiapp");
					return;
				}
				if (R.id.alipay_wap == payTypeGroup.getCheckedRadioButtonId()) {
					AlipayWapPayTask aliPayWapTask = RoboGuice.getInjector(context).getInstance(AlipayWapPayTask.class);
					aliPayWapTask.execute(checkStatus);
					MobclickAgent.onEvent(context, "pay_zhiweb");
					return;
				}
				// 未选择支付宝方式时，落入余额支付
			case 2: // 余额支付
				BraberelPayTask braberelPayTask = RoboGuice.getInjector(context).getInstance(BraberelPayTask.class);
				braberelPayTask.execute(checkStatus);
				MobclickAgent.onEvent(context, "pay_rest");
				break;
			// Reached for any pay_type other than 1, 2 or 3; no task runs.
			default:
				ToastUtil2.show(context, "支付方式错误");
				return;
			}
		}
	}
}
