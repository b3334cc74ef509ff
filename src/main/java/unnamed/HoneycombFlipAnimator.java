/*
 * Flips one fragment's view out and another's in using property animators on rotationY. The first
 * animator turns the visible view from 0 to 90 degrees. When it ends, the second turns the other
 * view from -90 to 0 while a fragment transaction hides the first fragment and shows the second.
 * Only the second animator reports to the FlipListener, so onFlipStart arrives about 500 ms after
 * animate is called.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HoneycombFlipAnimator extends FlipAnimator
{

    protected HoneycombFlipAnimator(FragmentActivity activity)
    {
        super(activity);
    }

    @Override
    public void animate(final Fragment visibleFragment, final Fragment invisibleFragment, final FlipListener animatorListener)
    {
        final View view = visibleFragment.getView();
        // Both fragments must already have views, since their getView results are the animation
        // targets.
        final ObjectAnimator accel = ObjectAnimator.ofFloat(view, "rotationY", new float[] { 0f, 90f });

        accel.setDuration(500);
        accel.setInterpolator(accelerateInterpolator);
        // The listener attached below still receives this animator's end, because that callback
        // only comes after the 500 ms run.
        accel.start();

        // Starting edge-on at -90 makes the incoming view continue the outgoing view's turn and
        // land flat at 0.
        final ObjectAnimator decel = ObjectAnimator.ofFloat(invisibleFragment.getView(), "rotationY", new float[] { -90f, 0f });

        decel.setDuration(500);
        decel.setInterpolator(decelerateInterpolator);

        accel.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // 动画结束,切换Fragment
                decel.start();
                // At this point both views are edge-on (90 and -90 degrees), so the fragment swap
                // happens while neither face is visible.
                activity.getSupportFragmentManager().beginTransaction().hide(visibleFragment).show(invisibleFragment).commit();
            }
        });

        // Forwards every lifecycle event of the incoming half to the optional listener; the
        // outgoing half reports nothing to it.
        decel.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation)
            {
                if (animatorListener != null)
                {
                    animatorListener.onFlipStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                if (animatorListener != null)
                {
                    animatorListener.onFlipRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (animatorListener != null)
                {
                    animatorListener.onFlipEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                if (animatorListener != null)
                {
                    animatorListener.onFlipCancel();
                }
            }

        });
    }
}
