// Part of the host stand-in (Robolectric plays the device): see the class comment below.
package com.braberel.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the host stand-in (Robolectric plays the device): Robolectric's own TabHost shadow fakes
 * addTab, so indicators never reach the TabWidget and the tab listener is not called. These
 * shadows implement nothing, which leaves the real TabHost and TabSpec code to run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
