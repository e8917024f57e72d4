/*
 * Sends Umeng analytics events whose names join a fixed prefix with a resource ID; getInstance
 * creates one shared instance on first use, and the constants below are the prefixes.
 */
package com.model;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengStatHandler
{
	public static UmengStatHandler mUmengStatHandler = null;
	
	public static final String Information_Id = "Information_";
	public static final String Information_Parent_Id = "Information_parent_";
	public static final String Information_Type_Id = "Information_type_";
	public static final String Service_Id = "Service_";
	public static final String CommonService_Id = "CommonService_";
	public static final String Community_Id = "Community_";
	public static final String BBS_Id = "BBS_";
	public static final String Vote_Id = "Vote_";
	public static final String Survey_Id = "Survey_";
	
	public static UmengStatHandler getInstance()
	{
		// Created on the first call; later calls return the same object.
		if(null == mUmengStatHandler)
			mUmengStatHandler = new UmengStatHandler();
		
		return mUmengStatHandler;
	}
	
	/**
	 * 统计分享资源的事件
	 * @param context	上下文对象
	 * @param eventId	事件ID前缀
	 * @param resourceId 资源ID，事件名为 eventId + resourceId， 如：Information_6
	 */
	public void statEventVisit(Context context, String eventId, String resourceId)
	{
		// No separator is inserted, so each prefix carries its own trailing underscore.
		MobclickAgent.onEvent(context, eventId + resourceId);
	}
}
