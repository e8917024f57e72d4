/*
 * Builds and opens a Umeng share board for one JSON content object, then turns the user's pick
 * into a share. customSharePlanel stores the object and a content-type code in fields, gets a
 * ShareAction from setupPlatform with platforms and extra buttons chosen by a share level, and
 * registers a board click callback. That callback reads the stored fields: extra buttons go to the
 * listeners set by the setOn...Click methods, SMS and other platforms are shared through the
 * ShareAction, and email goes out through an Android send intent. getShareTargetUrl turns the
 * stored code and object into the link each message carries, and CustomShareListener reports the
 * outcome with toasts.
 */
package com.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.umeng.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 友盟分享管理类
 * 
 */
public class UMShareHandler
{
	/**
	 * Fixed promotional sentence appended after the app name in every text built for content type
	 * 2.
	 */
	final private static String _shareText = "邀你参加四六级成绩PK，赢取丰厚奖品，RP拼起来！";
	private Activity _context;
	private ShareAction _shareAction;
	private UMShareListener _shareListener;
	/**
	 * Each listener is optional; the board callback skips a null one and always passes a null View
	 * to it.
	 */
	private View.OnClickListener _nClickFavoriteListener, _onClickFriendListener, _onClickReportListener;
	/**
	 * Set by each customSharePlanel call and read later by the board callback, sendEmail and
	 * getShareTargetUrl, so a second call replaces what an already open board would share.
	 */
	private JSONObject _shareObj;
	/**
	 * Content-type code: 2 selects the app-recommend texts, and getShareTargetUrl maps 0 to 9 to a
	 * link; other values give an empty base link.
	 */
	private int _sharePlace;


	public UMShareHandler(Activity context)
	{
		_context = context;
	}

	/** 关闭分享工具条 */
	public void closeShareAction()
	{
		// _shareAction is only set by customSharePlanel, so call this after that.
		_shareAction.close();
	}
	
	/** 设置‘收藏’点击回调方法 */
	public void setOnFavoriteClick(View.OnClickListener listener)
	{
		_nClickFavoriteListener = listener;
	}
	
	/** 设置‘应用内好友’点击回调方法 */
	public void setOnFriendClick(View.OnClickListener listener)
	{
		_onClickFriendListener = listener;
	}
	/** 设置‘举报’点击回调方法 */
	public void setOnReportClick(View.OnClickListener listener)
	{
		_onClickReportListener = listener;
	}

