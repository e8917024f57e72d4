/*
 * Holds custom permission names as string constants in a nested permission class, laid out like
 * Android's Manifest.permission, so code can refer to them by field.
 */
package com.zc.hsxy;

public final class Manifest
{
	public static final class permission
	{
		public static final String PUSH_WRITE_PROVIDER = "com.zc.dgcsxy.permission.PUSH_WRITE_PROVIDER";
		public static final String MIPUSH_RECEIVE = "com.zc.dgcsxy.permission.MIPUSH_RECEIVE";
		public static final String PROCESS_PUSH_MSG = "com.zc.dgcsxy.permission.PROCESS_PUSH_MSG";
		public static final String C2D_MESSAGE = "com.zc.dgcsxy.permission.C2D_MESSAGE";
		public static final String JPUSH_MESSAGE = "com.zc.dgcsxy.permission.JPUSH_MESSAGE";
		public static final String PUSH_PROVIDER = "com.zc.dgcsxy.permission.PUSH_PROVIDER";
		public static final String MESSAGE = "com.zc.dgcsxy.push.permission.MESSAGE";
	}
}
