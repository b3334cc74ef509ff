/*
 * Shows the wallet balance and a list of expiring wallet amounts. onCreate binds LoseWalletAdapter
 * to the wallegeItems list and starts HistoryOrderTask with this activity as its callback.
 * onSuccess then parses the expiring amounts into that same list, refreshes the adapter and sets
 * the balance text. The start, progress and error callbacks do nothing.
 */
package com.braberel.mobile.thousandsunny.module.my.activitys;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.WallegeResponse;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.HistoryOrderTask;
import unnamed.LoseWalletAdapter;
import unnamed.StringUtil;
import unnamed.TaskCallback;
import unnamed.WalletItem;

@ContentView(R.layout.my_wallege_history_layout)
public class WallegeHistoryActivity extends BaseActionBarActivity implements TaskCallback<Object, Void, WallegeResponse>, View.OnClickListener{

	@InjectView(R.id.title_go_back_btn)
	private Button backButton; //返回按钮
	@InjectView(R.id.my_wallege_tv)
	private TextView balanceText; //钱包余额 
	@InjectView(R.id.wallege_title)
	private RelativeLayout wallegeTitleLayout; //到期钱包记录头 
	@InjectView(R.id.view_line)
	private View lineView; //到期钱包记录线
	@InjectView(R.id.wallege_lv)
	private ListView wallegeListView; //到期钱包ListView

	/**
	 * The adapter holds this list instance, so it has to be filled in place rather than replaced
	 * for notifyDataSetChanged to show new rows.
	 */
	private ArrayList<WalletItem> wallegeItems =  new ArrayList<WalletItem>(); //钱包数据
	private LoseWalletAdapter wallegeAdapter; //钱包适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(activity);// 统计错误
		MobclickAgent.onEvent(activity, "mywallege");
		setupBackButton(backButton);
		
		wallegeAdapter = new LoseWalletAdapter(this,wallegeItems);
		wallegeListView.setAdapter(wallegeAdapter);
		
		HistoryOrderTask wallegeTask = RoboGuice.getInjector(activity)
				.getInstance(HistoryOrderTask.class);
		// Passing this activity makes it the task's callback, so results arrive in onSuccess or
		// onError.
		wallegeTask.execute(this);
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
	@Override
	public void onTaskStart() {

	}

	@Override
	public void onProgress(Void... value) {

	}

	@Override
	public void onError(WallegeResponse result, Exception exception) {

	}

	@Override
	public void onSuccess(WallegeResponse result) {
		// 这里的ListView数据加载完成
		if(result != null) {
			// The rows are appended first and then the adapter is notified, so the list redraws
			// with the new data.
			loadLoseItems(result.subAccountLose);
			wallegeAdapter.notifyDataSetChanged();
			// The text is built from the balance label, the balance in a red font tag and the
			// currency unit, then rendered as HTML.
			balanceText.setText(Html.fromHtml(StringUtil.join(new Object[]{
					getResources().getString(R.string.now_balance),"&nbsp;<font color='#BC0005'>",result.balance,"</font>&nbsp;元"	
			})));
		}
	}
	//加载到期钱包的数据
	private void loadLoseItems(String subAccountLose) {
		// With no expiring data, the header and divider are hidden and items already in the list
		// are kept.
		if(subAccountLose == null || "".equals(subAccountLose)) {
			wallegeTitleLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			return;
		}	
		wallegeTitleLayout.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.VISIBLE);
		// The expected format is "sum,date|sum,date". For example, "5,d1|8,d2" appends two items:
		// sum 5 with date d1, and sum 8 with date d2.
		String[]loses = subAccountLose.split("\\|");
		if(loses==null || loses.length<=0) return;
		for(int i=0; i<loses.length; i++) {
			String lose = loses[i];
			WalletItem walletItem = new WalletItem();
			String tem[] = lose.split(",");
			walletItem.sum = tem[0];
			walletItem.loseDate = tem[1];
			wallegeItems.add(walletItem);
		}
	}
	//////////// UI的事件监听  ///////////////
	@Override
	public void onClick(View v) {
		// No view ids are handled yet, so every click falls through to default.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