	/**
	 * 弹出分享工具条
	 * 
	 * @param shareObj
	 *            分享内容对象
	 * @param shareLevel
	 *            分享等级，1及以上-应用内好友，2及以上-收藏，3-举报，4-仅微信、朋友圈与QQ
	 * @param sharePlace
	 *            分享内容类型，2-应用推荐
	 */
	public void customSharePlanel(JSONObject shareObj, int shareLevel, int sharePlace)
	{
		// Stored before building the callback, because the click handler reads these fields rather
		// than the parameters.
		_shareObj = shareObj;
		_sharePlace = sharePlace;

		// A fresh listener for each opening, without a success callback in this overload.
		_shareListener = new CustomShareListener(_context);

		_shareAction = setupPlatform(shareLevel);
		_shareAction.setShareboardclickCallback(new ShareBoardlistener()
		{
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media)
			{
				// Nothing to share: the click is ignored.
				if (_shareObj == null)
					return;

				// A null media means one of the extra buttons added in setupPlatform, matched by
				// the keyword passed to addButton; an unmatched keyword does nothing.
				if (share_media == null)
				{
					if (snsPlatform.mKeyword.equals("umeng_sharebutton_inner_app_share"))
					{
						if (null != _onClickFriendListener)
							_onClickFriendListener.onClick(null);
					}
					else if (snsPlatform.mKeyword.equals("umeng_sharebutton_favorite"))
					{
						if (null != _nClickFavoriteListener)
							_nClickFavoriteListener.onClick(null);
					}
					else if (snsPlatform.mKeyword.equals("umeng_sharebutton_report"))
					{
						if (null != _onClickReportListener)
							_onClickReportListener.onClick(null);
					}
				}
				else
				{
					if (share_media == SHARE_MEDIA.SMS)
					{
						String smsContent;
						if (_sharePlace != 2)
						{
							// Example for type 1: name, a blank line, up to 202 characters from
							// getShareContent, then the target link on its own line.
							smsContent = _shareObj.optString("name") + "\n\n" + getShareContent(_shareObj, false) + "\n" + getShareTargetUrl();
						}
						else
						{
							// Type 2 ignores the object's text and sends app name, blank line, app
							// name plus the promo sentence, then the download link.
							smsContent = _context.getResources().getString(R.string.app_name) + "\n\n" + _context.getString(R.string.app_name) + _shareText
									+ "\n" + getShareTargetUrl();
						}
						_shareAction.withText(smsContent).setPlatform(share_media).setCallback(_shareListener).share();
					}
					else if(share_media == SHARE_MEDIA.EMAIL){
						// Email bypasses the ShareAction and the share listener, so no progress
						// dialog or result toast from CustomShareListener follows.
						sendEmail();
					}
					else
					{
						// Every other platform gets a web card whose link is the target URL; the
						// thumb falls back to the app icon when the object has no image.
						UMWeb shareWebUrl = new UMWeb(getShareTargetUrl());
						if (_sharePlace != 2)
						{
							shareWebUrl.setTitle(_shareObj.optString("name"));
							if (!Utils.isTextEmptyNull(_shareObj.optString("image")))
								shareWebUrl.setThumb(new UMImage(_context, _shareObj.optString("image")));
							else
								shareWebUrl.setThumb(new UMImage(_context, com.zc.hsxy.R.drawable.app_ico));
							shareWebUrl.setDescription(_shareObj.optString("content"));
						}
						else
						{
							String appName = _context.getResources().getString(R.string.app_name);
							shareWebUrl.setTitle(appName);
							shareWebUrl.setDescription(appName + _shareText);
							shareWebUrl.setThumb(new UMImage(_context, com.zc.hsxy.R.drawable.app_ico));

							// Only type 2 also sets plain text alongside the card.
							_shareAction.withText(appName + _shareText);
						}
						_shareAction.withMedia(shareWebUrl).setPlatform(share_media).setCallback(_shareListener).share();
					}
				}
			}
		});
		// Hides the title, indicator and cancel button and drops item backgrounds before the board
		// opens.
		final ShareBoardConfig config = new ShareBoardConfig();

