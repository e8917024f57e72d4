// Stand-in for the Umeng share action: open() shows a plain list dialog of the platforms and buttons the app added and hands
// the chosen one to the board listener; a share to an outside platform ends as cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction
{
	private Activity activity;
	private SHARE_MEDIA[] displayList = {};
	private List<SnsPlatform> buttons = new ArrayList<SnsPlatform>();
	private ShareBoardlistener boardListener;
	private Dialog board;
	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public ShareAction(Activity activity)
	{
		this.activity = activity;
	}

	public void setDisplayList(SHARE_MEDIA... list)
	{
		displayList = list;
	}

	public void addButton(String showWord, String keyword, String icon, String grayIcon)
	{
		// The icons are dropped, so the board shows only words, unlike Umeng's board, which shows
		// an icon for each entry.
		SnsPlatform button = new SnsPlatform();
		button.mShowWord = showWord;
		button.mKeyword = keyword;
		buttons.add(button);
	}

	public void setShareboardclickCallback(ShareBoardlistener listener)
	{
		boardListener = listener;
	}

	public void open(ShareBoardConfig config)
	{
		String[] words = new String[displayList.length + buttons.size()];
		for (int i = 0; i < words.length; i++)
			words[i] = i < displayList.length ? displayList[i].name() : buttons.get(i - displayList.length).mShowWord;
		board = new AlertDialog.Builder(activity).setItems(words, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which < displayList.length)
				{
					SnsPlatform entry = new SnsPlatform();
					entry.mKeyword = entry.mShowWord = displayList[which].name();
					boardListener.onclick(entry, displayList[which]);
				}
				else
					boardListener.onclick(buttons.get(which - displayList.length), null);
			}
		}).show();
	}

	public void close()
	{
		if (board != null)
			board.dismiss();
	}

	public ShareAction withText(String text)
	{
		// Text and media are ignored and nothing is attached, while Umeng adds them to the content
		// it shares.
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
		// No share runs, so only onCancel is ever called, never onStart, onResult or onError as
		// Umeng would.
		if (listener != null)
			listener.onCancel(platform);
	}
}
