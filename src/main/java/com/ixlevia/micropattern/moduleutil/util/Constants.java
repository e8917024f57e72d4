/*
 * Names the licence copy directory, which is the same path as PathConfig.DATA_DIR.
 */
package com.ixlevia.micropattern.moduleutil.util;

public class Constants {
	/** 授权文件副本所在目录 */
	public static final String LICENSE_DIR = PathConfig.DATA_DIR;
}