		config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
		config.setTitleVisibility(false);
		config.setIndicatorVisibility(false);
		config.setCancelButtonVisibility(false);
		_shareAction.open(config);
	}

	/**
	 * 弹出分享工具条
	 * 
	 * @param shareObj
	 *            分享内容对象
	 * @param shareLevel
	 *            分享等级，1及以上-应用内好友，2及以上-收藏，3-举报，4-仅微信、朋友圈与QQ
	 * @param sharePlace
	 *            分享内容类型，2-应用推荐
	 * @param onShareSuccessCallback
	 *            分享成功的回调
	 */
	public void customSharePlanel(JSONObject shareObj, int shareLevel, int sharePlace, OnShareSuccessCallback onShareSuccessCallback)
	{
		_shareObj = shareObj;
		_sharePlace = sharePlace;

		// Same flow as the three-argument overload; only the listener differs, carrying the
		// callback fired on a counted success.
		_shareListener = new CustomShareListener(_context, onShareSuccessCallback);

		_shareAction = setupPlatform(shareLevel);
		_shareAction.setShareboardclickCallback(new ShareBoardlistener()
		{
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media)
			{
				if (_shareObj == null)
					return;

				if (share_media == null)
				{
					if (snsPlatform.mKeyword.equals("umeng_sharebutton_inner_app_share"))
					{
						if (null != _onClickFriendListener)
							_onClickFriendListener.onClick(null);
					}
					else if (snsPlatform.mKeyword.equals("umeng_sharebutton_favorite"))
					{
						if (null != _nClickFavoriteListener)
							_nClickFavoriteListener.onClick(null);
					}
					else if (snsPlatform.mKeyword.equals("umeng_sharebutton_report"))
					{
						if (null != _onClickReportListener)
							_onClickReportListener.onClick(null);
					}
				}
				else
				{
					if (share_media == SHARE_MEDIA.SMS)
					{
						String smsContent;
						if (_sharePlace != 2)
						{
							smsContent = _shareObj.optString("name") + "\n\n" + getShareContent(_shareObj, false) + "\n" + getShareTargetUrl();
						}
						else
						{
							smsContent = _context.getResources().getString(R.string.app_name) + "\n\n" + _context.getString(R.string.app_name) + _shareText
									+ "\n" + getShareTargetUrl();
						}
						_shareAction.withText(smsContent).setPlatform(share_media).setCallback(_shareListener).share();
					}
					else if (share_media == SHARE_MEDIA.EMAIL)
					{
						sendEmail();
					}
					else
					{
						UMWeb shareWebUrl = new UMWeb(getShareTargetUrl());
						if (_sharePlace != 2)
						{
							shareWebUrl.setTitle(_shareObj.optString("name"));
							if (!Utils.isTextEmptyNull(_shareObj.optString("image")))
								shareWebUrl.setThumb(new UMImage(_context, _shareObj.optString("image")));
							else
								shareWebUrl.setThumb(new UMImage(_context, com.zc.hsxy.R.drawable.app_ico));
							shareWebUrl.setDescription(_shareObj.optString("content"));
						}
						else
						{
							String appName = _context.getResources().getString(R.string.app_name);
							shareWebUrl.setTitle(appName);
							shareWebUrl.setDescription(appName + _shareText);
							shareWebUrl.setThumb(new UMImage(_context, com.zc.hsxy.R.drawable.app_ico));

							_shareAction.withText(appName + _shareText);
						}
						_shareAction.withMedia(shareWebUrl).setPlatform(share_media).setCallback(_shareListener).share();
					}
				}
			}
		});
		final ShareBoardConfig config = new ShareBoardConfig();

		config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
		config.setTitleVisibility(false);
		config.setIndicatorVisibility(false);
		config.setCancelButtonVisibility(false);
		_shareAction.open(config);
	}

	/** 设置友盟第三方分享平台 */
	private ShareAction setupPlatform(int shareLevel)
	{
		ShareAction shareAction;

		shareAction = new ShareAction(_context);

		shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		// Level 4 shows WeChat, Moments and QQ only and adds no extra buttons; any other level
		// shows WeChat, Moments, SMS and email.
		if (shareLevel == 4)
			shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
		else
		{
			shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);

			// Levels are cumulative: 1 adds friend, 2 adds friend and favorite, 3 adds all three;
			// 0 or below adds none, and 5 or above stops at two because report needs exactly 3.
			if (shareLevel >= 1)
				shareAction.addButton("应用内好友", "umeng_sharebutton_inner_app_share", "umeng_socialize_friend_on", "umeng_socialize_friend_on");

			if (shareLevel >= 2)
				shareAction.addButton("收藏", "umeng_sharebutton_favorite", "umeng_socialize_collection_on", "umeng_socialize_collection_on");

			if (shareLevel == 3)
				shareAction.addButton("举报", "umeng_sharebutton_report", "umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl");
		}

		return shareAction;
	}

	/**
	 * Shows a progress dialog while sharing and toasts the result. The Activity is held weakly so
	 * a pending share does not keep it alive; if it is gone, onStart shows no dialog.
	 */
	private static class CustomShareListener implements UMShareListener
	{
		private WeakReference<Activity> mActivity;
		private ProgressDialog dialog;
		private OnShareSuccessCallback mOnShareSuccessCallback;
		
		private CustomShareListener(Activity activity)
		{
			mActivity = new WeakReference<Activity>(activity);
		}
		
		private CustomShareListener(Activity activity, OnShareSuccessCallback onShareSuccessCallback)
		{
			mActivity = new WeakReference<Activity>(activity);
			mOnShareSuccessCallback = onShareSuccessCallback;
		}
		
		@Override
		public void onStart(SHARE_MEDIA platform)
		{
			if (null != mActivity.get())
			{
				dialog = new ProgressDialog(mActivity.get());

				SocializeUtils.safeShowDialog(dialog);
			}
		}

		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			SocializeUtils.safeCloseDialog(dialog);

			// WeChat favorites get their own message and never fire the success callback.
			if (platform.name().equals("WEIXIN_FAVORITE"))
			{
				Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// SMS, email and the other listed platforms get no toast and no success callback
				// here; only the remaining platforms count as a success.
				if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
						&& platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST
						&& platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE
						&& platform != SHARE_MEDIA.EVERNOTE)
				{
					Toast.makeText(mActivity.get(), platform + " 分享成功了", Toast.LENGTH_SHORT).show();
					if (null != mOnShareSuccessCallback)
						mOnShareSuccessCallback.onSuccessCallback();
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{
			SocializeUtils.safeCloseDialog(dialog);

			// Failure toast only for platforms outside the same list and only when an exception
			// was passed.
			if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
					&& platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST
					&& platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE
					&& t != null)
			{
				Toast.makeText(mActivity.get(), platform + " 分享失败了", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
			SocializeUtils.safeCloseDialog(dialog);

			// Cancel is reported for every platform, with no exclusion list.
			Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 获取需要分享的内容文本
	 * 
	 * @param jsonObject
	 *            分享内容资料
	 * @param simplify
	 *            是否需要精简
	 * @return 返回可用于分享的文本内容
	 */
	private String getShareContent(JSONObject jsonObject, boolean simplify)
	{
		// Takes the first key present in the order description, introduction, intro, content; a
		// present but empty key does not fall through to the next one but ends at the app name
		// below.
		String content = "";
		if (jsonObject.has("description"))
			content = jsonObject.optString("description");
		else if (jsonObject.has("introduction"))
			content = jsonObject.optString("introduction");
		else if (jsonObject.has("intro"))
			content = jsonObject.optString("intro");
		else if (jsonObject.has("content"))
			content = jsonObject.optString("content");

		if (TextUtils.isEmpty(content))
			content = _context.getResources().getString(R.string.app_name);

		// Example: 250 characters become the first 199 plus an ellipsis, 202 in total.
		if (content.length() > 200)
			content = content.substring(0, 199) + "...";

		// Simplified text is cut again: over 90 becomes the first 89 plus an ellipsis, 92 in
		// total.
		if (simplify)
		{
			if (content.length() > 90)
				content = content.substring(0, 89) + "...";
		}

		return content;
	}

	public void setShareToUserid(String userid)
	{
	}
	
	/** 发送邮件 */
	private void sendEmail()
	{
		String emailSubject, emailContent;
		
		// Non-recommend content needs the object; recommend content uses only the app name and the
		// promo sentence.
		if(_sharePlace != 2)
		{
			if(_shareObj == null)
				return;
			
			emailSubject = _shareObj.optString("name");
			// Falls back to introduction; optString gives an empty string if that key is missing
			// too.
			if (_shareObj.has("description"))
				emailContent = _shareObj.optString("description");
			else
				emailContent = _shareObj.optString("introduction");
		}
		else
		{
			emailSubject = _context.getResources().getString(R.string.app_name);
			emailContent = emailSubject + _shareText;
		}
		
		try
		{
			Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent + "\n" + getShareTargetUrl());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Any failure to start the chooser is shown as a toast with the exception message
			// instead of propagating.
			_context.startActivity(Intent.createChooser(intent, "请选择邮件发送内容"));
			
		}
		catch (Exception e)
		{
			Toast.makeText(_context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 根据分享的内容对象,生成应用待内请求分享数据地址
	 */
	private String getShareTargetUrl()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		int id = 0;
		String resUrl = "";

		// Example: type 1 with id 37 yields the share base plus resourceType=4&resourceId=37; a
		// missing id becomes 0 through optInt, and codes outside 0 to 9 leave the link empty.
		switch (_sharePlace)
		{
			case 0:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=9&resourceId=" + id;
				break;
			case 1:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=4&resourceId=" + id;
				break;
			case 2:
				// Types 2 and 5 link to the object's download address, or stay empty if it has
				// none.
				JSONObject properties = _shareObj;
				if(properties.has("android_download_url"))
					resUrl = properties.optString("android_download_url");
				break;
			case 3:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=18&resourceId=" + id;
				break;
			case 4:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=28&resourceId=" + id;
				break;
			case 5:
				JSONObject properties2 = _shareObj;
				if(properties2.has("android_download_url"))
					resUrl = properties2.optString("android_download_url");
				break;
			case 6:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=27&resourceId=" + id;
				break;
			case 7:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=15&resourceId=" + id;
				break;
			case 8:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=17&resourceId=" + id;
				break;
			case 9:
				id = _shareObj.optInt("id");
				resUrl = Configs.ShareTargetUrl + "resourceType=21&resourceId=" + id;
				break;
		}

		// The client code is added on every path, including an empty base link.
		params.put("XPS-ClientCode", Configs.ClientCode);

		String url = Utils.appendUrlParams(params, resUrl);

		return url;
	}
	
	/** 分享成功的回调接口 */
	public static interface OnShareSuccessCallback
	{
		/** 分享操作成功，调用此函数 */
		public void onSuccessCallback();
	}

	public void setUmengShareParams(String shareTxt, String resName, String resUrl)
	{
	}
}
