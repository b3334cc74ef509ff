/*
 * Implements a press-twice-to-exit rule through one shared instance. The first back press shows a
 * toast and starts a two-second timer, and a second press before the timer ends finishes the
 * activity. The timer's finish clears both flags, so the next press starts over.
 */
package unnamed;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

public class ExitConfirmer {

    private ExitTimer timer;
    /**
     * True from the first press until the timer finishes; any press while it is true finishes the
     * activity.
     */
    private boolean backPressed;
    private boolean timerStarted;
    private static ExitConfirmer instance = null;

    private ExitConfirmer() {

    }

    public static ExitConfirmer getInstance() {
        if (instance == null) {
            instance = new ExitConfirmer();
        }

        return instance;
    }

    /**
     * Returns false on the first press and true when it finishes the activity. Example: presses at
     * 0 ms and 1500 ms exit, but a press at 2500 ms only shows the toast again.
     */
    public boolean handleBackPress(Activity activity) {
        boolean result = true;
        if (!backPressed) {
            backPressed = true;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            // Guards against starting a second timer while one is still counting down.
            if (!timerStarted) {
                timerStarted = true;
                timer = new ExitTimer(2000, 1000);
                timer.start();
            }

            result = false;
        } else {
            activity.finish();
        }
        return result;
    }

    class ExitTimer extends CountDownTimer {

        public ExitTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

            LogUtils.debug("重置退出标识...");
            // Writes the outer instance's fields, reopening the window so the next press is
            // treated as a first press.
            backPressed = false;
            timerStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // nothing to do here
        }
    }
}
