/*
 * Stand-in for ShareSDK's OnekeyShare (the share screen ShareSDK ships as source). There is no
 * share service here: show() opens a plain dialog telling what would be shared (title, text,
 * url, image). The settings that only steer the real service (SSO, notification, title url,
 * site, dialog mode) change nothing.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
	private String mTitle;
	private String mText;
	private String mUrl;
	private String mImageUrl;
	private String mImagePath;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setDialogMode() {
	}

	public void show(Context context) {
		String image = mImageUrl != null ? mImageUrl : mImagePath;
		StringBuilder message = new StringBuilder();
		message.append(mText == null ? "" : mText);
		if (mUrl != null) {
			message.append("\n\n").append(mUrl);
		}
		if (image != null) {
			message.append("\n\n图片：").append(image);
		}
		new AlertDialog.Builder(context)
				.setTitle("分享：" + (mTitle == null ? "" : mTitle))
				.setMessage(message)
				.setNegativeButton("关闭", null)
				.show();
	}
}
