/*
 * Submits a refund request behind a progress dialog and then reports per-item failures or success
 * and closes the activity. refund() removes duplicate goods ids and calls applyRefund. When the
 * response's "orderList" has code "200", it replaces the cached order list and picks out the
 * refunded goods. showResult reads the response entries keyed by goods id and finishes with one of
 * two result codes, attaching the refunded goods when found.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *
 * 订单退款。
 *
 */
public class RefundTask extends TimedAsyncTask<RefundRequest, Object, Object> {

	@Inject
	private Activity activity;
	
	@Inject
	private RefundService orderService;

	@Override
	protected Object doInBackground(RefundRequest... params) {
		// Only the first request is used. An empty array throws before the try block.
		return refund(params);
	}

	@Override
	protected String getLogTag() {
		return "退款任务";
	}
	
	private TrxorderGoods refundedGoods;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = LoadingDialogFactory.create(activity, "正在提交退款...");
		// Dismissing the progress dialog cancels the task.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancel(true);
			}
		});
		progressDialog.show();
	}
	
	private RefundRequest request;

	protected RefundResponse refund(RefundRequest... request) {
		RefundResponse result = null;
		// A null first request skips everything and returns null, which showResult reports as a
		// failure.
		if(request[0]!=null){
			this.request = request[0];
			try {
				
				if(this.request.trxGoodsIds!=null){
					// With duplicates gone, the per-id loop in showResult reports each id only
					// once.
					this.request.trxGoodsIds = removeDuplicates(this.request.trxGoodsIds);
				}
				
				if((result = orderService.applyRefund(this.request))!=null){
					
					if (result.get("orderList")!=null) {
						
				        // "orderList" is turned back into JSON and parsed as
				        // TrxorderGoodsResponse; the same JSON string is what gets cached.
				        String trxJsonRes = InstanceHolder.getInstance().toJson(result.get("orderList"));
				        
						TrxorderGoodsResponse trxorderGoodsResponse = InstanceHolder.getInstance().fromJson(
								trxJsonRes,
								TrxorderGoodsResponse.class);
						if (trxorderGoodsResponse != null){
							
							if("200".equals(trxorderGoodsResponse.getCode())){
								
								// The old cache is cleared so the new list replaces it; the entry
								// has offset 0, no etag and the local user id, which defaults to
								// 0.
								orderService.clearOrderCache();
								
								OrderCacheEntry entity = new OrderCacheEntry();
								entity.etag = null;
								entity.rowsOffset = 0;
								entity.user_id = App.getPreferences().getInt(PrefKeys.LOCAL_USER_ID_KEY, 0);
								entity.json = trxJsonRes;
								boolean cache_result = orderService.saveOrderCache(entity);
								LogUtils.debugAll(" 申请退款成功后，缓存订单数据：", cache_result);
								
								if (trxorderGoodsResponse.rs!=null&&!trxorderGoodsResponse.rs.isEmpty()){
									for(TrxorderGoods _trxorderGoods: trxorderGoodsResponse.rs){
										// Only the first matching row is kept; with no match
										// refundedGoods stays null and no extra is attached later.
										if(this.request.trxorderGoodsId.equals(_trxorderGoods.trxorderGoodsId)){
											this.refundedGoods = _trxorderGoods;
											break;
										}
									}
								}
								
							}
							
						}
						
					}
					
				}
				
			} catch (Exception e) {
				LogUtils.logException(e);
				exception = e;
				// Any failure, including one in the cache update, drops the response so showResult
				// reports failure.
				result = null;
			}
		}
		return result;
	}
	
	
	/**
	 * 去除数组中重复的元素
	 */
	public static ArrayList<String> removeDuplicates(ArrayList<String> arraylist) {
		Set<String> set = new HashSet<String>();
		ArrayList<String> newList = new ArrayList<String>();

		Iterator<String> iter = arraylist.iterator();
		while (iter.hasNext()) {
			String element = iter.next();
			// Set.add returns false for a repeat, so first occurrences are kept in order:
			// ["a","b","a"] becomes ["a","b"].
			if (set.add(element)) {
				newList.add(element);
			}
		}
		return newList;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showResult((RefundResponse) result);
	}
	
	@SuppressWarnings("deprecation")
	protected void showResult(RefundResponse result) {
		
		super.onPostExecute(result);
		
		if (exception!=null||result==null){
			ToastUtil2.show(activity, "提交退款数据失败了，请稍候再试。");
		}else{
			
			StringBuilder message = new StringBuilder();
			// A null id list produces no failure lines and so takes the success path.
			for (String trxGoodsId : request.trxGoodsIds != null ? request.trxGoodsIds : new ArrayList<String>()) {
				// A missing entry or "1" counts as success; any other value is turned into a
				// reason by ErrorMessages, and lines are joined with <br/> for Html.fromHtml.
				if (result.get(trxGoodsId)!=null && !"1".equals(result.get(trxGoodsId).toString())) {
					message.append("订单ID[").append(trxGoodsId).append("]退款失败；原因：")
							.append(ErrorMessages.getMessage(result.get(trxGoodsId).toString()))
							.append("<br/>");
				}
			}
			if (!TextUtils.isEmpty(message.toString())) {
				AlertDialog.Builder tDialog = new AlertDialog.Builder(this.activity);
				tDialog.setIcon(com.braberel.mobile.R.drawable.info);
				tDialog.setTitle("注意");
				tDialog.setMessage(Html.fromHtml(message.toString()));
				tDialog.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								
								Intent data = new Intent();
								if(refundedGoods!=null){
									data.putExtra("trxorderGoods", refundedGoods);
								}
								// With any failure line the activity finishes with 664305 once the
								// dialog is confirmed; full success finishes at once with 664306.
								activity.setResult(664305, data);
								activity.finish();
							}
						});
				tDialog.show();
			} else {
				ToastUtil2.show(this.activity, "申请退款成功");
				
				Intent data = new Intent();
				if(refundedGoods!=null){
					data.putExtra("trxorderGoods", refundedGoods);
				}
				activity.setResult(664306, data);
				activity.finish();
			}
			
		}
		
	}

}
