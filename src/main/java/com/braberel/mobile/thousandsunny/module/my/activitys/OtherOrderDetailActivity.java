/*
 * Shows the details of one purchased order line: its expiry date, a link to the goods intro, the
 * number of branch stores with a link to their addresses, the order rows in a list, and the usage
 * tips. The TrxorderGoods comes from the launching intent, or from the saved Bundle when the
 * activity is recreated, and onSaveInstanceState writes it back under the same key. Every view in
 * onCreate reads from that one object. The pause and resume hooks report the session to the
 * analytics agent.
 */
package com.braberel.mobile.thousandsunny.module.my.activitys;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.DateUtils;
import unnamed.GoodsOrderAdapter;
import unnamed.IntentNavigator;
import unnamed.ListViewUtils;
import unnamed.StringUtil;

@ContentView(R.layout.my_order_detail_other_layout)
public class OtherOrderDetailActivity extends BaseActionBarActivity {

	@InjectExtra("trxorderGoods")
	private TrxorderGoods trxorderGoods;// 订单详细信息

	@InjectView(R.id.lose_date)
	private TextView loseDateText;
	@InjectView(R.id.view_goods_intro)
	private TextView goodsIntroText;// 查看商品介绍
	@InjectView(R.id.view_branch_detail)
	private TextView branchDetailText;// 查看分店地址
	@InjectView(R.id.tip)
	private TextView tipText;
	@InjectView(R.id.tip_line)
	private LinearLayout tipLine;
	@InjectView(R.id.title_go_back_btn)
	private Button backButton;// 返回按钮
	@InjectView(R.id.listview)
	private ListView listView;
	private GoodsOrderAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(activity);// 统计错误
		setupBackButton(backButton);

		// A restored copy replaces the injected extra, so the key here must stay the same as the
		// one written in onSaveInstanceState.
		if (savedInstanceState != null) {
			trxorderGoods = (TrxorderGoods) savedInstanceState
					.getSerializable("trxorderGoods");
		}

		// loseDate is parsed, formatted with the Chinese date pattern and wrapped in bold tags,
		// which Html.fromHtml then renders.
		loseDateText.setText(Html.fromHtml(StringUtil.join(new Object[] {"过期时间：<b>",
				DateUtils.formatDateWithPattern(
						DateUtils.CHINESE_DATE_PATTERN,
						DateUtils.parseDate(trxorderGoods.loseDate)), "</b>" })));

		// 查看商品简介
		goodsIntroText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the goods id is carried over, so the intro screen gets a Goods with just
				// goodsid set.
				Goods goods = new Goods();
				goods.goodsid = trxorderGoods.goodsId;
				IntentNavigator.openGoodsIntro(activity, goods);
			}
		});

		// 查看门店地址
		branchDetailText.setText(StringUtil.join(
				new Object[] {"商家地址(共有",
						trxorderGoods.branch_list != null ? trxorderGoods.branch_list
								.size() : 1, "家分店)" }));
		// The label above shows the size of branch_list, or 1 when the list is null, so an empty
		// list shows 0. A click does nothing when the list is null or empty.
		branchDetailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (trxorderGoods.branch_list == null || trxorderGoods.branch_list.isEmpty())
					return;
				IntentNavigator.openBranchDetail(activity,
						(ArrayList) trxorderGoods.branch_list);
			}
		});
		// 填充
		if (trxorderGoods.orders != null) {
			// When the order has nested orders, the list shows those rows instead of the order
			// itself.
			orderAdapter = new GoodsOrderAdapter(activity,
					(ArrayList<TrxorderGoods>) trxorderGoods.orders);
		} else {
			// With no nested orders, a one-element list holding this order keeps the adapter's
			// input the same shape.
			ArrayList<TrxorderGoods> goodsList = new ArrayList<TrxorderGoods>();
			goodsList.add(trxorderGoods);
			orderAdapter = new GoodsOrderAdapter(activity, goodsList);
		}
		listView.setAdapter(orderAdapter);
		ListViewUtils.fixHeight(listView);

		// The tip row is hidden when there is no goods object or its tip is empty.
		if (trxorderGoods.goods == null
				|| TextUtils.isEmpty(trxorderGoods.goods.tip)) {
			tipLine.setVisibility(View.GONE);
		} else {
			tipLine.setVisibility(View.VISIBLE);
			// The pipe is escaped because split takes a regex. For example, "A|B" becomes "○
			// &nbsp;&nbsp;A<br>○ &nbsp;&nbsp;B<br>", one bullet line per tip, rendered as HTML.
			String[] tips = trxorderGoods.goods.tip.split("\\|");
			if (tips != null && tips.length > 0) {
				// 需要替换成 Html格式的
				StringBuilder builder = new StringBuilder();
				for (String string : tips) {
					builder.append("○ &nbsp;&nbsp;").append(string)
							.append("<br>");
				}

				tipText.setText(Html.fromHtml(builder.toString()));
			} else {
				tipText.setText(Html.fromHtml(trxorderGoods.goods.tip));
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved when there is no order, so a restore then falls back to the intent
		// extra.
		if (trxorderGoods != null) {
			outState.putSerializable("trxorderGoods", trxorderGoods);
		}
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

}
