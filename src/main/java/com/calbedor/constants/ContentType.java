/*
 * Content types identified by two-character codes; getType maps a code back to its constant.
 */
package com.calbedor.constants;

/**
 * 内容类型，由两位类型代码表示（见 ContentOptions 的掩码前两位）
 */
public enum ContentType {
	/** 文字 */
	TEXT("01"),
	/** 图文 */
	IMAGE_TEXT("02"),
	/** 头条 */
	HEADLINE("03");

	private final String code;

	ContentType(String code) {
		this.code = code;
	}

	/**
	 * 按类型代码查找，未知代码返回 null
	 */
	public static ContentType getType(String code) {
		// Linear scan over the constants; a null code matches none of them.
		for (ContentType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
