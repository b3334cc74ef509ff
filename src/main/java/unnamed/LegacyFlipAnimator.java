/*
 * Flips between two fragments on pre-Honeycomb devices using view animations built from
 * Rotate3dAnimation. The visible view turns from 0 to 90 degrees about its center. Its end handler
 * commits the hide/show transaction and then starts the other view's turn from -90 to 0. Unlike
 * the property-animator version, onFlipStart and onFlipRepeat come from the first half and
 * onFlipEnd from the second.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;

public class LegacyFlipAnimator extends FlipAnimator
{

    protected LegacyFlipAnimator(FragmentActivity activity)
    {
        super(activity);
    }

    @Override
    public void animate(final Fragment visibleFragment, final Fragment invisibleFragment, final FlipListener animatorListener)
    {
        final View view = visibleFragment.getView();
        // The pivot comes from the visible view's current size, so that view must already be laid
        // out, and the same pivot is reused for the incoming view; for example, a 480x800 view
        // pivots at (240, 400).
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;

        // A depth of 0.0 makes the z-translation chosen by the reverse flag a no-op, so only the
        // rotation shows.
        final Rotate3dAnimation accelerate = new Rotate3dAnimation(0, 90, centerX, centerY, 0.0f, true);
        final Rotate3dAnimation deceleratorRotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 0.0f, false);

        accelerate.setDuration(500);
        // Fill-after keeps the outgoing view at 90 degrees once it finishes, instead of letting it
        // snap back flat before it is hidden.
        accelerate.setFillAfter(true);
        accelerate.setInterpolator(accelerateInterpolator);

        deceleratorRotation.setDuration(500);
        deceleratorRotation.setFillAfter(true);
        deceleratorRotation.setInterpolator(decelerateInterpolator);

        accelerate.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                if (animatorListener != null)
                {
                    animatorListener.onFlipStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // 动画结束,切换Fragment
                activity.getSupportFragmentManager().beginTransaction().hide(visibleFragment).show(invisibleFragment).commit();
                // The second half starts only after the hide/show transaction has been committed.
                invisibleFragment.getView().startAnimation(deceleratorRotation);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                if (animatorListener != null)
                {
                    animatorListener.onFlipRepeat();
                }
            }
        });

        deceleratorRotation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (animatorListener != null)
                {
                    animatorListener.onFlipEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        // Nothing moves until this call; the code above only wires the two halves together.
        view.startAnimation(accelerate);
    }
}
