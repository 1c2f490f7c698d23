/*
 * Builds comment form fields on top of the session's uid and token and posts them through the
 * userinfo HttpUtils.post. That call returns the reply body, or null on failure. WCMCommentOfPost
 * adds a subject field to the same set.
 */
package com.calbedor.tibetqs.utils;

import java.util.Map;

/**
 * 提交评论
 */
public class HttpUtils {

	public static String CommentOfPost(String url, String content, String ip, int authorid) {
		return com.calbedor.userinfo.HttpUtils.post(url, commentFields(content, ip, authorid));
	}

	/**
	 * 带文章标题的评论
	 */
	public static String WCMCommentOfPost(String url, String content, String ip, int authorid, String subject) {
		Map<String, String> fields = commentFields(content, ip, authorid);
		fields.put("subject", subject);
		return com.calbedor.userinfo.HttpUtils.post(url, fields);
	}

	private static Map<String, String> commentFields(String content, String ip, int authorid) {
		// sessionFields returns a new map on each call, so the keys added here never leak into
		// other requests.
		Map<String, String> fields = com.calbedor.userinfo.HttpUtils.sessionFields();
		fields.put("authorid", String.valueOf(authorid));
		fields.put("content", content);
		fields.put("ip", ip);
		return fields;
	}
}
