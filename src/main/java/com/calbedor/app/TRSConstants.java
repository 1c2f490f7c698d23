/*
 * Holds the intent action string named for exiting the app.
 */
package com.calbedor.app;

public interface TRSConstants {
	public static final String ACTION_EXIT = "com.calbedor.action.exit";
}
