/*
 * Splash screen that sets up cache paths and MobclickAgent, starts three injected init tasks, and
 * lets only AppInitTask's result decide what happens next through the TaskCallback methods.
 * onSuccess reads the update info. A forced update shows a non-cancelable dialog whose choices are
 * exit or download, an optional update shows a dialog unless the user already declined that
 * version, and every other case opens MainTabActivity. downloadUpdate shows a progress dialog and
 * runs a thread that calls downloadFile, checks the archive with isUpdateForThisApp and passes it
 * to installApk. The volatile cancelled flag links the cancel button on the UI thread to the
 * download loop.
 */
package com.braberel.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;

import unnamed.AppConfig;
import unnamed.AppInitTask;
import unnamed.CacheUtils;
import unnamed.CityInitTask;
import unnamed.DictInitTask;
import unnamed.InitDataBean;
import unnamed.LogUtils;
import unnamed.TaskCallback;

@ContentView(value = R.layout.splash)
public class WelcomeSplash extends RoboActivity implements TaskCallback<Void, Void, InitDataBean> {

    /**
     * Injected by RoboGuice; every dialog, intent, injector lookup and package check goes through
     * it, and the instanceof WelcomeSplash checks on it decide whether leaving an update flow
     * opens the main screen.
     */
    @Inject
    private Activity activity;

    /**
     * Written by the cancel button and the no-storage path on the UI thread, read by the download
     * thread and its copy loop; volatile so the loop sees a cancel made on the other thread. Reset
     * to false at the start of each downloadUpdate.
     */
    private volatile boolean cancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on com.umeng.common.Log output before the MobclickAgent calls below.
        Log.LOG = true;
        // Runs before any init task is started.
        AppConfig.initCachePaths(activity);

        MobclickAgent.onError(this);
        MobclickAgent.onEvent(this, "load");

        // Only this task gets the activity as its callback, so only its outcome reaches onSuccess
        // or onError and drives navigation; nothing here waits for the two tasks started below.
        AppInitTask intClientData = RoboGuice.getInjector(activity).getInstance(AppInitTask.class);
        intClientData.execute(this);

        DictInitTask initDbDataTask = RoboGuice.getInjector(activity).getInstance(DictInitTask.class);
        initDbDataTask.execute();

        CityInitTask initCurrentCityData = RoboGuice.getInjector(activity).getInstance(CityInitTask.class);
        initCurrentCityData.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info("欢迎页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public void onProgress(Void... value) {
    }

    /**
     * Any failure of the init task skips the update check entirely and opens the main screen.
     */
    @Override
    public void onError(InitDataBean result, Exception exception) {
        goToMain();
    }

