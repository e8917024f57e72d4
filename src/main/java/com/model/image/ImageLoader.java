/*
 * Singleton wrapper over universal-image-loader's ImageLoader. Every overload ends in the
 * library's loadImage or displayImage call, with options from ImageLoaderConfigs when the caller
 * gives none. The library must be initialized before the first load, because mLoader only fetches
 * its shared instance.
 */
package com.model.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载（universal-image-loader，由 PlatformApp 初始化）
 */
public class ImageLoader {

	private static final ImageLoader sInstance = new ImageLoader();
	/**
	 * Captured once, when the class loads. It is the library's own singleton, not a new loader.
	 */
	private final com.nostra13.universalimageloader.core.ImageLoader mLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static ImageLoader getInstance() {
		return sInstance;
	}

	/**
	 * 只下载到缓存
	 */
	public void displayImage(String url) {
		// The listener is null, so nothing is notified when loading ends. The image only lands in
		// the caches that the default options enable.
		mLoader.loadImage(url, ImageLoaderConfigs.displayImageOptions, null);
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, ImageLoaderConfigs.displayImageOptions);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		mLoader.displayImage(url, imageView, options);
	}

	/**
	 * 加载失败或地址为空时显示 defaultRes
	 */
	public void displayImage(String url, ImageView imageView, int defaultRes) {
		// Builds new options on each call from builder()'s defaults, using defaultRes for the
		// loading, empty-URL and failure states.
		displayImage(url, imageView, ImageLoaderConfigs.builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).build());
	}

	/**
	 * round 为 true 时按 radiusDp 圆角显示
	 */
	public void displayImage(String url, ImageView imageView, DisplayImageOptions options, boolean round, int radiusDp) {
		if (round) {
			// Converts dp to pixels. For example, 8 dp at density 2.0 gives 16 px, and the cast
			// drops any fraction.
			int radius = (int) (radiusDp * imageView.getResources().getDisplayMetrics().density);
			// cloneFrom copies the caller's options and replaces only the displayer, so the shared
			// preset objects are not modified.
			options = new DisplayImageOptions.Builder().cloneFrom(options).displayer(new RoundedBitmapDisplayer(radius)).build();
		}
		displayImage(url, imageView, options);
	}
}
