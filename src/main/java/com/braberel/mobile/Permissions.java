/*
 * Groups permission name strings as constants in a nested Permission class, so code can refer to
 * them by name.
 */
package com.braberel.mobile;

public final class Permissions {
    public static final class Permission {

        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

        public static final String JPUSH_MESSAGE = "com.braberel.mobile.permission.JPUSH_MESSAGE";
    }
}
