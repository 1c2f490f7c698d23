package com.calbedor.mobile;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Holds the same value as the permission in com.calbedor.tibetqs.Manifest.
         */
        public static final String JPUSH_MESSAGE="com.calbedor.tibetqs.permission.JPUSH_MESSAGE";
    }
}
