/*
 * Wraps the shared Universal Image Loader with options fixed per instance: the given default image
 * for empty or failed addresses, plus caching in memory.
 */
package com.app.activity.base;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步显示网络图片；没有地址或取不到时显示默认图。
 */
public class ImageLoader2 {

	private final DisplayImageOptions options;

	public ImageLoader2(int defaultImage) {
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory(true).build();
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
