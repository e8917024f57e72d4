/*
 * Copies raw resources into directories and writes or deletes single files. Each method reports
 * failure as false instead of throwing.
 */
package com.ixlevia.micropattern.moduleutil.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** 把 raw 资源拷到应用 files 目录；资源不存在或失败时返回 false */
	public static boolean copyRawToFiles(Context context, String name, int rawId) {
		return copyRawToDir(context, rawId, context.getFilesDir().getPath(), name);
	}

	public static boolean copyRawToDir(Context context, int rawId, String dir, String name) {
		// 0 is what a failed resource-id lookup gives, so nothing is copied.
		if (rawId == 0)
			return false;
		try {
			// The result is ignored; if the directory cannot be made, opening the output file
			// throws and false is returned.
			new File(dir).mkdirs();
			InputStream in = context.getResources().openRawResource(rawId);
			try {
				// An existing file of the same name is overwritten.
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					byte[] buf = new byte[4096];
					int n;
					// Copies in 4096-byte chunks until read reports end of stream.
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean writeFile(String path, String content) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				// Replaces any existing content with the UTF-8 bytes of content.
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		// False when the file is missing or is a non-empty directory.
		return new File(path).delete();
	}
}
