/*
 * Single access point for image display: every call goes through the shared ImageLoader with one
 * lazily built option set that caches in memory and on disk. ImageLoader has to be initialised
 * with a configuration before these display calls.
 */
package com.app.main.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norravio.main.R;

/**
 * 图片加载：共用 ImageLoader 与一套显示选项（内存与磁盘缓存）。
 */
public class PhotosManager {

	private static PhotosManager instance;
	private DisplayImageOptions options;

	private PhotosManager() {
	}

	public static synchronized PhotosManager getInstance() {
		if (instance == null) {
			instance = new PhotosManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public DisplayImageOptions getOptions() {
		if (options == null) {
			// Built on first use and then reused; RGB_565 takes 2 bytes per pixel instead of the 4
			// that ARGB_8888 takes.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	public void displayImage(String uri, ImageView imageView) {
		getImageLoader().displayImage(uri, imageView, getOptions());
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		// A null options argument falls back to the shared set.
		getImageLoader().displayImage(uri, imageView, options == null ? getOptions() : options, listener);
	}
}
