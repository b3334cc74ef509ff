/*
 * Background task that logs the locally saved account in again at most once per 24 hours and acts
 * on the result on the UI thread. doInBackground runs autoLogin off the UI thread. autoLogin reads
 * the last login time from preferences, fetches the saved user from UserService and replays the
 * login for that account type. onPostExecute then passes the returned result code to
 * onLoginResult. A failure travels through the inherited exception field, which autoLogin sets and
 * onLoginResult checks before doing anything.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.ResultCode;

/**
 * 多线程异步任务，自动登录(IO,UI)
 */
public class AutoLoginTask extends TimedAsyncTask {
    @Inject
    private UserService userService;
    
    @Inject private Activity activity;

    // 默认参数，用于异步线程执行
    @Override
    protected Object doInBackground(Object... params) {
        return autoLogin((Void[]) params);
    }

    // 默认参数，用于ui线程接收异步结果
    @Override
    protected void onPostExecute(Object o) {
        onLoginResult((String) o);
    }

    @Override
    protected String getLogTag() {
        return "自动登录的任务";
    }

    // IO
    protected String autoLogin(Void... params) {
        String resultCode = null;
        // A missing last_login_time reads as 0, meaning no earlier login, so the task reports
        // success without calling the service.
        long time = App.getPreferences().getLong("last_login_time", 0L);
        if (time == 0L) {
            LogUtils.debug("本地无登录记录...");
            return ResultCode.SUCCESS;
        }

        LogUtils.debug("1. 在共享参数中找到上次登录的时间 : " + time);
        // Re-login happens only when at least 86,400,000 ms have passed: a login stored 25 hours
        // ago gives 90,000,000 ms and goes ahead, while one from 3 hours ago takes the else
        // branch.
        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) {
            LogUtils.debug("2. 查找本地是否有自动登录的用户信息 【iUserDao :" + userService + "】");
            
            UserAccount userAccount = userService.getSavedUser();
            if (userAccount == null) {
                LogUtils.debug("不需要‘自动登录’");
                return ResultCode.SUCCESS;
            }

            LogUtils.debug("存在 自动登录 的用户....");

            try {
                // The stored type is matched against LoginType codes. brabeRel logs in with the
                // email and the stored password after Crypto.decrypt with AppConfig.DEFAULT_KEY,
                // and every other type logs in by its uniqueness id with no password. An unmatched
                // type keeps the saved object and reads its code.
                if (userAccount.getAccountType() == LoginType.qq.getType()) {
                    userAccount = userService.login(userAccount.getUniqueness(), null, LoginType.qq);
                } else if(userAccount.getAccountType() == LoginType.brabeRel.getType()) {
                	LogUtils.write("库中邮箱：", userAccount.getEmail());
                	LogUtils.write("库中密码：", "******");
                	
                	userAccount = userService.login(userAccount.getEmail(), Crypto.decrypt(AppConfig.DEFAULT_KEY, userAccount.getPassword()), LoginType.brabeRel);
                } else if(userAccount.getAccountType() == LoginType.baidu.getType()) {
                    userAccount = userService.login(userAccount.getUniqueness(), null, LoginType.baidu);
                } else if(userAccount.getAccountType() == LoginType.tencent.getType()) {
                    userAccount = userService.login(userAccount.getUniqueness(), null, LoginType.tencent);
                } else if(userAccount.getAccountType() == LoginType.renren.getType()) {
                    userAccount = userService.login(userAccount.getUniqueness(), null, LoginType.renren);
                } else if(userAccount.getAccountType() == LoginType.sina.getType()) {
                    userAccount = userService.login(userAccount.getUniqueness(), null, LoginType.sina);
                }
                //判断结果，userAccount可能为null
                resultCode = userAccount.getCode();
               
            } catch (Exception e) {
                // Any failure lands here, including a null account returned by login: the
                // exception is kept for the UI step and the result becomes 500.
                LogUtils.logException(e);
                exception = e;
                resultCode = "500";
            }
        } else {
            LogUtils.debug("UUID没有超24小时，直接跳过..");
            resultCode = ResultCode.SUCCESS;
        }
        return resultCode;
    }

    // UI
    protected void onLoginResult(String result) {
        super.onPostExecute(result);
        // Nothing is done when the background step failed. A 401 result logs the local account
        // out, and a success only logs a message when a non-empty uuid preference is stored.
        if(exception == null) {
        	if(result != null && ResultCode.UNAUTHORIZED.equals(result)) {
        		// 返回 401 时注销本地帐号
        		userService.logout();
        	}
        	
        	if(ResultCode.SUCCESS.equals(result)) {
        		if(!"".equals(App.getPreferences().getString("uuid", ""))) {
	            	LogUtils.info("执行  get 卡包  **********************");
	            }
        	}
        }
    }
}
