/*
 * Shows a home page made of a banner carousel header above a list of items, both filled from one
 * paged request whose result arrives in taskFinished. OnRefreshListener asks for page 1, and
 * OnReMoreListener asks for the next page and sets mIsReadMore so the reply is appended rather
 * than replacing mDataList. taskFinished stores the banner and item arrays in fields, and
 * updataPageData then tells both adapters to redraw from them. Each list row picks one of three
 * layouts from the item's styleCode, and clicks on a banner or a row pass the item's JSON to
 * DataLoader.openResource.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校友门户：首页
 */

public class FragmentSchoolmateHomepage extends PageListViewPullFragment {

	/**
	 * Carousel in the header; its adapter reports a huge count so it can scroll without end.
	 */
	AutoGallery mGallery;
	ContentAdapter mGalleryAdapter;
	PageGuide mPageGuide;
	
	/**
	 * Banner entries from the last successful reply; null until then, and both gallery callbacks
	 * return early while it is null or empty.
	 */
	JSONArray mBannerList;
	/**
	 * Item rows shown in the list, replaced on a refresh and extended on a load-more.
	 */
	JSONArray mDataList;
	
	/**
	 * Header that holds the gallery and page guide; taskFinished hides it when the reply has no
	 * banners.
	 */
	ViewGroup mHeaderView;
	
	/**
	 * Page sent with each request, starting at 1; taskFinished steps it back when a load-more
	 * fails.
	 */
	int mPageNo = 1;
	
	/**
	 * When set before onCreate runs, the fragment starts its own first refresh instead of waiting
	 * for setColumn.
	 */
	boolean mIsUnlinkage = false;
	
