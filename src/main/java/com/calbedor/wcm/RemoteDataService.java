/*
 * Fetches text and images over HttpURLConnection on com.calbedor.util.AsyncTask, and keeps each
 * URL's text in a cache file named by the MD5 of the URL. load reads the cache first, so it can
 * tell callers whether fresh data differs and can answer from the cache when the network fails.
 * Connection and read failures surface as IOException with the message NETWORK_ERROR, and HTTP
 * errors carry their status code.
 */
package com.calbedor.wcm;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calbedor.util.AsyncTask;
import com.calbedor.util.FileUtil;
import com.calbedor.wcm.callback.IDataAsynCallback;
import com.calbedor.wcm.callback.IImageAsynCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.endlessstudio.util.Util;

/**
 * 从服务器取 JSON 和图片，并按 URL 缓存在本地。网络操作在后台线程，回调在主线程。
 */
public class RemoteDataService {

	private static final int TIMEOUT = 15000;

	/** 连不上服务器时异常的消息，列表据此区分“载入失败”和“没有更多” */
	public static final String NETWORK_ERROR = "网络不给力";

	private final Context mContext;

	public RemoteDataService(Context context) {
		// Keeps the application context when there is one, so this service holds no Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 取服务器数据；网络不通时用上次缓存的数据应答
	 */
	public void loadJSON(String url, IDataAsynCallback callback) {
		load(url, callback, true);
	}

	/**
	 * 总是从服务器取数据
	 */
	public void alwaysLoadJSON(String url, IDataAsynCallback callback) {
		load(url, callback, false);
	}

	private void load(final String url, final IDataAsynCallback callback, final boolean cacheOnError) {
		new AsyncTask<Object, Object, Object[]>() {
			@Override
			protected Object[] doInBackground(Object... params) {
				String cached = readCache(url);
				try {
					String data = fetchString(url);
					writeCache(url, data);
					// changed is true whenever the text differs from the cache. That includes the
					// first load, when cached is null, because equals(null) returns false.
					return new Object[] {data, !data.equals(cached)};
				} catch (IOException e) {
					if (cacheOnError && cached != null) {
						// Falling back to the cache reports changed as false, so onDataChanged is
						// not fired. A null result below makes onPostExecute call onError with the
						// URL.
						return new Object[] {cached, false};
					}
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				if (result == null) {
					callback.onError(url);
					return;
				}
				boolean changed = (Boolean) result[1];
				if (changed) {
					callback.onDataChanged();
				}
				callback.onDataLoad((String) result[0], changed);
			}
		}.execute();
	}

	/**
	 * 本地缓存文件的路径
	 */
	public String getCacheFilePathFromURL(String url) {
		// The same URL always maps to the same file under cacheDir/wcm. This is how readCache,
		// writeCache and loadSplashImage share entries.
		return new File(getCacheDir(), md5(url)).getPath();
	}

	/**
	 * 取图片：本地文件存在时直接读，否则先下载到 localPath
	 */
	public void imageLoad(final String url, final String localPath, final IImageAsynCallback callback) {
		new AsyncTask<Object, Object, Drawable>() {
			@Override
			protected Drawable doInBackground(Object... params) {
				try {
					File file = new File(localPath);
					// The download happens only when no file exists at localPath, so an existing
					// file is never refreshed here.
					if (!file.isFile()) {
						FileUtil.writeFile(new ByteArrayInputStream(fetch(url)), file);
					}
					// createFromPath returns null for a file it cannot decode, which also ends in
					// onError.
					return Drawable.createFromPath(localPath);
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				if (drawable == null) {
					callback.onError(url);
				} else {
					callback.onImageLoad(drawable, url);
				}
			}
		}.execute();
	}

	/**
	 * 下载启动图，下次启动时显示
	 */
	public void loadSplashImage(final String url) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// The image is stored under the cache path for its URL, where
					// getCacheFilePathFromURL finds it later. Failures are only printed.
					FileUtil.writeFile(new ByteArrayInputStream(fetch(url)), new File(getCacheFilePathFromURL(url)));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Returns null both for a missing file and for one that cannot be read.
	 */
	String readCache(String url) {
		File file = new File(getCacheFilePathFromURL(url));
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return new String(readAll(in), "utf-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Write errors are printed and swallowed, so a failed cache write never fails the fetch.
	 */
	void writeCache(String url, String data) {
		try {
			FileUtil.writeFile(new ByteArrayInputStream(data.getBytes("utf-8")), new File(getCacheFilePathFromURL(url)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	String fetchString(String url) throws IOException {
		if (url.startsWith("raw://")) {
			// 应用自带的数据（如消息中心的栏目表 raw://messagecenter_type）
			return Util.getString(mContext, url, "utf-8");
		}
		return new String(fetch(url), "utf-8");
	}

	/**
	 * 取一个地址的内容。连接失败抛出消息为 NETWORK_ERROR 的异常；服务器答非 2xx 时抛出带状态码的异常
	 */
	static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code;
			try {
				code = conn.getResponseCode();
			} catch (IOException e) {
				// Any failure to get a status, such as a timeout or a refused connection, becomes
				// NETWORK_ERROR.
				throw new IOException(NETWORK_ERROR, e);
			}
			if (code < 200 || code >= 300) {
				// For example, a 503 gives "HTTP 503 " followed by the URL, so this error is
				// distinguishable from NETWORK_ERROR.
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} catch (IOException e) {
				throw new IOException(NETWORK_ERROR, e);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private File getCacheDir() {
		File dir = new File(mContext.getCacheDir(), "wcm");
		dir.mkdirs();
		return dir;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			// BigInteger drops leading zero bytes, so %032x pads the result back to the full 32
			// hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Without MD5, the name falls back to the string hash, which is still the same for the
			// same URL.
			return String.valueOf(s.hashCode());
		} catch (IOException e) {
			return String.valueOf(s.hashCode());
		}
	}
}
