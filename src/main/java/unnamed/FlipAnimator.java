/*
 * Runs a two-stage card flip between two fragments. create picks an implementation by the running
 * API level, and callers then pass animate the fragment now shown, the one to reveal and an
 * optional listener. Subclasses share the activity and the two static interpolators: the
 * accelerating one drives the outgoing half and the decelerating one the incoming half.
 */
package unnamed;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class FlipAnimator
{

    /**
     * Static, so one interpolator of each kind serves every animator instance and subclass.
     */
    protected static Interpolator accelerateInterpolator = new AccelerateInterpolator();
    protected static Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Subclasses use this to reach the support fragment manager that swaps the two fragments
     * mid-flip.
     */
    protected FragmentActivity activity;

    protected FlipAnimator(FragmentActivity activity)
    {
        this.activity = activity;
    }

    public static FlipAnimator create(FragmentActivity activity)
    {
        // For example, API 14 or later gets IcsFlipAnimator, API 11 to 13 gets
        // HoneycombFlipAnimator, and anything older gets LegacyFlipAnimator.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new IcsFlipAnimator(activity)
                : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new HoneycombFlipAnimator(activity)
                        : new LegacyFlipAnimator(activity);
    }

    public abstract void animate(final Fragment visibleFragment, final Fragment invisibleFragment,
            final FlipListener flipListener);

}
