/*
 * Decodes a local image in two passes. The first reads only the bounds, to pick a power-of-two
 * sample size; the second decodes at that size.
 */
package com.calbedor.tibetqs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 按目标大小缩小取样后解码本地图片，避免把大图整张读入内存；文件不是图片时返回 null
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 使宽高都不小于目标大小的最大的 2 的幂次取样率
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sampleSize;
		}
		// Doubles while one more halving still meets both targets. Example: a 4000x3000 image with
		// a 1000x700 target. At 2 it is 2000x1500; at 4 it is 1000x750; at 8 it would be 500 wide,
		// so the result is 4.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
