/*
 * Stand-in for the JPush client's TagAliasCallback: told how JPushInterface.setAliasAndTags ended
 * (code 0 means success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
