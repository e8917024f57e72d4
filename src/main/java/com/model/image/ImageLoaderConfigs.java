/*
 * Prebuilt DisplayImageOptions presets, plus a disk-cache path lookup. builder() is the common
 * base and turns on memory caching, disk caching and EXIF orientation. bgBuilder() adds a light
 * gray placeholder for the loading, empty and failed states. Each preset then adds a circle
 * displayer or a fixed corner radius.
 */
package com.model.image;

import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * 图片显示参数：Bg 带灰色占位，Round 圆形（头像），RoundCenterN 圆角 N，Verifyimage 验证码不缓存
 */
public class ImageLoaderConfigs {

	public static final DisplayImageOptions displayImageOptions = builder().build();

	public static final DisplayImageOptions displayImageOptionsBg = bgBuilder().build();

	public static final DisplayImageOptions displayImageOptionsRound = builder().displayer(new CircleBitmapDisplayer()).build();

	public static final DisplayImageOptions displayImageOptionsPreRound = bgBuilder().displayer(new CircleBitmapDisplayer()).build();

	/**
	 * These radii go straight to RoundedBitmapDisplayer in pixels, unlike the dp-based rounding in
	 * ImageLoader.
	 */
	public static final DisplayImageOptions displayImageOptionsRoundServices = builder().displayer(new RoundedBitmapDisplayer(20)).build();

	public static final DisplayImageOptions displayImageOptionsRoundCenter10 = bgBuilder().displayer(new RoundedBitmapDisplayer(10)).build();

	public static final DisplayImageOptions displayImageOptionsRoundCenter5 = bgBuilder().displayer(new RoundedBitmapDisplayer(5)).build();

	/**
	 * Built from a bare Builder rather than builder(), so this preset caches in neither memory nor
	 * disk.
	 */
	public static final DisplayImageOptions displayImageOptionsRoundCenterVerifyimage5 = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(5)).build();

	/**
	 * Package-private so that ImageLoader can build per-call options from the same defaults.
	 */
	static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
	}

	private static DisplayImageOptions.Builder bgBuilder() {
		// One drawable instance is shared by all three placeholder states.
		ColorDrawable bg = new ColorDrawable(0xFFEEEEEE);
		return builder().showImageOnLoading(bg).showImageForEmptyUri(bg).showImageOnFail(bg);
	}

	/**
	 * 网络图片在磁盘缓存中的路径，未缓存时为 null
	 */
	public static String getImgLocPath(String url) {
		// Asks the library's configured disk cache for the file that holds url. This requires the
		// library to be initialized.
		File file = DiskCacheUtils.findInCache(url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
		return file == null ? null : file.getAbsolutePath();
	}
}
