/*
 * Starts an Alipay payment. It first checks that the Alipay package is installed, then runs
 * AlipayApp.pay on a new thread and posts the result string to callback.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alipay.android.app.AlipayApp;

/**
 * 调用支付宝安全支付服务(com.alipay.android.app)支付订单。支付宝的返回结果
 * (resultStatus={..};memo={..};result={..}) 以 what 消息发给 callback
 */
public class AlipayMspLauncher {

	/**
	 * @return 支付是否已发起(未安装支付宝安全支付服务时为false)
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int what, Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logException(e);
			return false;
		}
		// The result reaches the caller only through the Handler, as a Message whose what is the
		// given code and whose obj is the string. A return of true only means the thread was
		// started.
		new Thread() {
			public void run() {
				String result = AlipayApp.pay(orderInfo);
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
