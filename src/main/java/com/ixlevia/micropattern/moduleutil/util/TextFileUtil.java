/*
 * Delegates to FileReadUtil, so null means the file could not be read.
 */
package com.ixlevia.micropattern.moduleutil.util;

public class TextFileUtil {

	public static String read(String path) {
		return FileReadUtil.readFile(path);
	}
}
