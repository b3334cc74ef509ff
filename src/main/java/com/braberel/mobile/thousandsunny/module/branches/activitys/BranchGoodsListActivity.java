/*
 * Lists the goods of the BranchGroup passed as "branchCombin". A tap opens the goods detail
 * screen, passing the located city id and the first store id of that goods as its branch_id.
 */
package com.braberel.mobile.thousandsunny.module.branches.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.AppConfig;
import unnamed.BranchGroup;
import unnamed.GoodsListAdapter;
import unnamed.IntentNavigator;

@ContentView(R.layout.branch_goods_list)
public class BranchGoodsListActivity extends BaseActionBarActivity {
	@InjectExtra(value = "branchCombin")
	private BranchGroup branchCombine;

	@InjectView(R.id.branch_goods_listview)
	private ListView goodsListView;

	@InjectView(android.R.id.button1)
	private Button actionButton;

	private GoodsListAdapter goodsAdapter;

	public ArrayList<Goods> goodsList;
	
	ArrayList<String> storeIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(activity);

		goodsList = branchCombine.goodsList;
		setupTitleButton(actionButton);
		// A null goodsList is replaced only in this field; branchCombine.goodsList itself stays
		// null.
		if (goodsList == null) {
			goodsList = new ArrayList<>();
		}
		goodsAdapter = new GoodsListAdapter(this, goodsList);
		goodsListView.setAdapter(goodsAdapter);

		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Goods goods = goodsAdapter.getItem(position);

				// 通过商品循环给出商铺id
				List<String> list = goods.storelist;

				// Goods with a null or empty storelist keep whatever branch_id they already had.
				// The adapter's item is changed in place, so the id stays set on later taps.
				if (list != null && list.size() > 0) {
					goods.branch_id = list.get(0);
				}

				IntentNavigator.openGoodsDetail(
						BranchGoodsListActivity.this, goods,
						AppConfig.locatedCityId);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);

	}

	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(activity);
	}

}
