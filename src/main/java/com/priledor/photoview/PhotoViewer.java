/*
 * Shows a full-screen popup with a swipeable pager of images and the "current/total" page label;
 * the images come from whichever one of several sources the caller set. Setters (and
 * setmIsDeleteOp) must run before showPhotoViewer, because it inflates the views and builds the
 * adapter from those fields. notifyDataChange works only after that, since it uses the pager and
 * layout. mPageTag is the shared current-page index: the page-change listener updates it, and the
 * selection map, getPathId and the label all read it. A long press saves the shown image into the
 * user save directory, and dismissing the popup posts the selection map through EventManager.
 */
package com.priledor.photoview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.SaveImgDialog;
import com.priledor.photoalbum.Bimp;
import com.model.CacheHandler;
import com.model.EventManager;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns one popup at a time plus one reusable progress dialog; the pager adapter is an inner class,
 * so it reads the source fields directly.
 */
@SuppressLint("InflateParams")
public class PhotoViewer {
	/**
	 * Root of the popup, inflated anew by every showPhotoViewer call; listeners look up child
	 * views through it.
	 */
	private FrameLayout mPopupLayout;
	private PopupWindow mPopupWindow;
	private Context mContext;
	private PageGuide mPageGuide;
	private ViewPager mViewPager;
	private SamplePagerAdapter mSamplePagerAdapter;
	/**
	 * Zero-based index of the page on screen: set first by the constructor, then by
	 * onPageSelected.
	 */
	private int mPageTag;
	/**
	 * Page total shown after the slash in the label; it stays unchanged if no source is non-empty.
	 */
	private int mPageMax;
	/**
	 * Image sources: the first non-empty one in each method's check order decides what is shown.
	 */
	private JSONArray mPathArr;
	private String[] mNewfeedPicArr;
	private String mSinglePicUrl;
	private String mBase64Str;
	private ArrayList<Object> mMixtureObj;
	ArrayList<String> mLocalFilePathList;
	ArrayList<String> mOnLineImgList;
	/**
	 * Caller's map from page index to a flag that the tick view toggles in place; the lookups
	 * unbox the value, so every page index needs an entry.
	 */
	private HashMap<Integer, Boolean> mMap = null;
	/**
	 * Read both while inflating and while building each page, so it must be set before
	 * showPhotoViewer.
	 */
	private boolean mIsDeleteOp = false;
	
	/**
	 * Touch-down point of the latest GIF press, shared by all GIF pages for tap detection.
	 */
	float mWebTouchX = 0, mWebTouchY = 0;
	
	public void setmIsDeleteOp(boolean mIsDeleteOp) {
		this.mIsDeleteOp = mIsDeleteOp;
	}

	/**
	 * pageTag is the zero-based page to open on.
	 */
	public PhotoViewer(Context mContext, int pageTag) {
		super();
		this.mContext = mContext;
		this.mPageTag = pageTag;
	}

	/**
	 * The map is kept by reference, so toggles are seen by the caller and are also what onDismiss
	 * sends.
	 */
	public void setInvertSelectionMap(HashMap<Integer, Boolean> map) {
		mMap = map;
	}

	public void setNewfeedPicArr(String[] mNewfeedPicArr) {
		this.mNewfeedPicArr = mNewfeedPicArr;
	}

	public void setSinglePicUrl(String singlePicUrl) {
		mSinglePicUrl = singlePicUrl;
	}

	public void setBase64Url(String base64Str) {
		mBase64Str = base64Str;
	}

	public void setLocalFilePathList(ArrayList<String> localFilePathList) {
		mLocalFilePathList = localFilePathList;
	}

	public void setOnlineImgList(ArrayList<String> onLineImgList) {
		mOnLineImgList = onLineImgList;
	}

	public void setMixtureObj(ArrayList<Object> mixtureObj) {
		mMixtureObj = mixtureObj;
	}

