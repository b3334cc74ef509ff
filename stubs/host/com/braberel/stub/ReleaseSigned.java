// Part of the host stand-in (Robolectric plays the device): see the class comment below.
package com.braberel.stub;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Part of the host stand-in (Robolectric plays the device): on a phone the app is installed signed
 * with its release key, which Robolectric's device leaves out. The installed com.braberel.mobile
 * reports the certificate of the release-signed update package that the build makes
 * (target/braberel-update.apk).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ReleaseSigned extends ShadowApplicationPackageManager {

    static final String SIGNED_PACKAGE = "target/braberel-update.apk";

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null
                && RuntimeEnvironment.getApplication().getPackageName().equals(packageName)) {
            PackageInfo signed = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageArchiveInfo(SIGNED_PACKAGE, PackageManager.GET_SIGNATURES);
            // When the archive is missing or unreadable the signatures stay null, whereas a device
            // always reports a certificate for an installed package.
            info.signatures = signed == null ? null : signed.signatures;
        }
        return info;
    }
}
