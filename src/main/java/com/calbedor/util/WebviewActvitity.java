/*
 * Shows the page named by EXTRA_URL in a WebView with JavaScript on, titled from EXTRA_TITLE, and
 * shares it through ShareSDKUtil. Links open in the same WebView. The loading view is shown from
 * each page start until that page finishes. Back walks the WebView history before it leaves the
 * activity. When EXTRA_ISNEED_LOAD_BLANK_ON_PAUSE is set, onPause swaps in a blank page and
 * onResume reloads the starting URL.
 */
package com.calbedor.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.view.TopBar;

/**
 * 显示一个网页，可分享
 */
public class WebviewActvitity extends TRSFragmentActivity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SHARETITLE = "sharetitle";
	/** 离开页面时是否加载空白页（停止网页中的音视频） */
	public static final String EXTRA_ISNEED_LOAD_BLANK_ON_PAUSE = "isneed_load_blank_on_pause";
	public static final String EXTRA_IMGURL = "imgurl";
	public static final String EXTRA_CONTENT = "content";

	private static final String BLANK = "about:blank";

	private WebView mWebView;
	private View mLoadingView;
	private String mUrl;
	private boolean mLoadBlankOnPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		mLoadBlankOnPause = getIntent().getBooleanExtra(EXTRA_ISNEED_LOAD_BLANK_ON_PAUSE, false);
		mLoadingView = findViewById(R.id.loading_view);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link here and returns true, so every link stays in this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadingView.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(mUrl);
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// A missing title becomes an empty string.
		topbar.setTitleText(title == null ? "" : title);
	}

	/**
	 * Shares mUrl, the URL the activity was opened with, rather than the page currently shown.
	 */
	public void onBtnShareClick(View view) {
		ShareSDKUtil.showShare(this, getIntent().getStringExtra(EXTRA_SHARETITLE), getIntent().getStringExtra(EXTRA_IMGURL),
				mUrl, getIntent().getStringExtra(EXTRA_CONTENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the blank page set by onPause triggers a reload, and the reload goes to mUrl.
		if (mLoadBlankOnPause && BLANK.equals(mWebView.getUrl())) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLoadBlankOnPause) {
			mWebView.loadUrl(BLANK);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the WebView has history; otherwise the activity handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
