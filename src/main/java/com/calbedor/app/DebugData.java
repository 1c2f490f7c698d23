/*
 * Holds three raw-resource icon URIs for use as debug data.
 */
package com.calbedor.app;

public class DebugData {
    public static String[] ICONS = {"raw://debug_icon1", "raw://debug_icon2", "raw://debug_icon3"};
}
