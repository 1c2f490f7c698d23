/*
 * Exposes the app's JPUSH_MESSAGE permission name as a constant for this package.
 */
package com.manuelpeinado.quickreturnheader;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.calbedor.tibetqs.permission.JPUSH_MESSAGE";
    }
}
