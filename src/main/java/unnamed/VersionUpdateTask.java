/*
 * Checks for an app update in the background, offers it in a dialog, then downloads the package,
 * verifies it and hands it to the system installer. doInBackground calls requestVersion, which
 * loads the version detail and saves a CDN path into preferences. showUpdateDialog is the UI entry
 * point that leads to downloadUpdate. downloadUpdate shows a progress dialog and starts a worker
 * thread that runs downloadFile, checks the signature and installs. The cancel button and the
 * worker share the volatile cancelled flag, and subclasses supply onUpdateSkipped and onForceExit.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.WelcomeSplash;
import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

// 多线程异步任务，请求服务器或提示用户版本更新(IO,UI)
public abstract class VersionUpdateTask extends TimedAsyncTask {

    @Inject
    protected Activity activity;

    @Inject private ResourceLoader versionService;

    /**
     * Written on the UI thread by the cancel button and the no-storage path, and read by the
     * worker's download loop; volatile so the worker sees the change.
     */
    private volatile boolean cancelled = false;

    // 默认参数，用于异步线程执行
    @Override
    protected Object doInBackground(Object... params) {
        return requestVersion((Activity[]) params);
    }

    @Override
    protected String getLogTag() {
        return "请求更新接口任务";
    }

    // IO
    protected VersionDetail requestVersion(Activity... params) {
        VersionDetail versionDetail = null;
        try {
            versionDetail = versionService.loadVersionDetail();
            
            // The remote config value may list several CDN paths separated by commas. The chosen
            // one is saved as cdn_path, with a built-in default when the value is absent or empty.
            String braberel_cdn = MobclickAgent.getConfigParams(activity, "braberel_cdn");
            if(braberel_cdn != null && braberel_cdn.length() > 0) {
            	String[] tmp = braberel_cdn.split(",");
            	if(tmp.length > 1) {
            		//随机路由
            		String str = String.valueOf(System.currentTimeMillis());
            		// Picks between the first two entries by the parity of the clock's last
            		// decimal digit: a time ending in 4 stores the first and one ending in 7 the
            		// second. Entries after the second are never used.
            		int num = Integer.parseInt(str.substring(str.length() - 1));
            		if(num % 2 == 0) {
            			App.getPreferences().edit().putString("cdn_path", tmp[0]).commit();
            		} else {
            			App.getPreferences().edit().putString("cdn_path", tmp[1]).commit();
            		}
            	} else {
            		App.getPreferences().edit().putString("cdn_path", braberel_cdn).commit();
            	}
            } else {
            	App.getPreferences().edit().putString("cdn_path", "http://cdn.shop.example/").commit();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            // A failure discards even an already loaded version detail, leaving the error in the
            // inherited exception field.
            this.exception = e;
            versionDetail = null;
        }
        return versionDetail;
    }

    // IO
    protected void downloadUpdate(final String download_url, final boolean isForce) {
        // The download path is appended to a fixed base address, so download_url is expected to be
        // relative.
        final String url = new StringBuilder("http://mobile.shop.example/").append(download_url).toString();

        final ProgressDialog pd = new ProgressDialog(activity);
        // Back presses and outside taps do not close the dialog, so the negative button is the
        // only way the user ends the download.
        pd.setCancelable(false);
        // Cancelling stops the worker through the flag. A forced update then exits, while an
        // optional one reports a skip only when shown from WelcomeSplash.
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;
                if (isForce) {
                    onForceExit();
                } else {
                    if (activity instanceof WelcomeSplash) {
                        onUpdateSkipped();
                    }
                }
            }
        });
        // Cleared before each download so that an earlier cancel does not stop this one.
        cancelled = false;
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if(AppConfig.isExternalStorageMounted) {
            pd.setMessage("正在下载更新");
        }else{
            pd.setMessage("SD卡不存在，请检查您的SD卡状态");
            // Without storage the flag is preset, so downloadFile returns null and the worker does
            // nothing more. The dialog stays until the user presses cancel.
            cancelled = true;
        }
        pd.show();

        new Thread() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = downloadFile(url, pd);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    pd.dismiss();
                    if (isForce) {
                        onForceExit();
                    } else {
                        if (activity instanceof WelcomeSplash) {
                            onUpdateSkipped();
                        }
                    }
                    return;
                }

                // A package whose name or signatures differ from the running app is deleted and
                // handled like a failed download.
                if (!cancelled && file != null && !hasMatchingSignature(file)) {
                    if (file.exists()) {
                        file.delete();
                    }
                    file = null;
                }

                if (!cancelled && file != null) {
                    // 延迟一秒后安装
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtils.logException(e);
                    }
                    installApk(file);
                    pd.dismiss();
                } else if (!cancelled) { // 已取消时取消按钮已处理过
                    pd.dismiss();
                    if (isForce) {
                        onForceExit();
                    } else {
                        if (activity instanceof WelcomeSplash) {
                            onUpdateSkipped();
                        }
                    }
                }
            }
        }.start();
    }

    // IO
    private File downloadFile(String mURL, ProgressDialog pd) throws Exception {
        File file = null;
        if(AppConfig.isExternalStorageMounted){
            InputStream is = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                URL url = new URL(mURL);

                // The local file name is the text after the last slash, so a/b/app.apk gives
                // app.apk, saved at the root of external storage.
                int pos = mURL.lastIndexOf("/");
                String fileName = mURL.substring(pos + 1);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                // Connect timeout 10 s; read timeout 300,000 ms, which is five minutes.
                conn.setReadTimeout(5 * 60 * 1000);

                // The progress maximum is the reported content length, which HttpURLConnection
                // gives as -1 when the server does not send it.
                pd.setMax(conn.getContentLength());

                is = conn.getInputStream();

                file = new File(Environment.getExternalStorageDirectory(), fileName);
                fos = new FileOutputStream(file);

                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len = 0;
                int total = 0;
                // Copies 1024-byte chunks and shows the running byte total. After each chunk a
                // cancel deletes the partial file and returns null, and the finally block still
                // closes the streams.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);

                    // 取消下载时删除未完成的文件
                    if (cancelled) {
                        bis.close();
                        is.close();

                        if (file.exists()) {
                            file.delete();
                        }
                        return null;
                    }
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }

        return file;
    }

    // 校验安装包与当前应用的包名及签名一致
    private boolean hasMatchingSignature(File file) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    // 界面
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Viewing the file with the package-archive MIME type hands it to the system installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    // UI
    protected void showUpdateDialog(final VersionDetail result, final String download_url) {

        // The message is HTML so that the br tag separates the version line from the features
        // text.
        StringBuilder buffer = new StringBuilder();
        buffer.append("发现新版本").append(result.getShow_version()).append("，");
        buffer.append("是否立即更新？<br/>");
        buffer.append(result.getFeatures());

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(buffer.toString()))
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Remembers the declined version under version_tips; the skip callback
                        // runs only for WelcomeSplash.
                        App.getPreferences().edit().putString("version_tips", result.getVersion()).commit();
                        if (activity instanceof WelcomeSplash) {
                            onUpdateSkipped();
                        }
                    }
                }).setNeutralButton("现在更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts an optional download, so a later cancel or failure never forces
                        // an exit.
                        downloadUpdate(download_url, false);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Called when an optional update is passed over while WelcomeSplash is the activity.
     */
    protected abstract void onUpdateSkipped();

    /**
     * Called when a forced update is cancelled or cannot be downloaded or verified.
     */
    protected abstract void onForceExit();

}
