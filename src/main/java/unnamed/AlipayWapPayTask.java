/*
 * Starts an Alipay WAP payment. requestWapPay calls payWithAlipayWap, and when that throws a
 * PayException carrying payLinkInfo, it posts those parameters to the WAP gateway. It then
 * extracts request_token from the reply and builds MD5-signed auth-and-execute parameters into
 * postData. handleResult opens PayResultActivity on true, otherwise hands postData to
 * PayForWebView, and otherwise shows a toast. The partner and the MD5 key come from Umeng online
 * config.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.module.pay.activitys.PayForWebView;
import com.braberel.mobile.thousandsunny.module.pay.activitys.PayResultActivity;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlipayWapPayTask extends TimedAsyncTask<CheckStatus, Object, Object> {

	@Inject
	private Activity activity;
	@Inject
	private PayApi payService;

	private CheckStatus checkStatus;
	private PayException payError;


	/**
	 * Returns true only when payWithAlipayWap does. A PayException with null payLinkInfo returns
	 * false with neither exception nor postData set, which ends in the failure toast.
	 */
	protected Boolean requestWapPay(CheckStatus... params) {

		try {
			checkStatus = params[0];
			return payService.payWithAlipayWap(
					checkStatus.goods.goodsid, checkStatus.count);
		} catch (Exception e) {
			if (e instanceof PayException) {
				try{
					payError = (PayException) e;
					if(payError.payResult.payLinkInfo == null)
						return false;
		
					List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
					// Splits on "&", then on "=", and keeps the first two parts, so "a=b=c" yields
					// value "b". Only req_data is URL-decoded: "req_data=%3Cx%3E&v=2.0" gives
					// ("req_data","<x>") and ("v","2.0").
					String[] _urlParams = payError.payResult.payLinkInfo.split("&");
					if (_urlParams != null) {
						for (String _pars : _urlParams) {
							String[] kv = _pars.split("=");
							if (kv != null && kv.length > 1) {
								
								LogUtils.debugAll("KEY : ", kv[0], " | Value :", kv[1]);
								
								if("req_data".equals(kv[0]))
									urlParams.add(new BasicNameValuePair(
										kv[0],URLDecoder.decode(kv[1], "UTF-8")));
								else
									urlParams.add(new BasicNameValuePair(
										kv[0], kv[1]));
							}
						}
					}
		
					HttpResult httpResult = HttpHelper
							.post(StringUtil.join("https://wappaygw.alipay.com/service/rest.htm"), urlParams);
		
					if (httpResult != null) {
						String result = URLDecoder.decode(httpResult.getBody(), "UTF-8");
						
						LogUtils.write("获取返回：" ,result );
						
						// Both checks throw a ServiceException with empty codes, which the catch
						// below stores so handleResult shows its mapped message.
						if (result != null && result.contains("res_error"))
							throw new ServiceException("", "");
						if (TextUtils.isEmpty(result))
							throw new ServiceException("", "");
		
						
						String tokenHead = "<request_token>";
						// If the tags are absent, tokenEnd is -1 and substring throws; the catch
						// stores that in exception.
						int tokenStart = result.indexOf(tokenHead) + tokenHead.length();
						int tokenEnd = result.indexOf("</request_token>");
						String token = result.substring(tokenStart, tokenEnd);
						
						LogUtils.write("token：" ,token );
		
						Map<String, String> authParams = new HashMap<String, String>();
						authParams.put("req_data", 
								StringUtil.join("<auth_and_execute_req><request_token>" , token , "</request_token></auth_and_execute_req>"));
						authParams.put("service", "alipay.wap.auth.authAndExecute");
						authParams.put("sec_id", "MD5");
						authParams.put("partner", MobclickAgent.getConfigParams(activity, "alipay_partner"));
						authParams.put("format", "xml");
						authParams.put("v", "2.0");
		
						// The signed string joins sorted keys as key=value with "&": format,
						// partner, req_data, sec_id, service, v. A null value gives "key=". sign
						// is added after signing, so it is not part of its own input.
						List<String> keys = new ArrayList<String>(authParams.keySet());
						Collections.sort(keys);
		
						StringBuffer content = new StringBuffer();
						for (int i = 0; i < keys.size(); i++) {
							String key = keys.get(i);
							String value = authParams.get(key);
							if (value != null) {
								content.append((i == 0 ? "" : "&") + key + "=" + value);
							} else {
								content.append((i == 0 ? "" : "&") + key + "=");
							}
						}
						
						String tmpSign = Md5Signer.sign(content.toString(), 
								MobclickAgent.getConfigParams(activity, "alipay_md5Key"));
						authParams.put("sign", tmpSign);
		
						// A non-null postData is what selects the web-view path in handleResult.
						postData = QueryBuilder.build(authParams);
					}
				}
				catch(Exception ex)
				{
					exception = ex;
				}
			} else
				exception = e;

		}
		return false;
	}
	
	protected void handleResult(Boolean result) {

		if (exception != null) {
			if (exception instanceof ServiceException)
			{
				super.onPostExecute(result);
				ToastUtil2.show(activity, ErrorMessages
							.getMessage(((ServiceException) exception).getCode()));
				return;
			}
			super.onPostExecute(result);
			ToastUtil2.show(activity, "支付失败");
		} else {
			super.onPostExecute(result);
			if (result) {
				activity.startActivity(new Intent(activity,
						PayResultActivity.class));
			} else {
				if(postData != null)
				{
					Intent intent = new Intent(activity, PayForWebView.class);
					// The extra key is "postDate", so PayForWebView must read that exact key.
					intent.putExtra("postDate", postData);
					activity.startActivityForResult(intent,123465);
				}
				else
					ToastUtil2.show(activity, "支付失败");
			}
		}
	}


	/**
	 * Written on the background thread and read in onPostExecute.
	 */
	private String postData = null;

	@Override
	protected Object doInBackground(CheckStatus... param) {
		return requestWapPay(param);
	}
	
	@Override
	protected String getLogTag() {
		return "支付宝Wap支付任务";
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}

	/**
	 * The dialog cannot be cancelled by the user, but any dismissal calls cancel(true) on the
	 * task.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity,
				"正在生成订单...");
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				cancel(true);
			}
		});
		progressDialog.show();
	}

}
