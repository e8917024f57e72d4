/*
 * Resolves and creates the app's cache and picture directories, measures cached data and empties
 * directories. The image and webimage directories sit under the app cache. User pictures go to
 * external pictures storage when available, else to internal files.
 */
package com.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存目录：根目录下放启动广告图，image 为图片缓存，webimage 为网页图片缓存
 */
public class CacheHandler {

	public static File getCacheDir(Context context) {
		return context.getCacheDir();
	}

	public static File getSaveAdverCacheDir(Context context) {
		return getCacheDir(context);
	}

	public static File getSaveImageCacheDir(Context context) {
		return dir(new File(getCacheDir(context), "image"));
	}

	public static File getSaveWebImageCacheDir(Context context) {
		return dir(new File(getCacheDir(context), "webimage"));
	}

	/**
	 * 用户保存的图片
	 */
	public static File getUserSaveImageCacheDir(Context context) {
		File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// internal files/pictures fallback.
		return dir(pictures != null ? pictures : new File(context.getFilesDir(), "pictures"));
	}

	/**
	 * 拍照图片的保存路径
	 */
	public static File getCameraImgPath(Context context) {
		// Only the path is built; the file is not created. The millisecond time keeps names apart.
		return new File(getUserSaveImageCacheDir(context), "camera_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Sums file sizes recursively. For example, a folder holding files of 1000 and 2000 bytes
	 * gives 3000.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles is null for a plain file, so its own length is used. A missing path gives
			// 0.
			return file.length();
		}
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	public static String getCacheSizeMb(long size) {
		// Divides by 1024 twice: 3145728 bytes gives "3.00MB".
		return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
	}

	/**
	 * 删除目录下的所有文件（保留目录本身）
	 */
	public static void deleteDirAndFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a non-empty directory.
				deleteDirAndFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	private static File dir(File dir) {
		// The mkdirs result is ignored; callers get the path even if creation failed.
		dir.mkdirs();
		return dir;
	}
}
