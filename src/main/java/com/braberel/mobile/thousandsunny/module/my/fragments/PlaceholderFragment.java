/*
 * Empty fragment with no view or behaviour of its own.
 */
package com.braberel.mobile.thousandsunny.module.my.fragments;

import roboguice.fragment.RoboFragment;

public class PlaceholderFragment extends RoboFragment {
}
