/*
 * Sends form posts carrying the logged-in session. The named helpers build a field map. post(url,
 * Map) turns it into a UTF-8 url-encoded form, dropping null values. post(url, HttpEntity) copies
 * UserInfo's cookies into a fresh client, executes the request, and returns the body for 2xx
 * replies or null otherwise. Each call builds and closes its own client, so requests share nothing
 * except the stored cookies.
 */
package com.calbedor.userinfo;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 带登录会话（cookie）提交表单，返回服务器的应答；失败时返回 null
 */
public class HttpUtils {

	/**
	 * 修改密码
	 */
	public static String ChangepsdOfPost(String url, String oldPsd, String newPsd) {
		Map<String, String> fields = sessionFields();
		fields.put("oldpassword", oldPsd);
		fields.put("newpassword", newPsd);
		return post(url, fields);
	}

	/**
	 * 修改昵称
	 */
	public static String ChangenameOfPost(String url, String nick) {
		Map<String, String> fields = sessionFields();
		fields.put("nickname", nick);
		return post(url, fields);
	}

	/**
	 * 收藏：content 是所收藏内容的 JSON
	 */
	public static String CollectOfPost(String url, String content) {
		// No uid or token here: only content is sent, and the login travels in the cookies that
		// post adds.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("content", content);
		return post(url, fields);
	}

	/**
	 * 当前用户的 uid 和 token
	 */
	public static Map<String, String> sessionFields() {
		// LinkedHashMap keeps insertion order, so uid and token lead the form, ahead of the fields
		// callers add.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("uid", UserInfo.getUid());
		fields.put("token", UserInfo.getToken());
		return fields;
	}

	public static String post(String url, Map<String, String> fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// Null values are skipped: a null token sends no token field at all, not an empty one.
			if (e.getValue() != null) {
				params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return post(url, new UrlEncodedFormEntity(params, Consts.UTF_8));
	}

	/**
	 * 带登录会话提交任意内容（如发帖的 multipart 表单）
	 */
	public static String post(String url, HttpEntity entity) {
		// A fresh store per call. Cookies the server sets in the reply are never written back to
		// UserInfo.
		BasicCookieStore cookies = new BasicCookieStore();
		for (Cookie c : UserInfo.getCookie()) {
			cookies.addCookie(c);
		}
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().setDefaultCookieStore(cookies).build();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// The body is read before the status check. Integer division maps 200 to 299 to 2: a
			// 201 returns the body, a 404 returns null even when a body came back.
			String body = EntityUtils.toString(response.getEntity(), "utf-8");
			return response.getStatusLine().getStatusCode() / 100 == 2 ? body : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after both success and failure, so every client is closed.
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