    /**
     * A null result, a missing update, or a code other than SUCCESS all go straight to main.
     * Example: is_force "1" with a non-empty URL gives the forced dialog; is_force "0", a URL, and
     * no stored version_tips gives the optional dialog; stored "3.0" against server "3.1" prompts
     * again; stored "3.1" against "3.1" goes to main.
     */
    @Override
    public void onSuccess(InitDataBean result) {
        if (result != null) {
            if (result.update != null) {
                if (ResultCode.SUCCESS.equals(result.update.getCode())) {
                    final String download_url = result.update.getDownload_url();
                    // Both conditions are needed; a forced flag with an empty URL falls into the
                    // branch below, where every prompt also needs a URL, so it ends at the main
                    // screen.
                    if (ResultCode.TRUE_FLAG.equals(result.update.getIs_force()) && !TextUtils.isEmpty(download_url)) {
                        StringBuilder buffer = new StringBuilder();
                        buffer.append("发现重要版本").append(result.update.getShow_version()).append("，");
                        buffer.append("建议您立即更新，否则将无法继续使用星选客户端！<br/>");
                        buffer.append(result.update.getFeatures());

                        // setCancelable(false) keeps back from closing it, so the user must exit
                        // or download; the download is started with isForce true, so a failed or
                        // cancelled download also exits the app.
                        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                .setMessage(Html.fromHtml(buffer.toString()))
                                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // 退出应用
                                        exitApp();
                                    }
                                })
                                .setNeutralButton("现在更新", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 开始下载
                                        downloadUpdate(download_url, true);
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        alertDialog.show();
                    } else {
                        // version_tips holds the version the user last declined in
                        // showUpdateDialog; null means nothing was declined yet, so the prompt is
                        // shown.
                        if (!TextUtils.isEmpty(download_url) && null == App.getPreferences().getString("version_tips", null)) {
                            showUpdateDialog(result.update, download_url);
                        } else if (!TextUtils.isEmpty(download_url) && !result.update.getVersion().equals(App.getPreferences().getString("version_tips", result.update.getVersion()))) {
                            showUpdateDialog(result.update, download_url);
                        } else {
                            LogUtils.debug("无升级直接启动...");
                            goToMain();
                        }
                    }
                } else {
                    LogUtils.debug(" 更新接口没返回200 >> 启动...");
                    goToMain();
                }
            } else {
                LogUtils.debug(" init接口中没有正常的update数据 >> 启动...");
                goToMain();
            }

        } else {
            LogUtils.debug("无网络启动...");
            goToMain();
        }
    }

    private void exitApp() {
        CacheUtils.exitApp();
    }

    /**
     * Finishing removes the splash from the back stack, so back from the main screen does not
     * return here.
     */
    private void goToMain() {
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        activity.finish();
    }

    /**
     * Optional-update dialog. Declining records the version and opens main; updating starts a
     * non-forced download, so a failure or cancel leads to main instead of exiting.
     */
    protected void showUpdateDialog(final VersionDetail result, final String download_url) {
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
                        // commit writes synchronously, so the declined version is stored before
                        // navigation, and the next start compares against it in onSuccess.
                        App.getPreferences().edit().putString("version_tips", result.getVersion()).commit();
                        // Navigation happens only when the injected activity is a WelcomeSplash.
                        if (activity instanceof WelcomeSplash) {
                            goToMain();
                        }
                    }
                })
                .setNeutralButton("现在更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 开始下载
                        downloadUpdate(download_url, false);
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * download_url is used as a path under a fixed host prefix; downloadFile later names the saved
     * file after the text following the last slash.
     */
    protected void downloadUpdate(final String download_url, final boolean isForce) {
        final String url = "http://mobile.store.example/" + download_url;
        final ProgressDialog pd = new ProgressDialog(activity);
        // Not cancelable, so the negative button is the only way to close it while the thread
        // runs.
        pd.setCancelable(false);
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;
                if (isForce) {
                    exitApp();
                } else {
                    if (activity instanceof WelcomeSplash) {
                        goToMain();
                    }
                }
            }
        });
        // Reset before the storage check so a previous cancel does not stop this download.
        cancelled = false;
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (AppConfig.isExternalStorageMounted) {
            pd.setMessage("正在下载更新");
        } else {
            pd.setMessage("SD卡不存在，请检查您的SD卡状态");
            // With no external storage, downloadFile returns null and the thread ends without
            // exiting or navigating; the dialog stays up with this message until the user taps
            // cancel, whose handler does the exit or navigation.
            cancelled = true;
        }
        pd.show();

        // Network and file I/O run off the UI thread, since Android rejects network access on the
        // main thread.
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
                        exitApp();
                    } else {
                        if (activity instanceof WelcomeSplash) {
                            goToMain();
                        }
                    }
                    return;
                }
                // The package check runs only for a finished, uncancelled download; an archive
                // that cannot be parsed or names another package is deleted and treated as no
                // file.
                if (file != null && !cancelled && !isUpdateForThisApp(file)) {
                    LogUtils.debug("下载的安装包与当前应用不符");
                    if (file.exists()) {
                        file.delete();
                    }
                    file = null;
                }
                // 已取消时取消按钮已处理过
                if (!cancelled && file == null) {
                    pd.dismiss();
                    if (isForce) {
                        exitApp();
                    } else {
                        if (activity instanceof WelcomeSplash) {
                            goToMain();
                        }
                    }
                } else if (!cancelled) {
                    try {
                        // The installer is launched after a one-second pause, and the progress
                        // dialog stays up until the install intent has been sent.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtils.logException(e);
                    }
                    installApk(file);
                    pd.dismiss(); // 结束掉进度条对话框
                }
            }
        }.start();
    }

    /**
     * Returns the saved file when the stream ends, null after a cancel (the partial file is
     * deleted), and null without any network access when external storage is not mounted.
     */
    private File downloadFile(String path, ProgressDialog pd) throws Exception {
        File file = null;
        if (AppConfig.isExternalStorageMounted) {
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            InputStream is = null;
            try {
                URL url = new URL(path);
                // The file name is the last URL segment, e.g. a path ending in "pkg/app.apk" saves
                // "app.apk" in the external storage root, overwriting any file of that name.
                int pos = path.lastIndexOf("/");
                String fileName = path.substring(pos + 1);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is 10 seconds and read timeout 300 seconds; either one throws,
                // which the caller handles as a failed download.
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(300 * 1000);
                // The progress maximum is the Content-Length in bytes, matching the running byte
                // total passed to setProgress.
                pd.setMax(conn.getContentLength());

                is = conn.getInputStream();
                file = new File(Environment.getExternalStorageDirectory(), fileName);
                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int total = 0;
                // cancelled is checked after each chunk of up to 1024 bytes, so a cancel stops the
                // copy after at most one more read; returning on EOF still passes through the
                // finally block that closes the streams.
                do {
                    int len = bis.read(buffer);
                    if (len == -1) {
                        return file;
                    }
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                } while (!cancelled);

                // cancelled before the download finished: drop the partial file
                bis.close();
                is.close();
                if (file.exists()) {
                    file.delete();
                }
                return null;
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

    /**
     * getPackageArchiveInfo returns null for a file that is not a parseable package; only the
     * package name is compared with this app's name.
     */
    private boolean isUpdateForThisApp(File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        return archive != null && activity.getPackageName().equals(archive.packageName);
    }

    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type on a file Uri makes the system installer handle the
        // intent.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

}
