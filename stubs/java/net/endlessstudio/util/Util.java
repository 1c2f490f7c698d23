/*
 * Stand-in for the net.endlessstudio.util library's Util (a utility library no registry serves),
 * written for real with the members the app calls: reading a text from the app's raw resources or
 * the network, HTTP GET and url-encoded form POST with cookies, stripping HTML tags, and the
 * "last refreshed" time text. All HTTP honours the JVM proxy settings.
 */
package net.endlessstudio.util;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Util {
	private static final int TIMEOUT_MS = 15000;

	/** The body and the cookies the server set of one HTTP exchange. */
	public static class HttpResult {
		public List<Cookie> cookie;
		private final byte[] mBody;

		HttpResult(byte[] body, List<Cookie> cookie) {
			mBody = body;
			this.cookie = cookie;
		}

		public String getResponseString(String charset) throws UnsupportedEncodingException {
			return new String(mBody, charset);
		}
	}

	/**
	 * The text at uri: "raw://name" and "file://android_raw/name" name a raw resource of the app,
	 * http:// and https:// URLs are fetched.
	 */
	public static String getString(Context context, String uri, String charset) throws IOException {
		String rawName = null;
		if (uri.startsWith("raw://")) {
			rawName = uri.substring("raw://".length());
		} else if (uri.startsWith("file://android_raw/")) {
			rawName = uri.substring("file://android_raw/".length());
		}
		if (rawName != null) {
			int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
			if (id == 0) {
				throw new FileNotFoundException("no raw resource " + rawName);
			}
			return new String(readAll(context.getResources().openRawResource(id)), charset);
		}
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				int code = connection.getResponseCode();
				if (code >= 400) {
					throw new IOException("HTTP " + code + " for " + uri);
				}
				return new String(readAll(connection.getInputStream()), charset);
			} finally {
				connection.disconnect();
			}
		}
		throw new IOException("unsupported uri " + uri);
	}

	/** GET url, sending cookies (may be null). */
	public static HttpResult doGet(String url, List<Cookie> cookies) throws IOException {
		return execute(new HttpGet(url), cookies);
	}

	/** POST the fields url-encoded (UTF-8) to url. */
	public static HttpResult doUrlEncodedFormPost(String url, HashMap<String, String> fields) throws IOException {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			pairs.add(new BasicNameValuePair(field.getKey(), field.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post, null);
	}

	private static HttpResult execute(HttpUriRequest request, List<Cookie> cookies) throws IOException {
		BasicCookieStore store = new BasicCookieStore();
		if (cookies != null) {
			for (Cookie c : cookies) {
				store.addCookie(c);
			}
		}
		HttpClientContext httpContext = HttpClientContext.create();
		httpContext.setCookieStore(store);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
				.setSocketTimeout(TIMEOUT_MS).build();
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setDefaultRequestConfig(config).build();
		try {
			HttpResponse response = client.execute(request, httpContext);
			int code = response.getStatusLine().getStatusCode();
			byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + request.getURI());
			}
			// The store now holds the cookies sent plus those the server set (a cookie the server
			// replaced is a new object): keep only the latter.
			List<Cookie> received = new ArrayList<Cookie>();
			for (Cookie c : store.getCookies()) {
				if (cookies == null || !containsSame(cookies, c)) {
					received.add(c);
				}
			}
			return new HttpResult(body, received);
		} finally {
			client.close();
		}
	}

	private static boolean containsSame(List<Cookie> cookies, Cookie cookie) {
		for (Cookie c : cookies) {
			if (c == cookie) {
				return true;
			}
		}
		return false;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The text without HTML tags, &amp;nbsp; as a space; null stays null. */
	public static String removeHtmlTag(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
	}

	/**
	 * A short text for when something was last refreshed, millis being its time: "从未" for 0,
	 * "刚刚" within a minute, "N分钟前" within an hour, "今天 HH:mm" today, "MM-dd HH:mm" this year,
	 * "yyyy-MM-dd HH:mm" before.
	 */
	public static String getRefreshDisplayTime(long millis) {
		if (millis == 0) {
			return "从未";
		}
		long now = System.currentTimeMillis();
		long minutes = (now - millis) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Date date = new Date(millis);
		if (then.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		}
		if (then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("'今天' HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
