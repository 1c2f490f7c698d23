/*
 * Hosts a WebView that loads the fragment's URL, injects a script from a raw resource after each
 * page finishes, and routes link taps: telephone links dial, links to other hosts open in a
 * separate web activity, and same-host links reload here with an agent=app query parameter. The
 * injected script can call back into the object registered as "weblistener", whose openImage
 * collects image URLs and opens a full-screen gallery activity carrying the article title and URL
 * from the fragment arguments. A loading view covers the page while progress is below 20 and is
 * hidden afterwards. WebView pause and resume follow the fragment lifecycle.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calbedor.app.ShowWebImageActivity;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.mobile.R;
import com.calbedor.util.CallUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.util.WebviewActvitity;
import com.calbedor.view.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import net.endlessstudio.util.Util;

public class PlazaWebFragment extends AbsUrlFragment {
	private WebView webView;
	private View mLoadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = View.inflate(getActivity(), R.layout.web_view_fragment, null);
		webView = (WebView) view.findViewById(R.id.web_view);
		mLoadingView = view.findViewById(R.id.loading_view);
		// The cache is cleared every time the view is created, so each open fetches the page
		// again.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Methods of JavascriptInterface that carry the annotation become callable from page
		// script as weblistener.openImage and so on; this works only because JavaScript is enabled
		// above.
		webView.addJavascriptInterface(new JavascriptInterface(getActivity()), "weblistener");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Injection is skipped when the fragment is detached (getActivity() is null) or
				// when the caller passed isshowimagegallery=false; the flag is true when absent.
				if (getActivity() != null && getArguments().getBoolean("isshowimagegallery", true)) {

					try {
						// The raw resource text is used as a format string with the WebView's
						// current pixel width as its argument, and the result is run as a
						// javascript: URL; a read failure is only logged, leaving the page without
						// the gallery hooks.
						String js = String.format(Util.getString(getActivity(), "raw://weblistener", "utf-8"), webView.getWidth());
						webView.loadUrl("javascript:" + js);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never follows a link by itself; tel: links
				// dial, and a host different from the fragment's own URL opens in
				// WebviewActvitity.
				if (url.startsWith("tel:")) {
					CallUtil.call(url.substring("tel:".length()), getActivity());
				} else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getUrl()).getHost())) {
					// 其他网站的页面在普通网页页面打开，不带 weblistener
					Intent intent = new Intent(getActivity(), WebviewActvitity.class);
					intent.putExtra(WebviewActvitity.EXTRA_URL, url);
					startActivity(intent);
				} else {
					if (!url.contains("?")) {
						url += "?agent=app";
					} else if (url.contains("?") && !url.contains("agent=app")) {
						url += "&agent=app";
					}
					view.loadUrl(url);
				}

				return true;
			}
		});
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.loadUrl(getUrl());
		webView.requestFocus();
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 20 percent the loading view covers the page; any higher value hides it, so
				// it reappears briefly each time a new page starts.
				if (newProgress < 20) {
					mLoadingView.setVisibility(View.VISIBLE);
				} else
					mLoadingView.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public View getVideoLoadingProgressView() {
				View Pview = super.getVideoLoadingProgressView();
				if (Pview != null) {
					Pview = super.getVideoLoadingProgressView();
				} else {
					Pview = new FrameLayout(getActivity());
					Pview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				return Pview;
			}

		});
		return view;
	}

	/**
	 * Lets the hosting page act on the WebView; null until onCreateView has run.
	 */
	public WebView getWebView() {
		return webView;
	}

	/**
	 * 标题栏由显示网页的详情页设置
	 */
	@Override
	protected void updateTopBar(TopBar topbar) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and onResume exist only from API 11, which is what the
		// greater-than-GINGERBREAD_MR1 check selects.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.onResume();
		}
	}

	/**
	 * Instances are exposed to page script, and their methods are invoked from the script injected
	 * in onPageFinished; context is the activity at the time the view was created.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void share(String title, String content, String url, String img) {
			if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(url)) {

			}
		}

		/**
		 * 展示大图的js注册方法 index/图片的索引 imgCount 文档传进来的图片总数
		 * */
		@android.webkit.JavascriptInterface
		public void openImage(String img, int index, int imgCount, String[] imgurls) {
			System.out.println("index:" + index + "  imgCount:" + imgCount + " ImageUrl:" + img);
			// If the tapped image is empty, ends in logo.png or contains appad, nothing opens at
			// all.
			if (StringUtil.isEmpty(img) || img.endsWith("logo.png") || img.contains("appad")) {
				return;
			}
			final ArrayList<String> imgUrls = new ArrayList<String>();
			// The same filter is applied to the whole list, so the gallery receives only the
			// remaining URLs in page order; index and imgCount are only printed, not used for
			// selection.
			for (int i = 0; i < imgurls.length; i++) {
				final String url = imgurls[i];
				System.out.println(" ImageUrl:" + url);
				if (!StringUtil.isEmpty(url) && !url.endsWith("logo.png") && !url.contains("appad")) {
					imgUrls.add(url);
				}
			}
			final String url = img;
			Handler mHandler = new Handler();
			// The activity start is posted through a Handler rather than run inline; the extras
			// carry the tapped URL, the filtered list, and the article title and URL read from
			// this fragment's arguments.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent();
					intent.putExtra("image", url);
					intent.putExtra("imageurls", imgUrls);
					intent.putExtra("articletitle", getArguments().getString("articletitle"));
					intent.putExtra("articleurl", getArguments().getString(EXTRA_URL));
					intent.setClass(context, ShowWebImageActivity.class);
					context.startActivity(intent);
				}
			});

		}

		@android.webkit.JavascriptInterface
		public void call(String number) {
			// Dials through the same helper as tel: links, using the fragment's current activity.
			CallUtil.call(number, getActivity());
		}
	}
}