	@Override
	protected void eventHandle(EventMessage event) {
		// Event type 2 reloads page 1 and flags a redraw for the next onResume, so the list is
		// current when the user comes back.
		if (event.getType() == 2) {
			OnRefreshListener();
			updataForce = true;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before redrawing so that each event causes only one extra redraw.
		if(updataForce){
			updataForce = false;
			updataPageData();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load-more stays off until a reply holds enough items to suggest another page exists.
		mListView.setRemoreable(false);
		mMainLayout.findViewById(R.id.view_icon_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewPhaseMessageManager.getInstance().sendMessage(4, true);
			}
		});
		
		
		// The refresh is posted with a short delay rather than started at once, and the null check
		// covers the list going away before the delay ends.
		if(mIsUnlinkage){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null) {
						mListView.startRefresh();
					}
				}
			}, 100);
		}
	}
	
	/**
	 * Has effect only if called before onCreate, because that is the only place the flag is read.
	 */
	public void setIsUnlinkage(boolean isUnlinkage) {
		mIsUnlinkage = isUnlinkage;
	}
	
	/**
	 * The argument is not read; the call only decides whether to reload. It returns at once when
	 * data is already loaded and no refresh was asked for, and otherwise clears the request flag
	 * and starts a refresh 300 ms later.
	 */
	public void setColumn(JSONObject object){
		if(!mIsNeedRefresh && mDataObj != null){
			return;
		}
		mIsNeedRefresh = false;
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListView != null) {
					mListView.startRefresh();
				}
			}
		}, 300);
	}
	
	@Override
	public void getHeaderView() {
		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.headerview_newphase_headline, null);
		mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
		mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);
		mGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
		mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				
				// A count of zero keeps the gallery empty until banners arrive, which also
				// protects the modulo in getView from dividing by zero.
				if (mBannerList == null || mBannerList.length() == 0)
					return 0;
				
				// Integer.MAX_VALUE lets the user keep scrolling in either direction; getView maps
				// each position back onto the real banners.
				return Integer.MAX_VALUE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
					convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.realUnlinkageBannerHeight(mActivity)));
				}
				// With 3 banners, position 7 becomes 7 % 3 = 1, the second banner.
				if(position >= mBannerList.length()){
					position = position % mBannerList.length();
				}

				JSONObject o = mBannerList.optJSONObject(position);
				if (o != null) {
					ImageLoader.getInstance().displayImage(o.optString("image"), (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				}
				return convertView;
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Positions are mapped back with the same modulo so the page guide marks the real
				// banner index.
				if (mBannerList == null || mBannerList.length() == 0)
					return;
				
				if(position >= mBannerList.length()){
					position = position % mBannerList.length();
				}
				if (mPageGuide != null) {
					mPageGuide.setSelect(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks use the same wrap-around mapping, so the opened banner matches the one
				// shown.
				if (mBannerList == null || mBannerList.length() == 0)
					return;
				if(position >= mBannerList.length()){
					position = position % mBannerList.length();
				}
				JSONObject o = mBannerList.optJSONObject(position);
				if (o != null) {
					// ownerResource falls back to 0 when missing, and the whole banner object is
					// passed on as well.
					DataLoader.getInstance().openResource(mActivity, o.optInt("ownerResource", 0), o);
				}
			}
		});
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void getAdapter() {

		mListAdapter = new ContentAdapter() {
			
			@Override
			public int getViewTypeCount() {
				// Must stay 3, one type for each row layout that getView inflates.
				return 3;
			}
			
			@Override
			public int getItemViewType(int position) {
				// styleCode 1, 2 and 3 map to view types 0, 1 and 2, and an item with no styleCode
				// uses the plain layout (type 0); styleCode must stay from 1 to 3 to fit
				// getViewTypeCount.
				if(mDataList != null && mDataList.length() > 0){
					JSONObject o = mDataList.optJSONObject(position);
					if(!o.has("styleCode")){
						return 0;
					}
					return o.optInt("styleCode", 0)-1;
				}
				return 0;
			}
			
			@Override
			public int getCount() {
				if(mDataList != null && mDataList.length() > 0){
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// The view type picks both the layout to inflate and the holder class to read back
				// from a reused row, so a reused row always has the holder class that matches its
				// type.
				int type = getItemViewType(position);
				
				JSONObject o = mDataList.optJSONObject(position);
				
				// Only the holder that matches this row's type is set; the other two stay null,
				// and each block below checks for null before touching views.
				ViewHolderNormal holderNormal = null;
				ViewHolderImg1 holderImg1 = null;
				ViewHolderImg3 holderImg3 = null;
				
				if (o != null) {
					if (convertView == null) {
						if(type == 0){//styleCode=1
							convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_information_normal, null);
							// Fixed row heights of 90, 200 and 170 dp for the three layouts,
							// converted to pixels.
							convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 90)));
							
							holderNormal = new ViewHolderNormal();
							holderNormal.convertView = convertView;
							convertView.setTag(holderNormal);
						}else if(type == 1){//styleCode=2  有1张图片
							convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_information_img1, null);
							convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 200)));
							
							holderImg1 = new ViewHolderImg1();
							holderImg1.convertView = convertView;
							convertView.setTag(holderImg1);
						}else if(type == 2){//styleCode=3   有3张图片
							convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_information_img3, null);
							convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 170)));
							
							holderImg3 = new ViewHolderImg3();
							holderImg3.convertView = convertView;
							convertView.setTag(holderImg3);
						}
						
					} else {
						if(type == 0){//styleCode=1
							holderNormal = (ViewHolderNormal) convertView.getTag();
						}else if(type == 1){//styleCode=2  有1张图片
							holderImg1 = (ViewHolderImg1) convertView.getTag();
						}else if(type == 2){//styleCode=3   有3张图片
							holderImg3 = (ViewHolderImg3) convertView.getTag();
						}
					}
					
					// With ownerResource 9 the row shows time, comment count and read count; for
					// every other value those are hidden and the type badge is shown instead.
					boolean showAll = false;
					if (o.optInt("ownerResource", 0) == 9) {//ownerResource=9 时显示时间、评论和阅读条目，否则显示类型
						showAll = true;
					} else {
						showAll = false;
					}
					
					String txtTitle = o.optString("name");
					String txtPageView = o.optString("pageView");
					// The comment count falls back to "0" when missing; createDate is turned into
					// a relative time text.
					String txtDiscussionNum = o.optString("discussionNum","0");
					String txtCreateDate = Utils.friendlyTime(mActivity, o.optLong("createDate"));
					
					if(holderNormal != null){
						//时间
						holderNormal.convertView.findViewById(R.id.group_time).setVisibility(showAll ? View.VISIBLE : View.GONE);
						//评论
						holderNormal.convertView.findViewById(R.id.group_comment).setVisibility(showAll ? View.VISIBLE : View.GONE);
						//类型
						holderNormal.convertView.findViewById(R.id.group_type).setVisibility(View.GONE);
						// Tag and hot label start hidden here; the activityStatus check below
						// shows the tag again when needed.
						holderNormal.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
						holderNormal.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
						//阅读
						holderNormal.convertView.findViewById(R.id.group_read).setVisibility(showAll ? View.VISIBLE : View.GONE);
						
						((TextView) holderNormal.convertView.findViewById(R.id.tv_read)).setText(txtPageView);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_time)).setText(txtCreateDate);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_comment)).setText(txtDiscussionNum);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setText(txtTitle);
					}
					if(holderImg1 != null){
						//时间
						holderImg1.convertView.findViewById(R.id.group_time).setVisibility(showAll ? View.VISIBLE : View.GONE);
						//评论
						holderImg1.convertView.findViewById(R.id.group_comment).setVisibility(showAll ? View.VISIBLE : View.GONE);
						//类型
						holderImg1.convertView.findViewById(R.id.group_type).setVisibility(View.GONE);
						holderImg1.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
						//阅读
						holderImg1.convertView.findViewById(R.id.group_read).setVisibility(showAll ? View.VISIBLE : View.GONE);
						
						((TextView) holderImg1.convertView.findViewById(R.id.tv_read)).setText(txtPageView);
						((TextView) holderImg1.convertView.findViewById(R.id.tv_time)).setText(txtCreateDate);
						((TextView) holderImg1.convertView.findViewById(R.id.tv_comment)).setText(txtDiscussionNum);
						((TextView) holderImg1.convertView.findViewById(R.id.tv_title)).setText(txtTitle);
					}
					if(holderImg3 != null){
						//时间
						holderImg3.convertView.findViewById(R.id.group_time).setVisibility(showAll ? View.VISIBLE : View.GONE);
						//评论
						holderImg3.convertView.findViewById(R.id.group_comment).setVisibility(showAll ? View.VISIBLE : View.GONE);
						//类型
						holderImg3.convertView.findViewById(R.id.group_type).setVisibility(View.GONE);
						holderImg3.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
						//阅读
						holderImg3.convertView.findViewById(R.id.group_read).setVisibility(showAll ? View.VISIBLE : View.GONE);
						
						((TextView) holderImg3.convertView.findViewById(R.id.tv_read)).setText(txtPageView);
						((TextView) holderImg3.convertView.findViewById(R.id.tv_time)).setText(txtCreateDate);
						((TextView) holderImg3.convertView.findViewById(R.id.tv_comment)).setText(txtDiscussionNum);
						((TextView) holderImg3.convertView.findViewById(R.id.tv_title)).setText(txtTitle);
					}
					// When there are no logos, three empty entries are put in so each image index
					// used below still has a value.
					JSONArray array = o.optJSONArray("logos");
					if(array == null || array.length() == 0){
						array = new JSONArray();
						array.put("");
						array.put("");
						array.put("");
					}
					
					// The badge icon, name and text colour all come from Definds, keyed by
					// ownerResource and nativeCode.
					if(!showAll){
						if(holderNormal != null){
							holderNormal.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
							holderNormal.convertView.findViewById(R.id.view_type).setBackgroundResource(Definds.getOwnerResourceId(o.optInt("ownerResource", 0),o.optString("nativeCode")));
							((TextView) holderNormal.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, o.optInt("ownerResource", 0), o.optString("nativeCode")));
							((TextView) holderNormal.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, o.optInt("ownerResource", 0), o.optString("nativeCode")));
						}
						if(holderImg1 != null){
							holderImg1.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
							holderImg1.convertView.findViewById(R.id.view_type).setBackgroundResource(Definds.getOwnerResourceId(o.optInt("ownerResource", 0),o.optString("nativeCode")));
							((TextView) holderImg1.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, o.optInt("ownerResource", 0), o.optString("nativeCode")));
							((TextView) holderImg1.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, o.optInt("ownerResource", 0), o.optString("nativeCode")));
						}
						if(holderImg3 != null){
							holderImg3.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
							holderImg3.convertView.findViewById(R.id.view_type).setBackgroundResource(Definds.getOwnerResourceId(o.optInt("ownerResource", 0),o.optString("nativeCode")));
							((TextView) holderImg3.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, o.optInt("ownerResource", 0), o.optString("nativeCode")));
							((TextView) holderImg3.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, o.optInt("ownerResource", 0), o.optString("nativeCode")));
						}
					}
					// An item with activityStatus 1 gets the "activity going" tag; any other row
					// of the plain or one-image layout has it hidden, so a reused row does not
					// keep an old tag.
					if(o.has("activityStatus") && o.optInt("activityStatus", 0) == 1){//活动进行中
						if(holderNormal != null){
							holderNormal.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
						}
						if(holderImg1 != null){
							holderImg1.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
							((TextView)holderImg1.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
						}
					}else{
						if(holderNormal != null){
							holderNormal.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
						}
						if(holderImg1 != null){
							holderImg1.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
						}
					}
					// The switch reads styleCode directly and uses the holder made for that style.
					switch (o.optInt("styleCode", 0)) {
					case 1://styleCode=1
						// ownerResource 3 swaps the digest for the address and the start time; the
						// other branch does the reverse, so a reused row shows only one of them.
						if(o.optInt("ownerResource", 0) == 3){//显示 这个标题的时候 隐藏 摘要
							holderNormal.convertView.findViewById(R.id.tv_digest).setVisibility(View.GONE);
							holderNormal.convertView.findViewById(R.id.group_addresstime).setVisibility(View.VISIBLE);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_address)).setText(o.optString("address"));
							((TextView)holderNormal.convertView.findViewById(R.id.tv_time_avtivity)).setText(Utils.getAlmostTime(mActivity, o.optLong("startDate", 0)));
						}else{
							holderNormal.convertView.findViewById(R.id.group_addresstime).setVisibility(View.GONE);
							
							holderNormal.convertView.findViewById(R.id.tv_digest).setVisibility(View.VISIBLE);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setText(o.optString("digest"));
						}
						
						
						// The plain layout shows only the first logo.
						ImageLoader.getInstance().displayImage(
								array.optString(0),
								(ImageView) holderNormal.convertView.findViewById(R.id.img),
								ImageLoaderConfigs.displayImageOptionsBg);
						break;
						
					case 2://styleCode=2  有1张图片
						
						ImageLoader.getInstance().displayImage(
								array.optString(0),
								(ImageView) holderImg1.convertView.findViewById(R.id.img),
								ImageLoaderConfigs.displayImageOptionsBg);
						break;
						
					case 3://styleCode=3  有3张图片
						// Exceptions while loading the three images are swallowed, so the row is
						// still returned.
						try {
							ImageLoader.getInstance().displayImage(
									array.optString(0),
									(ImageView) holderImg3.convertView.findViewById(R.id.img_1),
									ImageLoaderConfigs.displayImageOptionsBg);
							ImageLoader.getInstance().displayImage(
									array.optString(1),
									(ImageView) holderImg3.convertView.findViewById(R.id.img_2),
									ImageLoaderConfigs.displayImageOptionsBg);
							ImageLoader.getInstance().displayImage(
									array.optString(2),
									(ImageView) holderImg3.convertView.findViewById(R.id.img_3),
									ImageLoaderConfigs.displayImageOptionsBg);
						} catch (Exception e) {
						}
						break;
					}
				}

				return convertView;
			}
			
		};
	}
	//styleCode=1
	class ViewHolderNormal {
		/**
		 * Each holder keeps only the row view; child views are found again on every bind.
		 */
		View convertView;
	}
	//styleCode=2  有1张图片
	class ViewHolderImg1 {
		View convertView;
	}
	//styleCode=3   有3张图片
	class ViewHolderImg3 {
		View convertView;
	}
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

		// Clicks are ignored while no items are loaded.
		if (mDataList == null || mDataList.length() == 0)
			return;

		// The list position is shifted by two to skip the rows placed ahead of the data, one of
		// them the banner header, so position 2 opens item 0; positions that do not map to an item
		// return early.
		JSONObject o = mDataList.optJSONObject(position-2);
		if (o == null)
			return;
		// The read count is raised by one in the cached item, so a later redraw of this row shows
		// the new number, but only when the item already has a pageView field.
		if(o.has("pageView")){
			try {
				o.put("pageView", o.optInt("pageView", 0)+1);
			} catch (Exception e) {}
		}
		DataLoader.getInstance().openResource(mActivity, o.optInt("ownerResource", 0), o);
	}

	@Override
	public void OnRefreshListener() {
		// A refresh always starts again from page 1 and replaces the list instead of appending.
		mPageNo = 1;
		mIsReadMore = false;
		
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetHomePage, DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		// The page number is raised before the request and is lowered again if the request fails.
		mPageNo++;
		
		// This flag tells taskFinished to append the reply to mDataList and to undo the page
		// increment if the request fails.
		mIsReadMore = true;
		
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetHomePage, DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		
		if(mListView != null){
			// The pull or load-more indicator is ended before any result checks, so it stops even
			// when the request fails.
			mListView.complete();
		}
		
		removeDialogCustom();

		// Any load-more reply that is not a JSONObject counts as a failure: the page number goes
		// back so the next load-more asks for the same page again.
		if (taskType == TaskType.TaskOrMethod_StumessageGetHomePage && mIsReadMore && !(result instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}

		// A null result ends here silently; an Exception, Error or String is shown to the user as
		// a short toast and nothing is updated.
		if (result == null)
			return;
		if (result instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if(result instanceof String){
			Toast.makeText(mActivity, (String)result, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_StumessageGetHomePage:
			// 校友消息
			if (result instanceof JSONObject) {
				
				// The whole reply is kept in mDataObj, which setColumn checks to tell whether data
				// has already been loaded.
				mDataObj = (JSONObject) result;
				
				// The banner list and header are changed only when the reply has a banner key; a
				// reply without one keeps the current banners.
				if(mDataObj.has("banner")){
					mBannerList = mDataObj.optJSONArray("banner");
					if (mBannerList == null || mBannerList.length() == 0) {
						
						Definds.setViewStatus(mHeaderView, View.GONE);
						
					}else{
						Definds.setViewStatus(mHeaderView, View.VISIBLE);
						
						mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mActivity, 11), Utils.dipToPixels(mActivity, 3));
						
						// A start far from 0 lets the user also scroll backward; it is a multiple
						// of the banner count, so with 3 banners 3,000,000 % 3 = 0 and the first
						// banner is shown.
						mGallery.setSelection(mBannerList.length() * 1000000);
						
						mGallery.setLength(mBannerList.length());
						
						// Auto scroll is set to 4000 over the real banner count, which is given to
						// the gallery just before.
						mGallery.setDuration(4000);
						mGallery.setAutoScroll();
						
					}
				}
				
				if(mDataObj.has("items")){
					JSONArray array = mDataObj.optJSONArray("items");
					// Load-more is turned on only when the reply has 20 or more items; a shorter
					// page is taken as the end of the data.
					if(array != null && array.length() > 19){
						mListView.setRemoreable(true);
					}else{
						mListView.setRemoreable(false);
					}
					// Emoji in the items are replaced before they are stored in mDataList for the
					// rows.
					EmojiUtils.replaceEmoji(array);
					
					if(mIsReadMore){
						mIsReadMore = false;
						// Appending joins the new page onto the existing list; a refresh replaces
						// the list entirely.
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, array);
					}else{
						mDataList = array;
					}
				}else{
					mListView.setRemoreable(false);
				}
			}else{
				mListView.setRemoreable(false);
			}
			// The adapters are redrawn after each reply to this task, including replies that
			// carried no items.
			updataPageData();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Redraws both adapters from the current fields; each is checked for null so a call before the
	 * views are built does nothing.
	 */
	private void updataPageData() {
		if (mGalleryAdapter != null) {
			mGalleryAdapter.notifyDataSetChanged();
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

}