	public void setPathArr(JSONArray pathArr) {
		this.mPathArr = pathArr;
	}

	/**
	 * Rebuilds the pager after the caller changed a source; an empty path array closes the popup
	 * instead.
	 */
	public void notifyDataChange(){
		if (mPathArr!=null&&mPathArr.length()==0) {
			dismiss();
		}else {
			// A throwaway adapter is created here only to read the new count.
			mPageMax=new SamplePagerAdapter().getCount();
			mViewPager.setAdapter(mSamplePagerAdapter = new SamplePagerAdapter());// 传递适配器进试图展示
			((TextView)mPopupLayout.findViewById(R.id.textview_pageguide)).setText((mPageTag==0||mPageTag==1?1:mPageTag)+"/"+mPageMax);
			// Setting a new adapter moves the pager back to its first page, so the remembered page
			// is selected again.
			mViewPager.setCurrentItem(mPageTag);
		}
	}

	/**
	 * Returns the "id" of the JSON item for the current page, or null when there is no array, when
	 * optJSONObject finds no object at that index, or when the item lacks "id".
	 */
	public String getPathId() {
		if (mPathArr != null && mPathArr.length() > 0&&mPathArr.optJSONObject(mPageTag)!=null&&mPathArr.optJSONObject(mPageTag).has("id")) {
			return mPathArr.optJSONObject(mPageTag).optString("id");
		}
		return null;
	}
	public Integer getCurrentPage(){
		return mPageTag;
	}

	/**
	 * Inflates the popup and works out mPageMax, using the same source order as getCount. It then
	 * wires the pager, the selection tick and the back button. The label reads mPageTag+1 over the
	 * total; for example, opening at index 2 of 5 items gives "3/5".
	 */
	private void initViewContainer(Context mContext) {
		mPopupLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.popupwin_photoviewer, null);
		// Delete mode reveals the nav bar and its two icons; the pages are shifted down to match
		// in instantiateItem.
		if(mIsDeleteOp){
			mPopupLayout.findViewById(R.id.navbar_base).setVisibility(View.VISIBLE);
			mPopupLayout.findViewById(R.id.ico_postedit).setVisibility(View.VISIBLE);
			mPopupLayout.findViewById(R.id.ico).setVisibility(View.VISIBLE);
		}
		mPageGuide = (PageGuide) mPopupLayout.findViewById(R.id.photoview_pageguide);
		mPageGuide.setRes(R.drawable.pageguid_p, R.drawable.pageguid_white);
		if (mPathArr != null && mPathArr.length() > 0) {
			mPageMax = mPathArr.length();
			mPageGuide.setParams(mPathArr.length(), Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		} else if (mSinglePicUrl != null && mSinglePicUrl.length() > 0) {
			mPageMax = 1;
			mPageGuide.setParams(1, Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		}
		else if (mBase64Str != null && mBase64Str.length() > 0) {
			mPageMax = 1;
			mPageGuide.setParams(1, Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		}
		else if (mLocalFilePathList != null && mLocalFilePathList.size() > 0) {
			mPageMax = mLocalFilePathList.size();
			mPageGuide.setParams(mLocalFilePathList.size(), Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		}
		else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
			mPageMax = mOnLineImgList.size();
			mPageGuide.setParams(mOnLineImgList.size(), Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		}

		else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
			mPageMax = mNewfeedPicArr.length;
			mPageGuide.setParams(mNewfeedPicArr.length, Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		}
		else if (mMixtureObj != null && mMixtureObj.size() > 0) {
			mPageMax = mMixtureObj.size();
			mPageGuide.setParams(mMixtureObj.size(), Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		}
		else if (Bimp.bmp != null && Bimp.bmp.size() > 0) {
			mPageMax = Bimp.bmp.size();
			mPageGuide.setParams(Bimp.bmp.size(), Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
		}
		// The dot guide is configured but hidden, so only the text label shows position.
		mPageGuide.setVisibility(View.GONE);
		((TextView) mPopupLayout.findViewById(R.id.textview_pageguide)).setText((mPageTag + 1) + "/" + mPageMax);// 页数显示
		//*****viewpager 初始化
		mViewPager = (ViewPager) mPopupLayout.findViewById(R.id.photoview_viewpager);
		mViewPager.setPageMargin(Utils.dipToPixels(mContext, 5));
		mViewPager.setAdapter(mSamplePagerAdapter = new SamplePagerAdapter());// 传递适配器进试图展示
		// Keeps mPageTag in step with swipes, so that saving, getPathId and the tick state follow
		// the visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			//当一个新的页面被选中时调用
			public void onPageSelected(int selectedPage) {
				mPageTag = selectedPage;
				((TextView) mPopupLayout.findViewById(R.id.textview_pageguide)).setText((mPageTag + 1) + "/" + mPageMax);// 页数显示
				// Redraws the tick for the newly selected page from its map entry.
				if (mMap != null && mMap.size() > 0) {
					if (mMap.get(mPageTag)) {
						mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_no);
					} else {
						mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_tick);
					}
				}
				
			}

			@Override
			//当页面滚动的时候被调用
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			//滚动状态改变时调用
			public void onPageScrollStateChanged(int state) {}
		});
		// *****设置view
		if (mMap != null && mMap.size() > 0) {
			mPopupLayout.findViewById(R.id.photoview_colorview).setVisibility(View.VISIBLE);
		} else {
			mPopupLayout.findViewById(R.id.photoview_colorview).setVisibility(View.GONE);
		}
		if (mMap != null && mMap.size() > 0) {
			if (mMap.get(mPageTag)) {
				mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_no);
			} else {
				mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_tick);
			}
		}
		// Flips the current page's flag in the caller's map and swaps the icon to match.
		mPopupLayout.findViewById(R.id.photoview_colorview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMap != null && mMap.size() != 0) {
					if (mMap.get(mPageTag)) {
						mMap.put(mPageTag, false);
						mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_tick);
					} else {
						mMap.put(mPageTag, true);
						mPopupLayout.findViewById(R.id.photoview_colorview).setBackgroundResource(R.drawable.list_option_no);
					}
				}

			}
		});
