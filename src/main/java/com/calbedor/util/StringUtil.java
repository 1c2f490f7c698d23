/*
 * isEmpty counts null, and any text that trims to nothing, as empty.
 */
package com.calbedor.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null、空串或只含空白时为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
