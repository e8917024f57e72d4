/*
 * Reads a whole text file into a String, or returns null on any error.
 */
package com.ixlevia.micropattern.moduleutil.util;

import java.io.File;
import java.io.FileInputStream;

public class FileReadUtil {

	/** 读出整个文本文件（UTF-8）；文件不存在或读不了时为 null */
	public static String readFile(String path) {
		try {
			File file = new File(path);
			// Sized from File.length, which is 0 for a missing file; opening such a file then
			// throws and the result is null.
			byte[] buf = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int n = 0;
				// read may return fewer bytes than asked, so it loops. It stops early at end of
				// file if the file shrank, and decodes only the n bytes read.
				while (n < buf.length) {
					int r = in.read(buf, n, buf.length - n);
					if (r < 0)
						break;
					n += r;
				}
				return new String(buf, 0, n, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
