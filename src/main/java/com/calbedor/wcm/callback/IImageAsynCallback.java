/*
 * Result callbacks for RemoteDataService.imageLoad; both receive the image URL.
 */
package com.calbedor.wcm.callback;

import android.graphics.drawable.Drawable;

/**
 * 异步取图片的回调，在主线程调用
 */
public interface IImageAsynCallback {

	void onImageLoad(Drawable drawable, String sImageURL);

	void onError(String sImageURL);
}
