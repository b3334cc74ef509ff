/*
 * Compile-time constant flag; as a static final boolean it is inlined wherever it is referenced.
 */
package com.braberel.mobile;

public final class BuildFlags {
    public static final boolean DEBUG = true;
}
