/*
 * Requests a verification code for a phone number off the UI thread, then runs a 60-second
 * countdown on the request button. execute takes the phone view and the button. doInBackground
 * stores both in fields and calls UserService.sendCode, and onPostExecute reads the result,
 * exception and button. Dismissing the progress dialog cancels the task.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.BaseEntity;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

/**
 * 多线程请求验证码的任务(IO,UI)
 */
public class BindPhoneCodeTask extends TimedAsyncTask {
    @Inject
    private UserService userService;

    @Inject
    private Activity activity;
    
    /**
     * Set on the worker thread in requestCode and read later on the UI thread by handleCodeResult
     * and the timer.
     */
    private TextView phoneInput;
    private Button getCodeButton;
    
    private CodeCountDownTimer countDownTimer;

    // 默认参数，异步线程执行
    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be the phone TextView and params[1] the Button; requestCode casts them in
        // that order.
        return requestCode((View) params[0], (View) params[1]);
    }

    // 默认参数，ui线程接收异步结果
    @Override
    protected void onPostExecute(Object o) {
        handleCodeResult((BaseEntity) o);
    }

    @Override
    protected String getLogTag() {
        return "获取手机验证码";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = LoadingDialogFactory.create(activity, "正在为您获取验证码...");
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, including the back key, cancels the task, so requestCode skips
                // the request if the worker has not reached it yet.
                BindPhoneCodeTask.this.cancel(true);
            }
        });
        progressDialog.show();
    }

    // IO
    protected BaseEntity requestCode(View... params) {
        BaseEntity result = null;
        // A cancel before the worker runs sends no request and records the reason in exception.
        if (isCancelled()) {
            exception = new ServiceException("-1", "任务已取消");
            return result;
        }

        phoneInput = (TextView) params[0];
        getCodeButton = (Button) params[1];

        try {
            result = userService.sendCode(phoneInput.getText().toString());
        } catch (Exception e) {
            LogUtils.logException(e);
            // Every failure is kept in exception, which handleCodeResult checks before it looks at
            // the result.
            exception = e;
        }
        return result;
    }

    // UI
    protected void handleCodeResult(BaseEntity result) {
        super.onPostExecute(result);
        if (exception != null) {
            ToastUtil2.show(activity, "获取验证码失败");
        } else {
            // No exception and no result is only logged, and the user sees nothing.
            if (result == null) {
                LogUtils.error("注意 result 为 null");
                return;
            }

            if (ResultCode.SUCCESS.equals(result.getCode())) {
                ToastUtil2.show(activity, "获取验证码成功");
                // The label starts at 60 to match the first tick; the button stays disabled until
                // onFinish re-enables it.
                getCodeButton.setText("60获取验证码");
                getCodeButton.setEnabled(false);
                
                // 60 * 1000 = 60000 ms in total, ticking every 1000 ms.
                countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                countDownTimer.start();
            } else {
                ToastUtil2.show(activity, ErrorMessages.getMessage(result.getCode()));
            }
        }
    }
    
    class CodeCountDownTimer extends CountDownTimer{

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("获取验证码");
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated; for example, 59400 ms left shows 59.
            getCodeButton.setText(millisUntilFinished / 1000 + "获取验证码");
        }
        
    }
}
