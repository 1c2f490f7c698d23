/*
 * Holds the display options of a content item: its ContentType, whether it has a directory index,
 * and its column count. The options can be set one at a time through the setters or parsed in one
 * step from a fixed-length string mask. equals compares all three fields.
 */
package com.calbedor.types;

import com.calbedor.constants.ContentType;

import java.io.Serializable;

public class ContentOptions implements Serializable {
	/**
	 * 标志ContentOption的字符串标志的长度
	 */
	public static final int MASK_LENGHT = 4;
	/**
	 * content类型；图文,头条...
	 */
	private ContentType type;
	/**
	 * 是否有目录索引；true->是；false ->否；
	 */
	private boolean hasIndex;
	/**
	 * 栏目数
	 */
	private int columnCount;

	public ContentOptions() {
	}
	
	/**
	 * Parses the mask by position. Characters 0–1 are the type code passed to ContentType.getType,
	 * character 2 sets hasIndex only when it is "1", and character 3 is the column count. For
	 * example, a mask ending in "13" gives hasIndex true and columnCount 3. A non-digit last
	 * character raises NumberFormatException, which is caught and printed, so columnCount stays 0.
	 */
	public ContentOptions(String mask) {
		if (null == mask) {
			throw new NullPointerException();
		}
		if (mask.length() != MASK_LENGHT) {
			throw new IllegalArgumentException("mask length is " + MASK_LENGHT);
		}
		String typeCode = mask.substring(0, 2);
		String strHasIndex = mask.substring(2, 3);
		String strColumnCount = mask.substring(3, 4);
		setType(typeCode);
		setHasIndex("1".equals(strHasIndex));
		try {
			setColumnCount(Integer.valueOf(strColumnCount));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

    /**
     * 内容类型,比如TEXT
     * @return
     */
	public ContentType getType() {
		return type;
	}
	
	/**
	 * 设置ContentType
	 * @param type
	 */
	public void setType(ContentType type) {
		this.type = type;
	}
	
	/**
	 * 根据类型代码设置ContentType
	 * @param type
	 */
	public void setType(String type) {
		this.type = ContentType.getType(type);
	}
	/**
	 * 是否有目录索引
	 * @return
	 */
	public boolean isHasIndex() {
		return hasIndex;
	}

	/**
	 * 设置是否有目录索引
	 * @param hasIndex
	 */
	public void setHasIndex(boolean hasIndex) {
		this.hasIndex = hasIndex;
	}

	/**
	 * 得到栏目数
	 * @return
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * 设置栏目数
	 * @param columnCount
	 */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	@Override
	public boolean equals(Object other) {
		boolean result = true;
		if (other != this) {
			if (!(other != null && other.getClass() == getClass())) {
				result = false;
			} else {
				ContentOptions co = (ContentOptions) other;
				// Types are compared by identity, not with equals(). Because getClass() must match
				// exactly, a subclass instance is never equal to this class.
				if (co.getType() != getType()) {
					result = false;
				} else if (co.getColumnCount() != getColumnCount()) {
					result = false;
				} else if (co.hasIndex != hasIndex) {
					result = false;
				}
			}
		}
		return result;
	}
}
