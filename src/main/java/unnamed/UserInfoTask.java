/*
 * Loads the current user in the background and reacts on the main thread. A runtime failure is
 * shown as a toast, and a user whose code is UNAUTHORIZED is logged out. The service and activity
 * come from field injection, so instances must be created through the injector before execute.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ResultCode;

public class UserInfoTask extends TimedAsyncTask<Void, Void, UserAccount> {

    @Inject
    private UserService userService;
    @Inject
    private Activity activity;

    @Override
    protected String getLogTag() {
        return "获取用户信息";
    }

    protected UserAccount loadUser(Void... params){
        UserAccount user=null;
        try {
            user=userService.getCurrentUser();
        } catch (Exception e) {
            LogUtils.logException(e);
            // Recording the exception lets handleUser tell a failure apart from a null user.
            exception=e;
        }

        return user;
    }

    protected void handleUser(UserAccount user){
        super.onPostExecute(user);
        if (exception != null) {
            // Only unchecked exceptions are shown; checked ones are logged above and go no
            // further.
            if (exception instanceof RuntimeException) {
                ToastUtil2.show(activity, exception.getMessage());
            }
        } else if (user!=null){
            // A non-success code other than UNAUTHORIZED is left alone.
            if (!ResultCode.SUCCESS.equals(user.getCode())){
                if (ResultCode.UNAUTHORIZED.equals(user.getCode())){
                    userService.logout();
                }
            }
        }
    }

    @Override
    protected UserAccount doInBackground(Void... params) {
        return loadUser(params);
    }

    @Override
    protected void onPostExecute(UserAccount user) {
        handleUser(user);
    }
}
