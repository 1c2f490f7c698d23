/*
 * Stand-in for the Baidu LBS key check's LBSAuthManagerListener: told the result of the app key
 * check (status 0 means the key is valid).
 */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
