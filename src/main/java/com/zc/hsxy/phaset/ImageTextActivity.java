/*
 * Shows the images of one information item, fetched by the "id" intent extra, as a swipeable
 * gallery with an intro line, a comment bar and share and favorite actions. onCreate sets up the
 * pager and starts the load task. taskFinished routes each result by TaskType; for the load it
 * stores the "item" object in mDataObj and calls setData, which fills mImgList, refreshes the
 * adapter and wires the comment view. The pager adapter, page listener, tap handler, share actions
 * and comment sender all read mDataObj and mImgList. The comment count is kept current by local
 * increments and by a Handler registered with NewPhaseMessageManager, which onDestroy unregisters.
 */
package com.zc.hsxy.phaset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CommentSpecialView;
import com.priledor.SaveImgDialog;
import com.priledor.emoji.EmojiUtils;
import com.priledor.photoview.PhotoView;
import com.priledor.photoview.PhotoViewAttacher;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UMShareBuilder;
import com.model.UMShareHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.socialize.UMShareAPI;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.ContactListActivity;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets task results in taskFinished because it passes itself to DataLoader.startTaskForResult, and
 * gets share completion in onSuccessCallback because it is handed to UMShareBuilder as the
 * callback.
 */
public class ImageTextActivity extends BaseActivity implements
		UMShareHandler.OnShareSuccessCallback {

	/**
	 * Kept in a field so onDestroy can unregister the same instance that initViewPager registered.
	 */
	Handler mHandler;
	ViewPager mViewPager;
	/**
	 * The "images" array of mDataObj; each entry is read for "path" and "intro". It stays null
	 * until setData runs, and the adapter then reports zero pages.
	 */
	JSONArray mImgList;
	PageGuide mPageGuide;
	/**
	 * The "item" object from the information response; it is changed in place for "discussionNum"
	 * and "favoriteStatus" so later reads see local updates.
	 */
	JSONObject mDataObj;
	SamplePagerAdapter mSamplePagerAdapter;
	/**
	 * Assigned in setData only after the image list has a first entry, so it can still be null
	 * here; several callers check for that.
	 */
	private CommentSpecialView mCommentSpecialView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetext);

		// hide default navigation bar
		getNavibar().setVisibility(View.GONE);

		// set view pager, get data
		initViewPager();
		// The loading dialog stays up until taskFinished, which calls removeDialogCustom for every
		// result, including failures.
		showDialogCustom(1001);
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The same extra is reused later as the resourceId for comments and for the comment list.
		parameters.put("informationId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_InformationGetInformation, parameters,
				this);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager_photoview);
		// Gives a 5dp gap between pages, converted to pixels for the current screen density.
		mViewPager.setPageMargin(Utils.dipToPixels(this, 5));
		mSamplePagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mSamplePagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A page can be selected before the data arrives or when the list is empty; no tag
				// is set in those cases.
				if (mImgList == null || mImgList.length() == 0) {
					return;
				}
				JSONObject obj = mImgList.optJSONObject(position);
				if (obj == null) {
					return;
				}

				// Updates both the intro text and the compact page tag for the newly selected
				// page.
				ImageTextActivity.this.setPageIntroTag(position,
						obj.optString("intro"));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		// The no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread in onCreate, so handleMessage can touch views.
		NewPhaseMessageManager.getInstance().setHandlerListenner(
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Senders must pass an Object[]; a null or empty array is ignored whatever
						// the what code is.
						Object[] objs = (Object[]) msg.obj;
						if (objs == null || objs.length == 0) {
							return;
						}
						switch (msg.what) {
						// comment count refreshed
						case 2: {
							// The first element carries the new count as an Integer.
							int count = (Integer) objs[0];
							if (mDataObj != null) {
								try {
									mDataObj.put("discussionNum", count);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							setCommentNum();
							break;
						}
						}
					}
				});
	}

	/**
	 * Builds one page per mImgList entry. Views are inflated fresh in instantiateItem and removed
	 * in destroyItem. isViewFromObject compares identity because each page view is its own key.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 while nothing is loaded; setData calls notifyDataSetChanged so the pager
			// asks again once images exist.
			if (mImgList == null || mImgList.length() <= 0) {
				return 0;
			}
			return mImgList.length();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Inflated without a parent and then added to the container explicitly at full width
			// and height.
			FrameLayout view = (FrameLayout) ViewGroup.inflate(
					ImageTextActivity.this, R.layout.photoview_cell, null);

			// 初始化photoView
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
			// ImageLoader loads the image from the entry's "path" using displayImageOptionsBg.
			if (mImgList != null && mImgList.length() > 0) {
				JSONObject obj = mImgList.optJSONObject(position);
				if (obj != null)
					ImageLoader.getInstance().displayImage(
							obj.optString("path"), photoView,
							ImageLoaderConfigs.displayImageOptionsBg);
			}

			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					// A tap toggles between the full overlay (intro, and the bottom bar where
					// comments are allowed, as in setData) and the compact page tag; tv_pagetag
					// is visible exactly when the intro is hidden.
					if (findViewById(R.id.group_intro_bottom).getVisibility() == View.VISIBLE) {
						findViewById(R.id.group_intro_bottom).setVisibility(
								View.GONE);
						findViewById(R.id.group_bottom).setVisibility(
								View.GONE);
						findViewById(R.id.tv_pagetag).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.group_intro_bottom).setVisibility(
								View.VISIBLE);
						findViewById(R.id.group_bottom).setVisibility(
								mDataObj.optBoolean("allowComment", false) ? View.VISIBLE : View.GONE);
						findViewById(R.id.tv_pagetag).setVisibility(View.GONE);
					}
				}
			});

			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View longClickView) {
					// A long press opens the save dialog; whichever item is chosen, the same save
					// runs.
					SaveImgDialog dialog = new SaveImgDialog(
							ImageTextActivity.this);
					dialog.setItemSelectListener(new SaveImgDialog.OnItemSelectListener() {

						@Override
						public void onItemClick(int which) {
							// saveHttpImgUrl returns before removeDialogCustom, so the toast
							// reports that call's result.
							boolean isSucess = false;
							showDialogCustom(1001);
							if (mImgList != null && mImgList.length() > 0) {
								// position is captured from instantiateItem, so the saved image is
								// the one on the pressed page.
								JSONObject obj = mImgList.optJSONObject(position);
								if (obj != null){
									isSucess = saveHttpImgUrl(ImageTextActivity.this,obj.optString("path"));
								}
							}
							removeDialogCustom();
							Toast.makeText(
									ImageTextActivity.this,
									isSucess ? R.string.save_success
											: R.string.save_fail,
									Toast.LENGTH_SHORT).show();
						}
					});
					dialog.show();
					// Returning true consumes the long press so no further click handling follows.
					return true;
				}
			});

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the FrameLayout that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Applies mDataObj to the views in order: comment count, comment bar, images, page-0 intro,
	 * then comment-view wiring. If there is no first image it returns early, leaving
	 * mCommentSpecialView unset and the send and focus listeners unattached.
	 */
	private void setData() {
		if (mDataObj == null) {
			return;
		}

		// set comment count
		int count = mDataObj.optInt("discussionNum", 0);
		// A count of zero hides the label; for example, a discussionNum of 12 shows "12".
		if (count == 0) {
			findViewById(R.id.tv_comment_count).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_comment_count).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_comment_count)).setText(""
					+ (count));
		}

		// show or hide the comment bar
		if (!mDataObj.optBoolean("allowComment", false)) {
			findViewById(R.id.group_bottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.group_bottom).setVisibility(View.VISIBLE);
		}

		// mImgList is replaced before notifyDataSetChanged so that getCount sees the new length.
		mImgList = mDataObj.optJSONArray("images");
		if (mSamplePagerAdapter != null) {
			mSamplePagerAdapter.notifyDataSetChanged();
		}
		// For example, an empty "images" array gives null at index 0 and returns before the
		// comment setup.
		JSONObject obj = mImgList == null ? null : mImgList.optJSONObject(0);
		if (obj == null) {
			return;
		}
		setPageIntroTag(0, obj.optString("intro"));
		// The intro for page 0 is set directly above rather than through onPageSelected, which
		// reports page changes.
		mViewPager.setCurrentItem(0);

		// 初始化评论回复控件
		mCommentSpecialView = (CommentSpecialView) findViewById(R.id.view_comment_special);

		// This check differs from the one above. Here the entry and count groups hide only when
		// "allowComment" exists and is false, so a missing key shows them, while group_bottom
		// above hides for a missing key.
		if (mDataObj != null && mDataObj.has("allowComment")
				&& !mDataObj.optBoolean("allowComment")) {
			findViewById(R.id.group_comment_default).setVisibility(
					View.GONE);
			findViewById(R.id.group_comment_num).setVisibility(View.GONE);
		} else {
			findViewById(R.id.group_comment_default).setVisibility(
					View.VISIBLE);
			findViewById(R.id.group_comment_num).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCommentSpecialView != null)
					mCommentSpecialView.requestFouce();
			}
		});
		
		mCommentSpecialView.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSendClick(v);
			}
		});
	}

	/**
	 * Checks run in order: login, then connectivity, then length. Each failure returns before the
	 * loading dialog is shown, so no request is sent.
	 */
	public void onSendClick(View v) {
		// check login status
		if (!DataLoader.getInstance().isLogin()) {
			new AlertDialog.Builder(ImageTextActivity.this)
					.setCancelable(false)
					.setMessage(
							getResources().getString(R.string.login_notify))
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											ImageTextActivity.this,
											LoginActivity.class);
									ImageTextActivity.this.startActivity(intent);
									ImageTextActivity.this
											.overridePendingTransition(
													R.anim.push_bottom_in,
													R.anim.push_bottom_out);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							null).show();
			return;
		}

		// check internet status
		if (!Utils.isInternetAvaiable(ImageTextActivity.this)) {
			Toast.makeText(
					ImageTextActivity.this,
					getResources().getString(
							R.string.internet_avaiable_false),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// get edit content
		String editFoucString = mCommentSpecialView.getEditView().getText()
				.toString();

		// check content length
		if (editFoucString.length() > 300) {
			Toast.makeText(
					ImageTextActivity.this,
					getResources().getString(R.string.publish_content_up),
					Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		// send comment request
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The key "resouceType" defaults to 4 when the extra is absent; onNavBarClick and
		// onSuccessCallback read the same key.
		parameters.put("resourceType", getIntent().getIntExtra("resouceType",
				4));
		parameters.put("resourceId", getIntent().getStringExtra("id"));
		parameters.put("content", EmojiUtils.convertToUnicode(editFoucString));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_DiscussSendDiscussion, parameters, this);
	}

	/**
	 * Builds "current/total intro" with a 1-based page number. For example, page index 9 of 12
	 * gives "10/12 …"; the span runs from index 3 to 5 and covers only "12", the total, which is
	 * drawn at 10dp.
	 */
	private void setPageIntroTag(int current, String intro) {
		String currenStr = "" + (current + 1);
		String totalStr = "" + mImgList.length();
		SpannableStringBuilder sp = new SpannableStringBuilder(currenStr + "/"
				+ totalStr + " " + intro);
		// The arguments are no font family, style 0, a size in pixels, and no text or link colors,
		// so only the size changes.
		TextAppearanceSpan span = new TextAppearanceSpan(null, 0,
				Utils.dipToPixels(ImageTextActivity.this, 10), null, null);
		sp.setSpan(span, currenStr.length() + 1,
				currenStr.length() + totalStr.length() + 1,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.tv_intro)).setText(sp);
		((TextView) findViewById(R.id.tv_pagetag)).setText(currenStr + "/"
				+ totalStr);
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed fall through with no action.
	 */
	public void onNavBarClick(View v) {
		switch (v.getId()) {
		case R.id.group_left: {
			finish();
			break;
		}
		// Opens the comment list with the current count and the allowComment flag copied from
		// mDataObj.
		case R.id.group_comment_num: {
			if (mDataObj == null) {
				return;
			}
			Intent intent = new Intent(ImageTextActivity.this,
					CommentListActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("discussionNum",
					mDataObj.optInt("discussionNum", 0));
			intent.putExtra("resouceType", getIntent().getIntExtra(
					"resouceType", 4));
			intent.putExtra("allowComment",
					mDataObj.optBoolean("allowComment", false));
			startActivity(intent);
			break;
		}
		// The shared content is the item name plus the intro and path of the first image.
		case R.id.group_share: {
			if (mDataObj != null) {
				JSONObject shareObj = new JSONObject();
				try {
					shareObj.put("name", mDataObj.optString("name"));
					JSONObject shareImgObj = mImgList.optJSONObject(0);
					shareObj.put("description", shareImgObj.optString("intro"));
					shareObj.put("image", shareImgObj.optString("path"));
				} catch (Exception e) {
				}
				// this is passed as the share-success callback, which leads to onSuccessCallback.
				new UMShareBuilder(this).customSharePlatform(shareObj, 2,
						1, this).setOnFavoriteClick(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Login is judged here by a non-empty header user id rather than
								// by isLogin.
								String id = DataLoader.getInstance()
										.getHeaderUsetId();
								if (id == null || id.length() == 0) {
									Toast.makeText(ImageTextActivity.this,
											getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(ImageTextActivity.this,
											LoginActivity.class);
									ImageTextActivity.this.startActivity(intent);
									ImageTextActivity.this
									.overridePendingTransition(
											R.anim.push_bottom_in,
											R.anim.push_bottom_out);
									return;
								}
								// A favoriteStatus of "0" counts as already favorited; a
								// successful FavoriteApply stores "0", so a second tap shows
								// favorite_already.
								if (mDataObj.has("favoriteStatus")
										&& mDataObj.optString("favoriteStatus")
												.equalsIgnoreCase("0")) {
									Toast.makeText(
											ImageTextActivity.this,
											getResources().getString(
													R.string.favorite_already),
											Toast.LENGTH_SHORT).show();
									return;
								}
								showDialogCustom(1001);
								HashMap<String, Object> parameters = new HashMap<String, Object>();
								// resourceType is sent as a string here, while the comment and
								// share requests send it as an int.
								parameters.put(
										"resourceType",
										getIntent().getIntExtra(
												"resouceType",
												4) + "");
								parameters.put("resourceIds",
										mDataObj.optString("id"));
								// Matches the "0" that taskFinished stores on success.
								parameters.put("statuses", "0");
								DataLoader
										.getInstance()
										.startTaskForResult(
												TaskType.TaskOrMethod_FavoriteApply,
												parameters,
												ImageTextActivity.this);
							}
						}).setOnFriendClick(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						String id = DataLoader.getInstance()
								.getHeaderUsetId();
						if (id == null || id.length() == 0) {
							Toast.makeText(ImageTextActivity.this,
									getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ImageTextActivity.this,
									LoginActivity.class);
							ImageTextActivity.this.startActivity(intent);
							ImageTextActivity.this
							.overridePendingTransition(
									R.anim.push_bottom_in,
									R.anim.push_bottom_out);
							return;
						}
						// The contact list opens only when a user id is present.
						startActivity(new Intent(ImageTextActivity.this,
								ContactListActivity.class));
					}
				});
			}
			break;
		}
		}
	}

	/**
	 * Reports a completed share with operation 5 and the item's resource type and id through the
	 * share task.
	 */
	@Override
	public void onSuccessCallback() {
		// 增加后台分享统计
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("operation", 5);
		parameters.put("resourceType", getIntent().getIntExtra("resouceType",
				4));
		parameters.put("resourceId", mDataObj.optString("id"));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_UserShare, parameters, this);
	}

	// 保存网络图片资源
	public boolean saveHttpImgUrl(Context context, String url) {
		// Copies from the local path that ImageLoaderConfigs.getImgLocPath gives for the URL; this
		// method makes no network request.
		String cacheDir = ImageLoaderConfigs.getImgLocPath(url);
		File file = new File(cacheDir);
		try {
			// The saved name is the cached file's name plus ".jpg"; for example, a cache file
			// "abc" becomes "abc.jpg" in the user save directory.
			File saveFile = new File(
					CacheHandler.getUserSaveImageCacheDir(context) + "/"
							+ file.getName() + ".jpg");
			Utils.copyFile(file, saveFile);
			// The media-scanner broadcast asks the system to index the copy so it appears in
			// galleries.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(saveFile);
			intent.setData(uri);
			context.sendBroadcast(intent);
			// Any exception from the copy or the broadcast falls through to return false, which
			// leads to the save_fail toast.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The text is written here, and the label is shown only for a non-zero count, as in setData.
	 */
	private void setCommentNum() {
		try {
			((TextView) findViewById(R.id.tv_comment_count))
					.setText(mDataObj.optString("discussionNum"));
			findViewById(R.id.tv_comment_count).setVisibility(
					mDataObj.optInt("discussionNum", 0) == 0 ? View.GONE
							: View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onGlobalChange(boolean isOpen) {
		super.onGlobalChange(isOpen);

		// When isOpen is true, the comment view and view_nav_buffle are shown if hidden. When it
		// is false, they stay visible only while the emoji panel is showing.
		if (isOpen) {
			if (mCommentSpecialView != null) {
				if (mCommentSpecialView.getVisibility() != View.VISIBLE) {
					mCommentSpecialView.setVisibility(View.VISIBLE);
					findViewById(R.id.view_nav_buffle).setVisibility(
							View.VISIBLE);
				}
			}
		} else {
			if (mCommentSpecialView != null) {
				if (mCommentSpecialView.isEmojiShow()) {
					mCommentSpecialView.setVisibility(View.VISIBLE);
					findViewById(R.id.view_nav_buffle).setVisibility(
							View.VISIBLE);
				} else {
					mCommentSpecialView.setVisibility(View.GONE);
					findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so the manager no longer holds or posts to this finished
		// activity.
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
		// Releases the share API held for this activity.
		UMShareAPI.get(this).release();
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean isFinished) {
		super.taskFinished(type, obj, isFinished);
		// The dialog is removed before any checks, so error results do not leave it on screen.
		removeDialogCustom();
		// Null results stop here silently; Exception, Error and String results are shown as toast
		// messages before the type switch.
		if (obj == null) {
			return;
		}
		if (obj instanceof Exception) {
			Toast.makeText(this, ((Exception) obj).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (obj instanceof String) {
			Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		// A response without "item" keeps the previous mDataObj, and setData still runs.
		case TaskOrMethod_InformationGetInformation: {
			if (obj instanceof JSONObject) {
				JSONObject resObj = (JSONObject) obj;
				if (resObj.has("item")) {
					mDataObj = resObj.optJSONObject("item");
				}
			}
			setData();
			break;
		}
		case TaskOrMethod_FavoriteApply: {
			if (mDataObj != null) {
				try {
					mDataObj.put("favoriteStatus", "0");
				} catch (Exception e) {
				}
			}
			removeDialogCustom();
			Toast.makeText(
							this,
							getResources().getString(
									R.string.umeng_favorite_success),
							Toast.LENGTH_SHORT).show();
			break;
		}
		// On success the count goes up by one locally, for example from 4 to 5, and setCommentNum
		// redraws the label.
		case TaskOrMethod_DiscussSendDiscussion: {
			if (obj instanceof JSONObject) {
				JSONObject resObj = (JSONObject) obj;
				if (resObj.has("item")) {
					JSONObject item = resObj.optJSONObject("item");
					EmojiUtils.replaceEmoji(item);
					try {
						mDataObj.put("discussionNum", mDataObj
								.optInt("discussionNum", 0) + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setCommentNum();
				}
			}
			// The editor is reset even when the response has no "item".
			if (mCommentSpecialView != null)
				mCommentSpecialView.resetCustomEditview(this);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so share flows that open other activities can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
