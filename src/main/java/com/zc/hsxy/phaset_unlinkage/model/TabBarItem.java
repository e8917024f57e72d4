/*
 * Plain data holder for a bottom channel tab: a channel type, a server title and a local title,
 * and icons given either as network URLs or as local drawable resource ids, each with a separate
 * highlighted form.
 */
package com.zc.hsxy.phaset_unlinkage.model;

/**
 * 底部频道项：类型、标题(本地/服务器)、图标(网络地址/本地资源)
 */
public class TabBarItem {

	/**
	 * Channel type codes run from 1 to 5; 0, the field's default, matches none of them.
	 */
	public static final int ChannelType_Homepage = 1;
	public static final int ChannelType_Hall = 2;
	public static final int ChannelType_Life = 3;
	public static final int ChannelType_Schoolmate = 4;
	public static final int ChannelType_PersonPage = 5;

	private int ChannelType;
	/**
	 * URL icons and resource ids are alternatives; which one applies is up to the code that
	 * renders the tab.
	 */
	private String icon_url;
	private String highlight_icon_url;
	/**
	 * The title supplied by the server, kept apart from the local title below.
	 */
	private String online_title;
	private String title;
	private int icon_resourcesId;
	private int highlight_icon_resourcesId;

	public int getChannelType() {
		return ChannelType;
	}

	public void setChannelType(int channelType) {
		ChannelType = channelType;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getHighlight_icon_url() {
		return highlight_icon_url;
	}

	public void setHighlight_icon_url(String highlight_icon_url) {
		this.highlight_icon_url = highlight_icon_url;
	}

	public String getOnline_title() {
		return online_title;
	}

	public void setOnline_title(String online_title) {
		this.online_title = online_title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon_resourcesId() {
		return icon_resourcesId;
	}

	public void setIcon_resourcesId(int icon_resourcesId) {
		this.icon_resourcesId = icon_resourcesId;
	}

	public int getHighlight_icon_resourcesId() {
		return highlight_icon_resourcesId;
	}

	public void setHighlight_icon_resourcesId(int highlight_icon_resourcesId) {
		this.highlight_icon_resourcesId = highlight_icon_resourcesId;
	}
}
