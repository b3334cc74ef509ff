/*
 * Plays a sound for a shake, or vibrates when no sound could be loaded, then reports completion
 * through one listener. Call prepare before play, and release after use. Without prepare, play
 * finds no player and no vibrator, so it only sleeps 500 ms and notifies nobody.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.braberel.mobile.R;

/**
 * 
 * 震动回馈
 * 
 */
public class ShakeFeedback {

    private MediaPlayer mediaPlayer;

    private Vibrator vibrator;

    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * Timings in milliseconds: wait 200, vibrate 50, pause 200, vibrate 60.
     */
    private long[] vibratePattern = { 200, 50, 200, 60 };

    private int soundResId = R.raw.shake;

    private Context context;

    private static final int NO_REPEAT = -1;

    public ShakeFeedback(Context context, int sound) {
        this.context = context;
        this.soundResId = sound;
    }

    public void prepare(MediaPlayer.OnCompletionListener completionListener) {
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, and play then
            // takes the vibration path.
            mediaPlayer = MediaPlayer.create(context, soundResId);
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (null != completionListener) {
                this.completionListener = completionListener;
                if (null != mediaPlayer) {
                    // On the sound path, the player itself signals completion when playback ends.
                    mediaPlayer.setOnCompletionListener(this.completionListener);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void release() {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.release();
            }
            if (null != vibrator) {
                // Stops any vibration pattern that is still running.
                vibrator.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void play() {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.start();
            } else {
                if (null != vibrator) {
                    vibrator.vibrate(vibratePattern, NO_REPEAT);
                }
                // vibrate returns at once, so this sleep blocks the calling thread for roughly the
                // 510 ms pattern. The listener then runs, with null in place of a player.
                Thread.sleep(500);
                if (null != completionListener) {
                    completionListener.onCompletion(null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
