/*
 * Binds and unbinds this device's JPush alias, setting it to the value from
 * SharedPreferenceHandler.getXPSUserId under sequence 0 and deleting it under sequence 1, so each
 * result can be matched to its request.
 */
package com.obsalor;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.model.SharedPreferenceHandler;

/**
 * 
 * @业务类名: 极光推送服务
 */
public class JPushUtil {
	public static int SEQUENCE_SET_ALIAS = 0;//设置别名用
	public static int SEQUENCE_DELETE_ALIAS = 1;//删除别名用
	
	/**
	 * 注册设备，设置别名
	 * 
	 * @param context
	 */
	public static void setAlias(Context context) {
		// 设置别名
		JPushInterface.setAlias(context, SEQUENCE_SET_ALIAS, SharedPreferenceHandler.getXPSUserId(context));
	}
	
	/**
	 * 注销设备，删除别名
	 * 
	 * @param context
	 */
	public static void deleteAlias(Context context){
		// 删除别名
		JPushInterface.deleteAlias(context, SEQUENCE_DELETE_ALIAS);
	}
}
