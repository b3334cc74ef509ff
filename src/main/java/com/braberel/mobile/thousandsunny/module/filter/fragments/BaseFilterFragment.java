/*
 * Lets subclasses close the filter panel of an attached FilterFragment, either with or without the
 * slide-out animation.
 */
package com.braberel.mobile.thousandsunny.module.filter.fragments;

import android.app.Activity;

import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;

public class BaseFilterFragment extends RoboFragment {
    protected FilterFragment filterFragment;

    @Inject
    protected Activity activity;

    /**
     * Returns true only when filterFragment is set and its panel was visible, so the caller can
     * tell whether this call closed anything.
     */
    public boolean tryHideFilter() {
        boolean changed = false;
        if (filterFragment != null && filterFragment.isFilterPanelShowing()) {
            filterFragment.hideFilterPanel();
            changed = true;
        }
        return changed;
    }

    public boolean tryHideFilterInstant() {
        boolean changed = false;
        if (filterFragment != null && filterFragment.isFilterPanelShowing()) {
            filterFragment.hideFilterPanelInstant();
            changed = true;
        }
        return changed;
    }
}