//*****设置为当前
		mViewPager.setCurrentItem(mPageTag);
		//**** 自定义布局
		FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) mPopupLayout.findViewById(R.id.navbar_base).getLayoutParams();
		layoutParams.topMargin=Utils.dipToPixels(mContext, 25);
		layoutParams.height=Utils.dipToPixels(mContext, 50);
		mPopupLayout.findViewById(R.id.navbar_base).setLayoutParams(layoutParams);
		mPopupLayout.findViewById(R.id.group_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Builds a fresh view tree on each call, then shows it full screen over parent with an opaque
	 * black background. It is focusable, so it takes key events such as back.
	 */
	public void showPhotoViewer(View parent) {
		initViewContainer(mContext);
		mPopupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.FadeShowAnimation);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));

		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		mPopupWindow.update();
		// On any close (back button, taps or dismiss), a non-empty selection map is posted as
		// message 3.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mMap != null && mMap.size() > 0) {
					EventManager.getInstance().sendMessage(3, mMap);
				}
			}
		});
	}

	/**
	 * Does nothing when the popup was never shown or is already closed.
	 */
	private void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	// ***自定义进度条
	ProgressDialog mProgressDialog;

	/**
	 * Cancels any dialog on screen and then shows the same single instance again, creating it only
	 * the first time.
	 */
	@SuppressWarnings("deprecation")
	public void showDialogCustom() {
		removeDialogCustom();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			// removeDialogCustom also goes through cancel(), so this listener runs for
			// programmatic removal too, not only for the back key.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {// 重写OnCancelListener
					onCancelMethod();
				}
			});
		}
		try {
			mProgressDialog.show();
			// Set after show() so the custom loading layout replaces the content the dialog builds
			// when first shown.
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook that runs whenever the progress dialog is cancelled, including by
	 * removeDialogCustom.
	 */
	public void onCancelMethod() {

	}

	// 保存bitmap
	@SuppressWarnings("deprecation")
	public boolean saveCroppedImage(Context context, Bitmap bmp) {
		File file = new File(CacheHandler.getUserSaveImageCacheDir(context), (new Date()).getTime() + ".jpg");
		FileOutputStream fOut = null;
		try {
			file.createNewFile();
			fOut = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			// 保存图片后发送广播通知更新数据库
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(uri);
			context.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(fOut);
		}
		return false;
	}

	// 将本地图片拷贝到用户保存图片目录下
	public boolean copySaveImgFile(Context context, File imagefFile) {
		try {
			if (!imagefFile.exists()) {
				return false;
			}
			File des = new File(CacheHandler.getUserSaveImageCacheDir(context), imagefFile.getName());
			if (des.exists()) {
				return true;
			}
			des.createNewFile();
			Utils.copyFile(imagefFile, des);
			// 保存图片后发送广播通知更新数据库
			Uri uri = Uri.fromFile(des);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(uri);
			context.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("====56777===="+e);
		}

		return false;
	}

	// 将网络图片保存到本地
	public boolean saveHttpImgUrl(Context context, String mSinglePicUrl2) {
		// 原始保存路径
		String imgLocPath = ImageLoaderConfigs.getImgLocPath(mSinglePicUrl2);
		File imgFile = new File(imgLocPath);
		// 目标保存路径
		try {
			File des = new File(CacheHandler.getUserSaveImageCacheDir(context) + "/" + imgFile.getName() + ".jpg");
			Utils.copyFile(imgFile, des);
			// 保存图片后发送广播通知更新数据库
			Uri uri = Uri.fromFile(des);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(uri);
			context.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 将base64位图片存保存为文件
	public boolean decoderBase64File(Context context, String imgStr) {
		byte[] buffer;
		FileOutputStream out = null;
		try {
			// Any decode or write error is printed and reported only as false. No media scan is
			// sent for this file.
			buffer = Base64.decode(imgStr,Base64.DEFAULT);
			out = new FileOutputStream(CacheHandler.getUserSaveImageCacheDir(context) + "/" + new Date().getTime() + ".jpg");
			out.write(buffer);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(out);
		}
		return false;
	}

	/**
	 * Used only on failure paths, because success paths have already closed their stream. A null
	 * is ignored, and close errors are only printed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one fresh view per page and removes it on destroy; the returned layout is the page
	 * key, so isViewFromObject compares identity.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		/**
		 * The first non-empty source in this order gives the count, and 0 means an empty pager.
		 */
		@Override
		public int getCount() {//判断图片的个数
			if (mPathArr != null && mPathArr.length() > 0) {
				return mPathArr.length();
			} else if (mSinglePicUrl!=null&&mSinglePicUrl.length() > 0) {
				return 1;
			} else if (mBase64Str!=null&&mBase64Str.length() > 0) {
				return 1;
			} else if (mLocalFilePathList != null && mLocalFilePathList.size() > 0) {//从本地
				return mLocalFilePathList.size();
			} else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
				return mOnLineImgList.size();
			} else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
				return mNewfeedPicArr.length;
			} else if (mMixtureObj != null && mMixtureObj.size() > 0) {
				return mMixtureObj.size();
			} else if (Bimp.bmp != null && Bimp.bmp.size() > 0) {
				return Bimp.bmp.size();
			} 
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Picks the source in its own order: path array, newsfeed, online list, mixture, local
		 * files, single URL, Bimp, base64. Position is used as an index into the chosen source.
		 */
		@Override
		public View instantiateItem(ViewGroup container, final int position) {//获取在某一位置的布局
			FrameLayout layout = (FrameLayout) ViewGroup.inflate(mContext, R.layout.photoview_cell, null);
			PhotoView photoView = (PhotoView) layout.findViewById(R.id.photoview);

			//根据类型不同，进行一些不同的处理
			if (mPathArr != null && mPathArr.length() > 0) {
				JSONObject object=mPathArr.optJSONObject(position);
				if (object!=null) {
					ImageLoader.getInstance().displayImage(object.optString("path"), photoView,ImageLoaderConfigs.displayImageOptionsBg);
				}
			}

			else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
				ImageLoader.getInstance().displayImage(mNewfeedPicArr[position], photoView,ImageLoaderConfigs.displayImageOptionsBg);
			}

			else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
				ImageLoader.getInstance().displayImage(mOnLineImgList.get(position), photoView,ImageLoaderConfigs.displayImageOptionsBg);
			}

			else if (mMixtureObj != null && mMixtureObj.size() > 0) {
				// A list element shows its first item as a bitmap. A string starting with "http"
				// goes through the loader, and any other string is parsed as a URI. Other element
				// types leave the page blank.
				if (mMixtureObj.get(position) instanceof ArrayList) {
					
					photoView.setImageBitmap((Bitmap) ((ArrayList) mMixtureObj.get(position)).get(0));
				} else if (mMixtureObj.get(position) instanceof String) {
					if (((String) mMixtureObj.get(position)).startsWith("http")) {
						ImageLoader.getInstance().displayImage((String) mMixtureObj.get(position), photoView,ImageLoaderConfigs.displayImageOptionsBg);
					} else {
						try {      
						photoView.setImageURI(Uri.parse((String) mMixtureObj.get(position)));
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
		
				}
			}else if (mLocalFilePathList != null && mLocalFilePathList.size() > 0) {
				// Paths ending in ".gif" play in the GIF view and return early, so this page gets
				// no PhotoView tap or long-press handling and no delete-mode margin.
				if (mLocalFilePathList.get(position).endsWith(".gif")) {
					layout.findViewById(R.id.group_gif).setVisibility(View.VISIBLE);
					CustomGifView gifView=(CustomGifView) layout.findViewById(R.id.group_gif).findViewById(R.id.gif);
					gifView.setRes(mLocalFilePathList.get(position));
					gifView.startGif();
					gifView.setLayoutParamsGif(mContext, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
					
					gifView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					layout.findViewById(R.id.group_gif).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					// Treats a press as a tap when the finger lifts within 5dp of where it went
					// down on both axes. For example, down at (100,200) and up at (103,198) closes
					// the popup. A longer drag returns false and is left to normal handling.
					gifView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View touchedView, MotionEvent event) {
							int action = event.getAction();
							if (action == MotionEvent.ACTION_DOWN) {
								mWebTouchX = event.getX();
								mWebTouchY = event.getY();
							} else if (action == MotionEvent.ACTION_UP) {
								float x = event.getX();
								float y = event.getY();
								if (Math.abs(mWebTouchX - x) < Utils.dipPx(mContext, 5) && Math.abs(mWebTouchY - y) < Utils.dipPx(mContext, 5)) {
									dismiss();
									return true;
								}
							}
							return false;
						}
					});
					container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					return layout;
				}else {
					layout.findViewById(R.id.group_gif).setVisibility(View.GONE);
					photoView.setImageURI(Uri.parse(mLocalFilePathList.get(position)));
				}
				
			}
			else if (mSinglePicUrl != null && mSinglePicUrl.length() > 0) {
				ImageLoader.getInstance().displayImage(mSinglePicUrl, photoView,ImageLoaderConfigs.displayImageOptionsBg);
			}else if (Bimp.bmp != null && Bimp.bmp.size()>0) {
				// Bimp.bmp is a static list shared with other code, indexed by page position.
				photoView.setImageBitmap(Bimp.bmp.get(position));
			}else if (mBase64Str!=null&&mBase64Str.length() > 0) {
				// This field may hold a URL, which is loaded with displayImageOptions rather than
				// the Bg options used elsewhere.
				if (mBase64Str.startsWith("http")) {
					ImageLoader.getInstance().displayImage(mBase64Str, photoView,ImageLoaderConfigs.displayImageOptions);
				}else {
					photoView.setImageBitmap(Utils.getBitMapByBase64(mBase64Str));
				}
			}
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// A single tap on the photo closes the viewer.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					dismiss();
				}
			});
			// In selection mode the long press is consumed and nothing else happens. Otherwise any
			// dialog item saves the page at the captured position. The save runs synchronously
			// between showing and removing the progress dialog, and a toast then reports the
			// result.
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (mPopupLayout!=null&&mPopupLayout.findViewById(R.id.photoview_colorview).getVisibility()==View.VISIBLE) {
						return true;
					}
					SaveImgDialog selectItemDialog = new SaveImgDialog(mContext);
					selectItemDialog.setItemSelectListener(new SaveImgDialog.OnItemSelectListener() {
						@Override
						public void onItemClick(int position2) {
							showDialogCustom();
							boolean result = false;
							if (mPathArr != null && mPathArr.length() > 0) {
								JSONObject object=mPathArr.optJSONObject(position);
								if (object!=null) {
									result = saveHttpImgUrl(mContext, object.optString("path"));
								}
							} else if (mNewfeedPicArr != null && mNewfeedPicArr.length > 0) {
								result = saveHttpImgUrl(mContext, mNewfeedPicArr[position]);
							} else if (mOnLineImgList != null && mOnLineImgList.size() > 0) {
								result = saveHttpImgUrl(mContext, mOnLineImgList.get(position));
							} else if (mMixtureObj != null && mMixtureObj.size() > 0) {
								if (mMixtureObj.get(position) instanceof ArrayList) {
									result = saveCroppedImage(mContext, (Bitmap) ((ArrayList) mMixtureObj.get(position)).get(0));
								} else if (mMixtureObj.get(position) instanceof String) {
									if (((String) mMixtureObj.get(position)).startsWith("http")) {
										result = saveHttpImgUrl(mContext, (String) mMixtureObj.get(position));
									} else {
										result = copySaveImgFile(mContext, new File((String) mMixtureObj.get(position)));
									}
								}
							} else if (mLocalFilePathList != null && mLocalFilePathList.size() > 0) {
								System.out.println("==3455=== "+mLocalFilePathList.get(position));
								String path = mLocalFilePathList.get(position);
								if (path.contains("file://///")) {
									path = path.replace("file:////", "");
								} else if (path.contains("file:///")) {
									path = path.replace("file://", "");
								} else if (path.contains("file:/")) {
									path = path.replace("file:", "");
								}
								result = copySaveImgFile(mContext, new File(path));
							} else if (mSinglePicUrl != null && mSinglePicUrl.length() > 0) {
								result = saveHttpImgUrl(mContext, mSinglePicUrl);
							}
							else if (mBase64Str!=null&&mBase64Str.length() > 0) {
								if (mBase64Str.startsWith("http")) {
									result=saveHttpImgUrl(mContext, mBase64Str);
								}else {
									result = decoderBase64File(mContext, mBase64Str);
								}
							}
							
							removeDialogCustom();
							Toast.makeText(mContext, result ? R.string.save_success : R.string.save_fail, Toast.LENGTH_SHORT).show();
						}
					});
					selectItemDialog.show();
					return true;
				};
			});
			
			//是否是操作删除
			if(mIsDeleteOp){
				FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)photoView.getLayoutParams();
				params.topMargin=Utils.dipToPixels(mContext, 50);
				photoView.setLayoutParams(params);
			}
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the layout returned by instantiateItem, so removing it detaches the
			// whole page.
			container.removeView((View) object);
		}
	}
}
