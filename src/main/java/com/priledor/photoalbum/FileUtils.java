/*
 * Writes bitmaps as quality-90 JPEGs named name + ".jpg" into a photoalbum_temp folder on external
 * storage; deleteDir empties that folder and then removes it.
 */
package com.priledor.photoalbum;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图时压缩图的暂存目录
 */
public class FileUtils {

	private static final File DIR = new File(Environment.getExternalStorageDirectory(), "photoalbum_temp");

	public static void saveBitmap(Bitmap bitmap, String name) {
		DIR.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".jpg"))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteDir() {
		File[] files = DIR.listFiles();
		if (files != null) {
			for (File file : files) file.delete();
		}
		// The files directly inside are deleted first because File.delete fails on a non-empty
		// directory.
		DIR.delete();
	}
}
