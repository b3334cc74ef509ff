/*
 * Inherits the property-animator flip unchanged; create returns this class from API 14 onward.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

public class IcsFlipAnimator extends HoneycombFlipAnimator
{

    protected IcsFlipAnimator(FragmentActivity activity)
    {
        super(activity);
    }
}
