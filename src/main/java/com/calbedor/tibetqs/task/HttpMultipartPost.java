/*
 * Uploads a post as a multipart form on a background task. The constructors reduce the media list
 * to file paths. doInBackground adds every non-null text field and each file as a "file" part,
 * measures the finished body, and posts it through HttpUtils wrapped in ProgressEntity, whose
 * stream counts written bytes and publishes a percentage. onProgressUpdate passes each percentage
 * and the total size to CallBack, and onPostExecute passes the response text to CallBackMsg;
 * either listener may be left unset.
 */
package com.calbedor.tibetqs.task;

import com.calbedor.tibetqs.entity.MediaEntity;
import com.calbedor.tibetqs.utils.XzqsConstants;
import com.calbedor.userinfo.HttpUtils;
import com.calbedor.util.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

/**
 * 发帖：以 multipart 表单上传文字字段和文件（图片或视频），上传时回报进度，结束后把服务器的应答交给 CallBackMsg（失败时为 null）。
 * type 为 XzqsConstants.TXT / IMAGE / VIDEO。
 */
public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {

	/** 上传进度 */
	public interface CallBack {
		/**
		 * @param percent 已上传的百分比
		 * @param total 上传的总字节数
		 */
		void update(Integer percent, Integer total);
	}

	/** 上传结果 */
	public interface CallBackMsg {
		/**
		 * @param response 服务器的应答，失败时为 null
		 */
		void msg(String response);
	}

	private final String mUrl;
	private final ArrayList<String> mPaths = new ArrayList<String>();
	private final String mCharset;
	private final int mType;
	/**
	 * Must not be null, since doInBackground walks its entries.
	 */
	private final Map<String, String> mFields;
	/**
	 * Written in the background before posting and read by onProgressUpdate; it is negative when
	 * the body's size is unknown.
	 */
	private long mTotalSize;
	private CallBack mCallBack;
	private CallBackMsg mCallBackMsg;

	public HttpMultipartPost(String url, ArrayList<MediaEntity> files, String charset, int type, Map<String, String> fields) {
		this(url, pathsOf(files), charset, type, fields);
	}

	public HttpMultipartPost(String url, String[] paths, String charset, int type, Map<String, String> fields) {
		mUrl = url;
		for (String path : paths) {
			mPaths.add(path);
		}
		mCharset = charset;
		mType = type;
		mFields = fields;
	}

	private static String[] pathsOf(ArrayList<MediaEntity> files) {
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = files.get(i).getPath();
		}
		return paths;
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	public void setCallBackMsg(CallBackMsg callBackMsg) {
		mCallBackMsg = callBackMsg;
	}

	@Override
	protected String doInBackground(HttpResponse... params) {
		// Throws if mCharset is not a charset name the platform knows.
		Charset charset = Charset.forName(mCharset);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(charset);
		ContentType text = ContentType.create("text/plain", charset);
		for (Map.Entry<String, String> field : mFields.entrySet()) {
			// Null values are left out of the form rather than sent.
			if (field.getValue() != null) {
				builder.addTextBody(field.getKey(), field.getValue(), text);
			}
		}
		for (String path : mPaths) {
			File file = new File(path);
			// The MIME type comes from the file name first; only an unknown extension falls back
			// on the post type.
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			if (mime == null) {
				mime = mType == XzqsConstants.VIDEO ? "video/mp4" : mType == XzqsConstants.IMAGE ? "image/jpeg"
						: "application/octet-stream";
			}
			// Every file goes under the same part name, "file".
			builder.addBinaryBody("file", file, ContentType.create(mime), file.getName());
		}
		HttpEntity entity = builder.build();
		mTotalSize = entity.getContentLength();
		return HttpUtils.post(mUrl, new ProgressEntity(entity, new ProgressListener() {
			@Override
			public void transferred(long size) {
				// The multiplication is done in long: 512,000 of 2,048,000 bytes gives 25, and
				// with no known size it reports 0.
				publishProgress(mTotalSize > 0 ? (int) (size * 100 / mTotalSize) : 0);
			}
		}));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mCallBack != null) {
			// The total is cut down to an int for the callback.
			mCallBack.update(values[0], (int) mTotalSize);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCallBackMsg != null) {
			mCallBackMsg.msg(result);
		}
	}

	/**
	 * 写出时统计已写的字节数并通知 ProgressListener
	 */
	private static class ProgressEntity extends HttpEntityWrapper {
		private final ProgressListener mListener;

		ProgressEntity(HttpEntity entity, ProgressListener listener) {
			super(entity);
			mListener = listener;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			// Wrapping the stream counts bytes as the wrapped entity writes them, without
			// buffering the body.
			super.writeTo(new FilterOutputStream(out) {
				private long mTransferred;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// Overriding the array form writes each chunk in one call instead of
					// FilterOutputStream's default byte-by-byte loop. The listener gets the
					// running total, not the chunk size.
					out.write(b, off, len);
					mTransferred += len;
					mListener.transferred(mTransferred);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					mTransferred++;
					mListener.transferred(mTransferred);
				}
			});
		}
	}
}
