// Stand-in for the Umeng share action: no share board opens and a share ends as cancelled.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction
{
	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public ShareAction(Activity activity) {}

	public void setDisplayList(SHARE_MEDIA... list) {}

	public void addButton(String showWord, String keyword, String icon, String grayIcon) {}

	public void setShareboardclickCallback(ShareBoardlistener listener) {}

	public void open(ShareBoardConfig config) {}

	public void close() {}

	public ShareAction withText(String text)
	{
		return this;
	}

	public ShareAction withMedia(UMWeb web)
	{
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform)
	{
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener)
	{
		this.listener = listener;
		return this;
	}

	public void share()
	{
		if (listener != null)
			listener.onCancel(platform);
	}
}
