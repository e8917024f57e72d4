/*
 * Small view helpers: load an image file into an ImageView, or show a message dialog with one
 * confirm button.
 */
package com.ixlevia.micropattern.moduleutil.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class ViewUtil {

	public static void showImage(ImageView view, File file) {
		// A file that cannot be decoded gives null, which clears the image.
		view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
	}

	public static void showMessage(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
