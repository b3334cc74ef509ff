/*
 * Runs an Alipay payment when the Alipay app is present, and otherwise stages an installer for its
 * payment plugin. onPreExecute records whether the app is installed and shows a loading dialog.
 * doInBackground either calls payService.payWithAlipay or copies the bundled plugin APK into the
 * cache directory and asks the Alipay server whether it is current. If the server reports an
 * update, it downloads the newer APK and keeps it only when its signer matches. handleResult then
 * launches the MSP flow, shows a toast, or offers the install dialog. The shared fields exception,
 * apkPath and alipayInstalled carry state from the background step to the UI-thread steps.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.module.pay.activitys.PayResultActivity;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler field is an anonymous inner Handler that holds a reference to this task; the
 * annotation silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class AlipayPluginInstallTask extends TimedAsyncTask<CheckStatus, Object, Object> {

	@Inject
	private Activity activity;
	@Inject
	private PayApi payService;

	/**
	 * checkStatus records the order being paid; payError keeps the PayException so handleResult
	 * can pass its payLinkInfo on.
	 */
	private CheckStatus checkStatus;
	private PayException payError;

	/**
	 * Runs on the background thread and returns true only when payWithAlipay does. Every other
	 * path returns false, so false with no exception means an installer is ready at apkPath.
	 * params[0] must be a CheckStatus whose goods is set.
	 */
	protected Boolean payOrPrepareInstaller(CheckStatus... params) {

		try {
			if (alipayInstalled) {
				try {
					checkStatus = params[0];
					return payService.payWithAlipay(
							checkStatus.goods.goodsid, checkStatus.count);
				} catch (PayException e) {
					// Rethrown into the outer catch(Exception), which stores it in exception;
					// handleResult treats a PayException there as the cue to start the MSP
					// payment.
					throw e;
				}
			}

			// The package is kept in the app's own cache folder, whether or not an SD card is mounted.
			apkPath = StringUtil.join(activity.getCacheDir().getPath(),File.separator, apkFileName);

			// 1. 读取本身软件内置的APK包信息
			LogUtils.debug(" 1. 读取本身软件内置的APK包信息");

			// Declared outside the try so finally can close them; both are reused for the download
			// below.
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				is = activity.getAssets().open(pluginApkName);
				File file = new File(apkPath);
				// If an earlier copy exists, createNewFile returns false, but the FileOutputStream
				// still truncates it, so the asset is always written fresh.
				file.createNewFile();
				fos = new FileOutputStream(file);

				// Copies in 1024-byte chunks through copyBuffer until read returns 0 or -1. A copy
				// failure is only logged, so parsing continues on whatever was written.
				for (int count; (count = is.read(copyBuffer)) > 0;) {
					fos.write(copyBuffer, 0, count);
				}
			} catch (IOException e) {
				LogUtils.logException(e);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					LogUtils.logException(e);
				}
			}

			PackageManager pm = activity.getPackageManager();
			// GET_SIGNATURES is needed so hasSameSigner can compare the download against this
			// archive. A null result makes the versionName read throw into the outer catch.
			PackageInfo apkInfo = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);

			LogUtils.debug(" ---- 本地 apk 版本：" + apkInfo.versionName);

			// 判断是否有新版本，如果有则返回新下载地址
			JSONObject reqInfo = new JSONObject();
			// The request body is
			// {"action":"update","data":{"platform":"android","version":<versionName>,"partner":""}}.
			reqInfo.put("action", "update");

			JSONObject reqData = new JSONObject();
			reqData.put("platform","android");
			reqData.put("version", apkInfo.versionName);
			reqData.put("partner", "");

			reqInfo.put("data",reqData);

			// 2. 根据APK包信息去检查是否有新版本
			LogUtils.debug(" 2. 根据APK包信息去检查是否有新版本");
			LogUtils.debug("请求 alipay 服务器：" + reqInfo.toString());
			String objResp = postRequest(reqInfo.toString(), payUrl);

			LogUtils.debug("请求支付宝apk返回：" + objResp);

			// 如果有新版本则新下载包...
			JSONObject detJson = new JSONObject(objResp);
			// needUpdate is read as a string and compared case-insensitively. If the key is
			// missing, getString throws a JSONException, which is caught below.
			String bNewver = detJson.getString("needUpdate");
			if (bNewver.equalsIgnoreCase("true")) {
				updateUrl = detJson.getString("updateUrl");
				LogUtils.debug("如果有新版本则新下载包...");
				// Downloading to a sibling file, for example alipay.apk.download, leaves the
				// bundled copy at apkPath intact until the signer check passes.
				File download = new File(apkPath + ".download");
				try {
					is = HttpHelper.getStream(updateUrl, null);
					download.createNewFile();
					fos = new FileOutputStream(download);
					byte[] temp = new byte[1024];
					int i = 0;
					while ((i = is.read(temp)) > 0) {
						fos.write(temp, 0, i);
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						LogUtils.logException(e);
					}
				}
				// The download replaces apkPath only if its package name and signatures match the
				// bundled APK; otherwise the bundled APK is installed.
				if (hasSameSigner(apkInfo, download.getPath())) {
					download.renameTo(new File(apkPath));
				} else {
					download.delete();
					LogUtils.debug("下载的 apk 签名与内置 apk 不一致，使用内置 apk");
				}
				LogUtils.debug("下载完成...");
			}
			LogUtils.debug("4. 解析APK包进行安装操作");

		} catch (JSONException e) {
			exception = e;
			LogUtils.logException(e);
		} catch (Exception e) {
			exception = e;
			LogUtils.logException(e);
		}
		// Reached both after staging the installer and after a caught exception; handleResult
		// tells them apart by checking exception.
		return false;
	}

	/**
	 * Returns false when expected has no package name or signatures, so the download is discarded
	 * in that case. Arrays.equals compares the Signature arrays element by element in order.
	 */
	private boolean hasSameSigner(PackageInfo expected, String archivePath) {
		if (expected == null || expected.packageName == null
				|| expected.signatures == null || expected.signatures.length == 0)
			return false;
		PackageInfo actual = activity.getPackageManager().getPackageArchiveInfo(
				archivePath, PackageManager.GET_SIGNATURES);
		return actual != null && expected.packageName.equals(actual.packageName)
				&& Arrays.equals(expected.signatures, actual.signatures);
	}

	/**
	 * Runs on the UI thread. If msp.pay starts, it returns before super.onPostExecute, leaving the
	 * dialog for the handler to dismiss. If it fails to start, control falls through to the
	 * generic toast, worded by alipayInstalled.
	 */
	protected void handleResult(Boolean result) {

		if (exception != null) {
			if (exception instanceof PayException) {
				AlipayMspLauncher msp = new AlipayMspLauncher();
				payError = (PayException) exception;
				payStarted = msp.pay(payError.payResult.payLinkInfo, handler, MESSAGE_PAY_RESULT,
						activity);
				if (payStarted)
				{
					return;
				}
			}
			else if (exception instanceof ServiceException)
			{
				super.onPostExecute(result);
				ToastUtil2.show(activity, ErrorMessages
						.getMessage(((ServiceException) exception).getCode()));
				return;
			}
			super.onPostExecute(result);
			ToastUtil2.show(activity, alipayInstalled ? "支付失败" : "检测安全支付服务版本失败");
		} else {
			super.onPostExecute(result);
			if (result) {
				// Clearing progressDialog makes the handler's dismiss check skip it.
				progressDialog = null;
				activity.startActivity(new Intent(activity,
						PayResultActivity.class));
			} else {
				showInstallDialog();
			}
		}

	}

	/**
	 * The positive button opens apkPath in the package installer through a file URI; Cancel does
	 * nothing.
	 */
	private void showInstallDialog() {
		// 提示对话框
		AlertDialog.Builder tDialog = new AlertDialog.Builder(activity);

		tDialog.setIcon(com.braberel.mobile.R.drawable.info);
		tDialog.setTitle(activity.getResources().getString(
				com.braberel.mobile.R.string.confirm_install_hint));
		tDialog.setMessage(activity.getResources().getString(
				com.braberel.mobile.R.string.confirm_install));
		tDialog.setPositiveButton(com.braberel.mobile.R.string.Ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

						// chmod644命令
						Runtime runtime = Runtime.getRuntime();
						try {
							// The chmod makes the cache-directory file world-readable, because the
							// installer runs in another process and cannot read app-private files
							// otherwise.
							runtime.exec(StringUtil.join(new Object[]{"chmod 644 ", apkPath}));
						} catch (IOException e) {
							LogUtils.logException(e);
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.parse("file://" + apkPath),
								"application/vnd.android.package-archive");
						activity.startActivityForResult(intent,
								123464);
					}
				});

		tDialog.setNegativeButton(
				activity.getResources().getString(
						com.braberel.mobile.R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
					}
				});

		tDialog.show();
	}

	/**
	 * Sends strReqData as the single form field REQUEST_NAME, using the mobile proxy if
	 * detectProxy finds one. Returns the body read by HttpHelper.readLines, or null after an
	 * IOException.
	 */
	public String postRequest(String strReqData, String strUrl) {
		detectProxy();
		String strResponse = null;
 
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(REQUEST_NAME, strReqData));

		HttpURLConnection httpConnect = null;
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			URL url = new URL(strUrl);
			if (proxy != null) {
				httpConnect = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConnect = (HttpURLConnection) url.openConnection();
			}

			httpConnect.setConnectTimeout(connectTimeout);
			httpConnect.setReadTimeout(readTimeout);
			httpConnect.setDoOutput(true);
			httpConnect.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");
			httpConnect.connect();
			OutputStream os = httpConnect.getOutputStream();
			p_entity.writeTo(os);
			os.flush();

			// 获得返回后的结果
			InputStream content = httpConnect.getInputStream();
			strResponse = HttpHelper.readLines(content);
		} catch (IOException e) {
			LogUtils.logException(e);
		} finally {
			httpConnect.disconnect();
		}

		return strResponse;
	}

	/**
	 * Sets proxy only on an available mobile network that has a default proxy host; otherwise
	 * proxy keeps its earlier value, null at first, and the connection goes direct.
	 */
	private void detectProxy() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable()
				&& ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (proxyHost != null) {
				InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
				proxy = new Proxy(Proxy.Type.HTTP, sa);
			}
		}
	}
	
	byte[] copyBuffer = new byte[1024];
	private boolean alipayInstalled=false;
	private Proxy proxy = null;
	final static private String REQUEST_NAME = "requestData";
	/**
	 * Both timeouts are in milliseconds, 30 s each.
	 */
	private int connectTimeout=30000,readTimeout=30000;
	/**
	 * apkPath is set in the background and read later by the install dialog's click handler on the
	 * UI thread.
	 */
	private String updateUrl=null, apkPath = null;
	private final String payUrl="https://msp.alipay.com/x.htm";
	private boolean payStarted = false;
	
	final static private String pluginApkName = "alipay_plugin_20121018133442msp.apk";
	
	final static private String apkFileName = "alipay.apk";

	final static private int MESSAGE_PAY_RESULT = 1;

	/**
	 * Handles the MSP reply by taking the text between "resultStatus=" and ";memo=". For
	 * "resultStatus={9000};memo=...success=\"true\"...", tradeStatus is "{9000}", so
	 * PayResultActivity opens.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case MESSAGE_PAY_RESULT:
					LogUtils.write("支付宝返回通知:", strRet);
					try {

						String tradeStatus = "resultStatus=";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf(";memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						if("{9000}".equals(tradeStatus) && strRet.contains("success=\"true\"")){
							activity.startActivity(new Intent(activity,
									PayResultActivity.class));
						}
						else if ("{6001}".equals(tradeStatus)) {
						} else if ("{4000}".equals(tradeStatus)) {
						}
					} catch (Exception e) {
						exception = e;
						LogUtils.logException(e);
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			
			// Dismisses the loading dialog that handleResult left open when MSP started.
			if (progressDialog != null && progressDialog.isShowing()
					&& activity != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
			
			// The toast depends only on exception. In the MSP flow, exception still holds the
			// PayException from doInBackground, so no toast appears unless parsing here replaced
			// it with a ServiceException.
			if(exception != null)
			{
				if(exception instanceof ServiceException)
					ToastUtil2.show(activity, ErrorMessages
							.getMessage(((ServiceException) exception).getCode()));
			}
			else 
				ToastUtil2.show(activity, "支付失败");
		}
	};

	@Override
	protected Object doInBackground(CheckStatus... param) {
		return payOrPrepareInstaller(param);
	}
	
	@Override
	protected String getLogTag() {
		return "支付宝安全支付任务";
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}

	/**
	 * alipayInstalled must be set here before doInBackground reads it. The dialog cannot be
	 * cancelled by the user, but any dismissal calls cancel(true).
	 */
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		alipayInstalled = isAlipayInstalled();
		
		progressDialog = LoadingDialogFactory.create(activity, alipayInstalled?"正在支付...":"正在检测安全支付服务版本...");
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
		progressDialog.show();
	}
	
	/**
	 * Scans every installed package for com.alipay.android.app, ignoring case, and stops at the
	 * first match.
	 */
	private boolean isAlipayInstalled() {
		PackageManager manager = activity.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		boolean isInstalled = false;
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	
}
