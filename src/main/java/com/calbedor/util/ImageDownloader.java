/*
 * Builds Universal Image Loader display options from an OptionsType and hands a URL and an
 * ImageView to the shared ImageLoader. The Builder only remembers the type, which defaults to
 * DEFAULT_PIC. build captures the URL and the target, and nothing loads until start is called.
 */
package com.calbedor.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calbedor.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 把网络图片显示到 ImageView 上（Universal Image Loader）。用法：
 * new ImageDownloader.Builder().setOptionsType(OptionsType.DEFAULT_PIC).build(url, imageView).start();
 */
public class ImageDownloader {

	public enum OptionsType {
		/** 列表图片：加载中和失败时显示默认图，内存和磁盘都缓存 */
		DEFAULT_PIC,
		/** 大图：不显示默认图，只缓存在磁盘 */
		TOP_PIC,
		/** 验证码、头像：每次都重新取 */
		SEC_CODE_PIC
	}

	private final String mUrl;
	private final ImageView mTarget;
	private final OptionsType mType;

	private ImageDownloader(String url, ImageView target, OptionsType type) {
		mUrl = url;
		mTarget = target;
		mType = type;
	}

	public void start() {
		ImageLoader.getInstance().displayImage(mUrl, mTarget, createOptions(mType));
	}

	/**
	 * Every type decodes to RGB_565. TOP_PIC adds only disk caching and SEC_CODE_PIC adds nothing.
	 * The default branch, which DEFAULT_PIC reaches, adds the placeholder for loading, for an
	 * empty URL and for failure, plus memory and disk caching.
	 */
	private static DisplayImageOptions createOptions(OptionsType type) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565);
		// type must not be null, because a switch on a null enum throws NullPointerException.
		switch (type) {
		case TOP_PIC:
			builder.cacheOnDisk(true);
			break;
		case SEC_CODE_PIC:
			break;
		default:
			builder.showImageOnLoading(R.drawable.cqsw_default_pic)
					.showImageForEmptyUri(R.drawable.cqsw_default_pic)
					.showImageOnFail(R.drawable.cqsw_default_pic)
					.cacheInMemory(true)
					.cacheOnDisk(true);
			break;
		}
		return builder.build();
	}

	public static class Builder {
		private OptionsType mType = OptionsType.DEFAULT_PIC;

		public Builder setOptionsType(OptionsType type) {
			mType = type;
			return this;
		}

		public ImageDownloader build(String url, ImageView target) {
			return new ImageDownloader(url, target, mType);
		}
	}
}
