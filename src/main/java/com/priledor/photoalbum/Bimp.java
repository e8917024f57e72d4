/*
 * Static state shared across screens, plus decoding helpers. decode reads the file twice, first
 * only for its bounds to choose a power-of-two sample size and then for the pixels, and it can
 * rotate camera shots by their EXIF orientation. revitionImageSize also appends the JPEG base64 to
 * base64Arr; getBase64 returns the encoding without touching any list.
 */
package com.priledor.photoalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图的共享数据：drr 选中的图片路径，bmp 已读出的图，base64Arr 图的 JPEG base64，
 * max 已读出的张数，imgMaxSize 最多可选张数
 */
public class Bimp {

	public static int max = 0;
	public static int imgMaxSize = 9;
	public static List<String> drr = new ArrayList<>();
	public static List<Bitmap> bmp = new ArrayList<>();
	public static List<String> base64Arr = new ArrayList<>();

	/** 读出边长不超过 1000 的图（相机照片按 EXIF 转正），其 base64 加入 base64Arr */
	public static Bitmap revitionImageSize(String path, boolean isCamera) throws IOException {
		Bitmap bitmap = decode(path, isCamera);
		base64Arr.add(toBase64(bitmap));
		return bitmap;
	}

	public static String getBase64(String path) throws IOException {
		return toBase64(decode(path, false));
	}

	private static Bitmap decode(String path, boolean isCamera) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = new FileInputStream(path)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inSampleSize = 1;
		// Doubles until both sides fit: a 4000x3000 image tries 1, 2, then 4, and decodes at
		// 1000x750.
		while (options.outWidth / options.inSampleSize > 1000 || options.outHeight / options.inSampleSize > 1000) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try (InputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		// A failed decode returns null, which is reported as FileNotFoundException with the path.
		if (bitmap == null) throw new FileNotFoundException(path);
		if (isCamera) {
			// A missing tag reads as 0, which means no rotation.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		}
		return bitmap;
	}

	private static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		// NO_WRAP keeps the whole base64 string on one line.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}
}
