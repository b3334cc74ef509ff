// Part of the host stand-in (Robolectric plays the device): see the class comment below.
package com.braberel.stub;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Part of the host stand-in (Robolectric plays the device): the device has an SD card, so its
 * external storage reports mounted; Robolectric's own shadow reports it removed. The storage
 * directories stay Robolectric's.
 */
@Implements(Environment.class)
public class SdCard extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        // Always mounted here, while on a device the state changes when the card is removed or
        // unmounted.
        return Environment.MEDIA_MOUNTED;
    }
}
