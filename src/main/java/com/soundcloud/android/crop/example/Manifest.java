/*
 * Exposes the same JPUSH_MESSAGE permission name for the crop example package.
 */
package com.soundcloud.android.crop.example;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.calbedor.tibetqs.permission.JPUSH_MESSAGE";

    }
}
