/*
 * Builds and submits a refund request for an order. The orders from the intent are listed through
 * RefundGoodsAdapter, and five reason checkboxes add or remove the codes "1" to "5" in the
 * request's refundDesTypes. The adapter receives the price view, the goods price and the same
 * RefundRequest the submit button reads, so goods picked in the list and reasons ticked here end
 * up in one object. The button checks, in order, that at least one goods item and one reason are
 * chosen, that the user is logged in, and that a uuid is stored. Only then does it run RefundTask.
 */
package com.braberel.mobile.thousandsunny.module.my.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.IntentNavigator;
import unnamed.ListViewUtils;
import unnamed.LogUtils;
import unnamed.RefundGoodsAdapter;
import unnamed.RefundRequest;
import unnamed.RefundTask;
import unnamed.ToastUtil2;
import unnamed.UserService;

@ContentView(R.layout.my_order_refund_layout)
public class RefundActivity extends BaseActionBarActivity implements
		CompoundButton.OnCheckedChangeListener {

	TrxorderGoods trxorderGoods;

	@InjectView(R.id.sView)
	private ScrollView scrollView;

	@InjectView(R.id.title_go_back_btn)
	private Button backButton;

	@InjectView(R.id.listview)
	private ListView listView;

	/**
	 * With optional set to false, the launching intent must carry this list.
	 */
	@InjectExtra(optional = false, value = "orders")
	private ArrayList<TrxorderGoods> orders;

	@InjectExtra("trxorderGoodsId")
	private String trxorderGoodsId;

	@InjectExtra("goodsTitle")
	private String goodsTitle;
	@InjectView(R.id.goodsTitle)
	private TextView goodsTitleView;

	@InjectExtra("goodsPayPrice")
	private String goodsPayPrice;
	@InjectView(R.id.goodsPayPrice)
	private TextView goodsPayPriceView;

	@InjectView(R.id.order_detail_tuikuan)
	private Button refundButton;// 申请退款按钮

	// 以下为退款理由内容
	@InjectView(R.id.refund_type_1)
	private CheckBox refundType1;

	@InjectView(R.id.refund_type_2)
	private CheckBox refundType2;

	@InjectView(R.id.refund_type_3)
	private CheckBox refundType3;

	@InjectView(R.id.refund_type_4)
	private CheckBox refundType4;

	@InjectView(R.id.refund_type_5)
	private CheckBox refundType5;

	private RefundGoodsAdapter refundAdapter;
	// 退款实体对象
	private RefundRequest refundBean;
	// 退款的合法性校验
	@Inject
	private UserService loginManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupBackButton(backButton);
		// All five boxes share this activity as their listener, and onCheckedChanged tells them
		// apart by view id.
		refundType1.setOnCheckedChangeListener(this);
		refundType2.setOnCheckedChangeListener(this);
		refundType3.setOnCheckedChangeListener(this);
		refundType4.setOnCheckedChangeListener(this);
		refundType5.setOnCheckedChangeListener(this);

		goodsTitleView.setText(goodsTitle);
		if (refundAdapter == null)
			refundAdapter = new RefundGoodsAdapter(activity, orders);
		// The refund amount starts at zero in both the text and the tag, and the view is handed to
		// the adapter just below.
		goodsPayPriceView.setText("退款金额：0元");
		goodsPayPriceView.setTag("0");

		refundAdapter.setPriceView(goodsPayPriceView);
		refundAdapter.setGoodsPrice(goodsPayPrice);
		if (refundBean == null) {
			refundBean = new RefundRequest();
			// Only the order id is set here. The chosen goods ids and reason codes are filled in
			// later by the adapter and the checkboxes.
			refundBean.trxorderGoodsId = trxorderGoodsId;
		}
		refundAdapter.setRefundBean(refundBean);

		listView.setAdapter(refundAdapter);
		ListViewUtils.fixHeight(listView);

		refundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refundBean != null) {

					// Goods selection is checked before reasons, so a user with neither sees only
					// the goods message.
					if (refundBean.trxGoodsIds.isEmpty()) {
						ToastUtil2.show(activity, "请至少选择一个退款商品");
						return;
					}
					if (refundBean.refundDesTypes.isEmpty()) {
						ToastUtil2.show(activity, "请至少选择一种退款理由");
						return;
					}

					// 退款只能是登录之后的用户才可以使用
					if (loginManager.isLoggedIn()) {
						// Even when isLoggedIn is true, a missing or empty stored uuid sends the
						// user to the login screen instead of submitting.
						refundBean.uuid = App.getPreferences().getString("uuid", null);

						if (TextUtils.isEmpty(refundBean.uuid)) {
							IntentNavigator.openLogin(activity);
							return;
						}

						// The analytics event is recorded only after every check has passed, right
						// before the task starts.
						MobclickAgent.onEvent(activity, "tuikuan_submit");
						
						// 退款处理
						RefundTask refundTask = RoboGuice.getInjector(activity)
								.getInstance(RefundTask.class);
						// The task is taken from the RoboGuice injector so that its own
						// dependencies are injected, then it is executed with the shared request.
						refundTask.execute(refundBean);

					} else {
						IntentNavigator.openLogin(activity);
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scroll to the top is posted through a Handler instead of being run directly, so it
		// runs later than this call.
		Handler handler = new Handler();
		handler.postAtTime(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 200);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (refundBean == null) {
			LogUtils.error("退款申请的对象为NULL");
			return;
		}
		// Each checkbox id maps to a fixed reason code: refund_type_1 gives "1", through
		// refund_type_5 giving "5". Other ids are ignored.
		switch (buttonView.getId()) {
		case R.id.refund_type_1:
			updateRefundType(refundBean, "1", isChecked);
			break;
		case R.id.refund_type_2:
			updateRefundType(refundBean, "2", isChecked);
			break;
		case R.id.refund_type_3:
			updateRefundType(refundBean, "3", isChecked);
			break;
		case R.id.refund_type_4:
			updateRefundType(refundBean, "4", isChecked);
			break;
		case R.id.refund_type_5:
			updateRefundType(refundBean, "5", isChecked);
			break;
		default:
			break;
		}

	}

	private void updateRefundType(RefundRequest refundBean,
			String refundDesTypes, boolean isChecked) {
		// Checking adds the code and unchecking removes it, so refundDesTypes follows the boxes
		// that are checked.
		if (isChecked)
			refundBean.refundDesTypes.add(refundDesTypes);
		else
			refundBean.refundDesTypes.remove(refundDesTypes);
	}

}
