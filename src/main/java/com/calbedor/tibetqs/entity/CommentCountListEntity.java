/*
 * Holds comment totals by topic: each CommentCount pairs a topicid with its totalnum, and getDatas
 * exposes the list.
 */
package com.calbedor.tibetqs.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取评论数列表返回值范例
 *
 */
public class CommentCountListEntity implements Serializable {
	private String code;
	private ArrayList<CommentCount> datas = new ArrayList<CommentCountListEntity.CommentCount>();
	
	public class CommentCount {
		public String topicid;
		public int totalnum;
	}

	public ArrayList<CommentCount> getDatas() {
		return datas;
	}
}
