// Stand-in for the Alipay secure-payment app (package com.alipay.android.app), the billing service
// the app hands its signed order string to (through unnamed.AlipayMspLauncher). Not Alipay's code:
// a small replacement for this project. It never takes money: every order is answered unpaid,
// resultStatus={6001} (the payer left the cashier) or {4000} (an order it cannot read). Only a
// test's own call to payNextOrder() makes it answer the next order paid ({9000}, success="true");
// then, as Alipay does, it also notifies the merchant: it posts out_trade_no and
// trade_status=TRADE_SUCCESS to the order's notify_url.
package com.alipay.android.app;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AlipayApp {

	private static boolean payNext = false;

	private AlipayApp() {
	}

	/** Test only: the next order handed to the app is paid. */
	public static synchronized void payNextOrder() {
		payNext = true;
	}

	/** Shows the order to the payer and answers in the resultStatus={..};memo={..};result={..} form. Blocks. */
	public static String pay(String orderInfo) {
		String tradeNo = field(orderInfo, "out_trade_no");
		if (tradeNo == null) {
			return "resultStatus={4000};memo={订单信息错误};result={}";
		}
		synchronized (AlipayApp.class) {
			// No cashier screen is shown and no payer is asked: without payNextOrder the order is
			// refused at once.
			if (!payNext) {
				return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
			}
			payNext = false;
		}
		// The merchant is notified on the caller's thread before the answer returns, and a failed
		// post is silently dropped, so the notice never comes later or again.
		notifyMerchant(field(orderInfo, "notify_url"), tradeNo);
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String field(String orderInfo, String key) {
		if (orderInfo == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : null;
	}

	private static void notifyMerchant(String notifyUrl, String tradeNo) {
		if (notifyUrl == null) {
			return;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			byte[] body = ("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8");
			OutputStream os = c.getOutputStream();
			os.write(body);
			os.close();
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			// the payment stands; the merchant simply was not told
		}
	}
}
