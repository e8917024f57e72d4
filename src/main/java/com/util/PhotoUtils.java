/*
 * Static helpers that start the camera or gallery picker and turn a returned Uri into a bitmap or
 * a file path. Camera intents tell the camera to write the photo to a given Uri and grant it read
 * and write access. The first takePicture picks a file through CacheHandler and starts the camera
 * with Configs.REQUESTCODE_CAMERA. It returns that file's path, which the caller must keep to find
 * the photo when the result arrives.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.model.Configs;
import com.model.CacheHandler;

import java.io.File;
import java.io.InputStream;

/**
 * 拍照、选相册图片和读取图片
 */
public class PhotoUtils {

	/**
	 * 拍照存到缓存目录（请求码 10011），返回照片路径
	 */
	public static String takePicture(Activity activity) {
		File file = CacheHandler.getCameraImgPath(activity);
		activity.startActivityForResult(captureIntent(Uri.fromFile(file)), Configs.REQUESTCODE_CAMERA);
		// The path is returned before the camera has written anything; the file holds the photo
		// only after a successful result.
		return file.getAbsolutePath();
	}

	public static void takePicture(Activity activity, Uri uri, int requestCode) {
		activity.startActivityForResult(captureIntent(uri), requestCode);
	}

	public static void takePicture(Fragment fragment, Uri uri, int requestCode) {
		fragment.startActivityForResult(captureIntent(uri), requestCode);
	}

	private static Intent captureIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The grants let the camera app write to a content Uri it does not own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	public static void openPic(Activity activity, int requestCode) {
		activity.startActivityForResult(pickIntent(), requestCode);
	}

	public static void openPic(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(pickIntent(), requestCode);
	}

	private static Intent pickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The picked image comes back as the data Uri of the result intent.
		intent.setType("image/*");
		return intent;
	}

	/**
	 * uri 无 scheme 时按文件路径读取
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		try {
			if (uri.getScheme() == null)
				return BitmapFactory.decodeFile(uri.getPath());
			// decodeStream gives null for data it cannot decode, and any exception, such as an
			// unopenable Uri, also makes this method return null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 图片的文件路径；查不到时返回 uri 原文
	 */
	public static String getPath(Context context, Uri uri) {
		// file: Uris already carry the filesystem path.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try {
			// Asks the provider for the MediaStore DATA column. An exception from a provider
			// without it is swallowed, and a null value is skipped; both fall through to the Uri
			// text.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
				return cursor.getString(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return uri.toString();
	}
}
