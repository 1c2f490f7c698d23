/*
 * Hosts a WebView on getUrl(). Same-host links load in place, tel: links dial through CallUtil,
 * and links to other hosts open in WebviewActvitity. Each page start broadcasts ACTION_URL_CHANGED
 * to this app's own package. Each finished page gets the raw weblistener script, formatted with
 * the WebView width, and that script's calls arrive in JavascriptInterface.openImage. openImage
 * filters the image list and opens ShowWebImageActivity on the main thread, while the WebView
 * follows the fragment's pause and resume.
 */
package com.calbedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbedor.app.ShowWebImageActivity;
import com.calbedor.mobile.R;
import com.calbedor.util.CallUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.util.WebviewActvitity;

import java.io.IOException;
import java.util.ArrayList;

import net.endlessstudio.util.Util;

/**
 * 显示参数 EXTRA_URL 所指网页的 Fragment；页面地址变化时发出广播 ACTION_URL_CHANGED（附带 EXTRA_CURRENT_URL），
 * 所在页面据此调整界面（如只在文章原始页面显示评论栏）。点按网页中的图片打开大图浏览（参数 "articletitle" 为其标题）。
 */
public class WebViewFragment extends AbsUrlFragment {
	public static final String ACTION_URL_CHANGED = "com.calbedor.mobileapp.action.urlchanged";
	public static final String EXTRA_CURRENT_URL = "current_url";

	private WebView webView;
	private View mLoadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_view_fragment, container, false);
		webView = (WebView) view.findViewById(R.id.web_view);
		mLoadingView = view.findViewById(R.id.loading_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The injected script calls the global name weblistener; the interface keeps the activity
		// as the context for starting the image viewer.
		webView.addJavascriptInterface(new JavascriptInterface(getActivity()), "weblistener");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every URL returns true below, so the WebView never navigates on its own;
				// same-host pages go through loadUrl, which still triggers onPageStarted. Hosts
				// are compared exactly, so a subdomain of getUrl()'s host counts as another site.
				if (url.startsWith("tel:")) {
					CallUtil.call(url.substring("tel:".length()), getActivity());
				} else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getUrl()).getHost())) {
					// 其他网站的页面在普通网页页面打开，不带 weblistener
					Intent intent = new Intent(getActivity(), WebviewActvitity.class);
					intent.putExtra(WebviewActvitity.EXTRA_URL, url);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				notifyUrlChanged(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (getActivity() != null) {
					// 给网页中的图片加上点按打开大图的处理
					try {
						// The script is a format string whose placeholder receives the WebView
						// width in pixels; it is injected after every finished page, including
						// pages reached in place.
						String js = String.format(Util.getString(getActivity(), "raw://weblistener", "utf-8"), webView.getWidth());
						webView.loadUrl("javascript:" + js);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading view shows only while progress is below 20 of 100: visible at 10,
				// gone from 20 on.
				mLoadingView.setVisibility(newProgress < 20 ? View.VISIBLE : View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.loadUrl(getUrl());
		return view;
	}

	/**
	 * 告诉所在页面当前网页的地址
	 */
	private void notifyUrlChanged(String url) {
		if (getActivity() != null) {
			Intent intent = new Intent(ACTION_URL_CHANGED);
			intent.putExtra(EXTRA_CURRENT_URL, url);
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(intent);
		}
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * 网页脚本调用的方法（脚本中的 window.weblistener）
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 打开大图浏览：img 为点按的图片，imgurls 为网页中的全部图片
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img, int index, int imgCount, String[] imgurls) {
			// An empty image, or one ending in logo.png or containing appad, is ignored entirely;
			// the same filter then builds the list passed on from imgurls.
			if (StringUtil.isEmpty(img) || img.endsWith("logo.png") || img.contains("appad")) {
				return;
			}
			final ArrayList<String> imgUrls = new ArrayList<String>();
			for (String url : imgurls) {
				if (!StringUtil.isEmpty(url) && !url.endsWith("logo.png") && !url.contains("appad")) {
					imgUrls.add(url);
				}
			}
			final String url = img;
			// JavaScript interface methods are called off the main thread, so starting the
			// activity is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, ShowWebImageActivity.class);
					intent.putExtra("image", url);
					intent.putExtra("imageurls", imgUrls);
					// This needs the fragment to have arguments; a missing articletitle gives a
					// null extra.
					intent.putExtra("articletitle", getArguments().getString("articletitle"));
					intent.putExtra("articleurl", getUrl());
					context.startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the fragment.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}
}
