/*
 * The path is built once, when the class loads, under external storage.
 */
package com.ixlevia.micropattern.moduleutil.util;

import android.os.Environment;

/** 数据目录：抓拍图片与授权文件 */
public class PathConfig {
	public static final String DATA_DIR = Environment.getExternalStorageDirectory().getPath() + "/micropattern";
}
