/*
 * Shows a pull-to-refresh list of information items for one column. It can add an auto-scrolling
 * banner header, and for one column kind a three-tab bar that changes which menu code is loaded.
 * setColumn takes the column JSON, sets the banner and vote/survey flags, and then either wires
 * the tab bar (a selected tab starts a refresh) or schedules a refresh after 300 ms. Refresh and
 * load-more ask DataLoader for pages of 20 items. taskFinished stores the banner list and the
 * rows, turns load-more on or off, and notifies both adapters. Row taps and banner taps open the
 * item through DataLoader.openResource.
 */
package com.zc.hsxy.phaset;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

public class FragmentInformation extends PageListViewPullFragment {

	AutoGallery mGallery;
	ContentAdapter mGalleryAdapter;
	PageGuide mPageGuide;
	ViewGroup mHeaderView;

	/**
	 * mCurrentMenuCode is the code of the selected tab. Refresh and load-more request it instead
	 * of mColumnCode when the column type is Huashang.
	 */
	String mStyleCode, mColumnCode, mCurrentMenuCode;
	/**
	 * mMenuList holds the tab entries from the column's "items" array. Entries 0 to 2 give the tab
	 * captions and the codes loaded when a tab is selected.
	 */
	JSONObject mColumnObj;
	JSONArray mMenuList;

	/**
	 * Rows shown by the list adapter. It stays null until the first successful load, and setColumn
	 * treats non-null as "already loaded".
	 */
	JSONArray mDataList;
	/**
	 * One-based page index. Load-more increments it, and taskFinished rolls it back when that
	 * request fails.
	 */
	int mPageNo = 1;

	int mHsTabIndex = 0;
	/**
	 * mIsReadMore marks the pending request as a load-more, so its items are appended rather than
	 * replacing the list. When mIsNeedRefresh is true, setColumn reloads even if data is already
	 * present.
	 */
	boolean mIsReadMore = false, mIsHasBanner = false, mIsNeedRefresh = false;
	boolean mIsVoteSurvey = false;
	/**
	 * Banner entries from the last list response. The gallery's count, its position mapping and
	 * the click handling all read this array.
	 */
	JSONArray mBannerList;

	/**
	 * Event type 2 starts a pull refresh of the list; every other event type is ignored.
	 */
	@Override
	protected void eventHandle(EventMessage message) {
		switch (message.getType()) {
		case 2:
			mListView.startRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load-more starts off, and taskFinished turns it on only after a page with at least 20
		// items arrives.
		mListView.setRemoreable(false);
	}

	/**
	 * When the banner flag is set, rows hide their time group.
	 */
	private boolean isHeadLine() {
		return mIsHasBanner;
	}

	/**
	 * Applies a column description. It reads the style and code, sets the flags, and then triggers
	 * the first load. A null argument leaves every field as it was.
	 */
	public void setColumn(JSONObject obj) {
		if (obj == null)
			return;

		mColumnObj = obj;
		mStyleCode = mColumnObj.optString("stylecode");

		switch (Definds.getStyleCodeType(mStyleCode)) {
		// 滚动图新闻
		case StyleCodeType_1:
			// The banner flag is only ever set here, never cleared, so a fragment that once had a
			// banner style keeps it. getHeaderView only builds the header if this has run first.
			mIsHasBanner = true;
			break;
		default:
			break;
		}

		mColumnCode = obj.optString("code");

		// The style, banner flag and column code are already updated before this check. If data
		// was loaded before, or the code is empty, the method stops here unless a refresh was
		// forced.
		if (!mIsNeedRefresh && (mDataList != null || Utils.isTextEmpty(mColumnCode)))
			return;

		// Survey and vote columns get a three-line title and a collapsed digest in normal rows;
		// see the adapter's getView.
		switch (Definds.getColumnEnumType(mColumnCode)) {
		case ColumnType_Survey:
		case ColumnType_Vote:
			mIsVoteSurvey = true;
			break;
		default:
			mIsVoteSurvey = false;
			break;
		}

		mIsNeedRefresh = false;
		switch (Definds.getColumnEnumType(mColumnCode)) {
		case ColumnType_Huashang:
			// The first three menu entries label the three tabs, each with a Chinese and an
			// English name.
			if (obj.has("items")) {
				mMenuList = obj.optJSONArray("items");
				// If there are fewer than three entries, optJSONObject returns null and setText
				// throws. The catch then leaves the remaining labels unchanged.
				try {
					TextView h1Ch, h1Eh, h2Ch, h2Eh, h3Ch, h3Eh;
					h1Ch = (TextView) mMainLayout.findViewById(R.id.tv_tab1name_ch);
					h1Eh = (TextView) mMainLayout.findViewById(R.id.tv_tab1name_eh);
					h1Ch.setText(mMenuList.optJSONObject(0).optString("name"));
					h1Eh.setText(mMenuList.optJSONObject(0).optString("ename"));

					h2Ch = (TextView) mMainLayout.findViewById(R.id.tv_tab2name_ch);
					h2Eh = (TextView) mMainLayout.findViewById(R.id.tv_tab2name_eh);
					h2Ch.setText(mMenuList.optJSONObject(1).optString("name"));
					h2Eh.setText(mMenuList.optJSONObject(1).optString("ename"));

					h3Ch = (TextView) mMainLayout.findViewById(R.id.tv_tab3name_ch);
					h3Eh = (TextView) mMainLayout.findViewById(R.id.tv_tab3name_eh);
					h3Ch.setText(mMenuList.optJSONObject(2).optString("name"));
					h3Eh.setText(mMenuList.optJSONObject(2).optString("ename"));
				} catch (Exception e) {
				}
			}

			mMainLayout.findViewById(R.id.view_line).setVisibility(View.VISIBLE);

			mMainLayout.findViewById(R.id.group_huashang_tabbar).setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_tab1).setOnClickListener(new OnHuaShangTabClick());
			mMainLayout.findViewById(R.id.group_tab2).setOnClickListener(new OnHuaShangTabClick());
			mMainLayout.findViewById(R.id.group_tab3).setOnClickListener(new OnHuaShangTabClick());
			// Selecting tab 0 with isInit true loads the first tab's code after a 200 ms delay. No
			// separate refresh is posted for this column type.
			HsTabbarSelectItem(0, true);

			break;
		default:
			// Delays the first refresh by 300 ms. The null check covers the case where the list
			// view has been released before the callback runs.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mListView != null)
						mListView.startRefresh();
				}
			}, 300);
			break;
		}
	}

	/**
	 * Turns all six tab labels grey, then colours the chosen tab with its own colour. If the menu
	 * entry at that index has a "code", it switches the style and codes to that entry and
	 * refreshes. The refresh waits 200 ms on the first selection and 10 ms on a click.
	 */
	private void HsTabbarSelectItem(int index, boolean isInit) {

		final TextView h1Ch, h1Eh, h2Ch, h2Eh, h3Ch, h3Eh;
		h1Ch = (TextView) mMainLayout.findViewById(R.id.tv_tab1name_ch);
		h1Eh = (TextView) mMainLayout.findViewById(R.id.tv_tab1name_eh);

		h2Ch = (TextView) mMainLayout.findViewById(R.id.tv_tab2name_ch);
		h2Eh = (TextView) mMainLayout.findViewById(R.id.tv_tab2name_eh);

		h3Ch = (TextView) mMainLayout.findViewById(R.id.tv_tab3name_ch);
		h3Eh = (TextView) mMainLayout.findViewById(R.id.tv_tab3name_eh);

		h1Ch.setTextColor(Color.parseColor("#797979"));
		h1Eh.setTextColor(Color.parseColor("#797979"));

		h2Ch.setTextColor(Color.parseColor("#797979"));
		h2Eh.setTextColor(Color.parseColor("#797979"));

		h3Ch.setTextColor(Color.parseColor("#797979"));
		h3Eh.setTextColor(Color.parseColor("#797979"));

		switch (index) {
		case 0:
			h1Ch.setTextColor(Color.parseColor("#5f8bf1"));
			h1Eh.setTextColor(Color.parseColor("#5f8bf1"));
			break;
		case 1:
			h2Ch.setTextColor(Color.parseColor("#a072f5"));
			h2Eh.setTextColor(Color.parseColor("#a072f5"));
			break;
		case 2:
			h3Ch.setTextColor(Color.parseColor("#52c1ad"));
			h3Eh.setTextColor(Color.parseColor("#52c1ad"));
			break;
		}

		// The tab colours still change when there is no menu, but nothing is loaded.
		if (mMenuList == null || mMenuList.length() == 0)
			return;

		JSONObject item = mMenuList.optJSONObject(index);
		if (item == null || !item.has("code"))
			return;

		// mColumnCode and mCurrentMenuCode get the same value here. A later refresh therefore
		// requests this tab's code whether or not the Huashang branch in OnRefreshListener
		// matches.
		mStyleCode = item.optString("stylecode");
		mColumnCode = item.optString("code");
		mCurrentMenuCode = mColumnCode;

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView != null)
					mListView.startRefresh();
			}
		}, isInit ? 200 : 10);
	}

	/**
	 * Style "3" (compared case-insensitively) hides the read count in rows and formats times with
	 * getAlmostTime instead of friendlyTime.
	 */
	private boolean isStyleHs() {
		return mStyleCode.equalsIgnoreCase("3");
	}

	/**
	 * Builds the banner header only if the banner flag is already set when this runs. The header
	 * stays hidden or shown according to what the next list response contains.
	 */
	@Override
	public void getHeaderView() {
		if (!mIsHasBanner)
			return;

		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.headerview_newphase_headline, null);

		mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
		mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);
		mGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);

		mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// A non-empty banner list reports Integer.MAX_VALUE items so the gallery seems
				// endless. Each position is folded back onto the real list by modulo.
				if (mBannerList == null || mBannerList.length() == 0)
					return 0;

				return Integer.MAX_VALUE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = View.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
					// The cell height comes from Utils.realPhast3BannerHeight and the width
					// matches the parent. The layout params are set once, when the cell is first
					// inflated.
					view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.realPhast3BannerHeight(mActivity)));
				}

				// Example with 3 banners: position 3000001 becomes 3000001 % 3 = 1, which is the
				// second banner. Positions below the length are used as they are, which gives the
				// same result as the modulo.
				int realPosition = position >= mBannerList.length() ? position % mBannerList.length() : position;
				JSONObject item = mBannerList.optJSONObject(realPosition);
				if (item != null) {
					ImageLoader.getInstance().displayImage(item.optString("image"), ((ImageView) view.findViewById(R.id.imageview)), ImageLoaderConfigs.displayImageOptionsBg);
				}

				return view;
			}
		});

		mGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mBannerList == null || mBannerList.length() == 0)
					return;

				// The selected position is folded the same way, so the page guide dot index stays
				// within 0 to length-1.
				if (position >= mBannerList.length())
					position = position % mBannerList.length();

				if (mPageGuide != null)
					mPageGuide.setSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mGallery.setOnItemClickListener(new Gallery.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mBannerList != null && mBannerList.length() != 0) {

					// Taps use the same modulo mapping. The tapped banner opens through
					// openResource, with ownerResource defaulting to 0.
					int realPosition = position >= mBannerList.length() ? position % mBannerList.length() : position;

					JSONObject obj = mBannerList.optJSONObject(realPosition);
					if (obj != null)
						DataLoader.getInstance().openResource(mActivity, obj.optInt("ownerResource", 0), obj);

				}
			}
		});

		// Adding the header shifts list positions, which is why OnItemClickListener subtracts an
		// extra one when there is a banner.
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mDataList != null && mDataList.length() > 0 ? mDataList.length() : 0;
			}

			@Override
			public int getViewTypeCount() {
				// Three row layouts are used: normal, single image and three images.
				return 3;
			}

			@Override
			public int getItemViewType(int position) {
				// The type is the item's styleCode minus one, so styleCode 1, 2 and 3 map to types
				// 0, 1 and 2. An item without styleCode uses type 0.
				if (mDataList != null && mDataList.length() > 0) {
					JSONObject item = mDataList.optJSONObject(position);
					return !item.has("styleCode") ? 0 : (item.optInt(
							"styleCode", 0) - 1);
				} else
					return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				int type = getItemViewType(position);

				// A missing item returns the convertView unchanged, which may be null.
				JSONObject item = mDataList.optJSONObject(position);
				if (item == null)
					return v;

				ViewHolderNormal holderNormal = null;
				ViewHolderImg1 holderImg1 = null;
				ViewHolderImg3 holderImg3 = null;
				// Each new row is inflated for its type at a fixed height (90, 200 or 170 dp). A
				// holder holding only the row view is stored as the tag.
				if (v == null) {
					if (type == 0) {
						v = ViewGroup.inflate(mActivity,
								R.layout.itemcell_information_normal, null);
						v.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
										mActivity, 90)));
						holderNormal = new ViewHolderNormal();
						holderNormal.convertView = v;
						v.setTag(holderNormal);

					} else if (type == 1) {
						v = ViewGroup.inflate(mActivity,
								R.layout.itemcell_information_img1, null);
						v.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
										mActivity, 200)));
						holderImg1 = new ViewHolderImg1();
						holderImg1.convertView = v;
						v.setTag(holderImg1);

					} else if (type == 2) {
						v = ViewGroup.inflate(mActivity,
								R.layout.itemcell_information_img3, null);
						v.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
										mActivity, 170)));
						holderImg3 = new ViewHolderImg3();
						holderImg3.convertView = v;
						v.setTag(holderImg3);
					}
				} else {
					if (type == 0) {
						holderNormal = (ViewHolderNormal) v.getTag();
					} else if (type == 1) {
						holderImg1 = (ViewHolderImg1) v.getTag();
					} else if (type == 2) {
						holderImg3 = (ViewHolderImg3) v.getTag();
					}
				}

				// On this first use, bFlag means ownerResource is 5 or 19. Those items hide the
				// read-count group.
				boolean bFlag = item.optInt("ownerResource", 0) == 5 || item.optInt("ownerResource") == 19;
				if (holderNormal != null) {
					// Both branches set the line limits on each bind, so a recycled row always
					// matches the column's current vote/survey mode.
					if (mIsVoteSurvey){
						((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setSingleLine(false);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setLines(3);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setMaxLines(3);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setEllipsize(TextUtils.TruncateAt.END);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setSingleLine(true);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setLines(0);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setMaxLines(0);
					}else {
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setSingleLine(false);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setLines(2);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setMaxLines(2);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setEllipsize(TextUtils.TruncateAt.END);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setSingleLine(true);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setEllipsize(TextUtils.TruncateAt.END);
					}

				}
				
				// Style "3" rows show no read count and use getAlmostTime. Other rows show
				// pageView with friendlyTime.
				String sread = isStyleHs() ? "" : item.optString("pageView");
				String sAlmostTime = isStyleHs() ? Utils
						.getAlmostTime(mActivity,
								item.optLong("createDate")) : Utils
						.friendlyTime(mActivity,
								item.optLong("createDate"));

				// time label
				if (holderNormal != null) {
					// The type group, tag and hot label are hidden first and shown again below
					// only when the item qualifies. This keeps a recycled row from showing another
					// item's labels.
					holderNormal.convertView.findViewById(R.id.group_time)
							.setVisibility(isHeadLine() ? View.GONE : View.VISIBLE);
					holderNormal.convertView.findViewById(R.id.group_type)
							.setVisibility(View.GONE);
					holderNormal.convertView.findViewById(R.id.tv_tag)
							.setVisibility(View.GONE);
					holderNormal.convertView.findViewById(R.id.tv_hot)
							.setVisibility(View.GONE);
					holderNormal.convertView.findViewById(R.id.group_read)
							.setVisibility((isStyleHs() || bFlag) ? View.GONE : View.VISIBLE);
					((TextView) holderNormal.convertView.findViewById(R.id.tv_read)).setText(sread);
					((TextView) holderNormal.convertView.findViewById(R.id.tv_time)).setText(sAlmostTime);
				}
				if (holderImg1 != null) {
					holderImg1.convertView.findViewById(R.id.group_time)
							.setVisibility(isHeadLine() ? View.GONE : View.VISIBLE);
					holderImg1.convertView.findViewById(R.id.group_type)
							.setVisibility(View.GONE);
					holderImg1.convertView.findViewById(R.id.tv_hot)
							.setVisibility(View.GONE);
					holderImg1.convertView.findViewById(R.id.group_read)
							.setVisibility((isStyleHs() || bFlag) ? View.GONE : View.VISIBLE);
					((TextView) holderImg1.convertView.findViewById(R.id.tv_read)).setText(sread);
					((TextView) holderImg1.convertView.findViewById(R.id.tv_time)).setText(sAlmostTime);
				}

				if (holderImg3 != null) {
					holderImg3.convertView.findViewById(R.id.group_time)
							.setVisibility(isHeadLine() ? View.GONE : View.VISIBLE);
					holderImg3.convertView.findViewById(R.id.group_type)
							.setVisibility(View.GONE);
					holderImg3.convertView.findViewById(R.id.tv_hot)
							.setVisibility(View.GONE);
					holderImg3.convertView.findViewById(R.id.group_read)
							.setVisibility((isStyleHs() || bFlag) ? View.GONE : View.VISIBLE);
					((TextView) holderImg3.convertView.findViewById(R.id.tv_read)).setText(sread);
					((TextView) holderImg3.convertView.findViewById(R.id.tv_time)).setText(sAlmostTime);
				}

				// A missing or empty logo list is replaced by three empty strings, so every image
				// slot gets a URL string to load.
				JSONArray logos = item.optJSONArray("logos");
				if (logos == null || logos.length() == 0) {
					logos = new JSONArray();
					logos.put("");
					logos.put("");
					logos.put("");
				}
				int ownerRes = item.optInt("ownerResource", 0);
				// bFlag is reused here to mean ownerResource is 3, 5 or 9. Those items show a type
				// badge whose background, name and text colour come from Definds, keyed by
				// ownerResource and nativeCode.
				bFlag = ownerRes == 3 || ownerRes == 5 || ownerRes == 9;
				if (bFlag) {
					// type label
					if (holderNormal != null) {
						holderNormal.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
						holderNormal.convertView.findViewById(R.id.view_type).setBackgroundResource(Definds.getOwnerResourceId(item.optInt("ownerResource", 0), item.optString("nativeCode")));
						((TextView) holderNormal.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, item.optInt("ownerResource", 0), item.optString("nativeCode")));
						((TextView) holderNormal.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, item.optInt("ownerResource", 0), item.optString("nativeCode")));
					}
					if (holderImg1 != null) {
						holderImg1.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
						holderImg1.convertView.findViewById(R.id.view_type).setBackgroundResource(Definds.getOwnerResourceId(item.optInt("ownerResource", 0), item.optString("nativeCode")));
						((TextView) holderImg1.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, item.optInt("ownerResource", 0), item.optString("nativeCode")));
						((TextView) holderImg1.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, item.optInt("ownerResource", 0), item.optString("nativeCode")));
					}
					if (holderImg3 != null) {
						holderImg3.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
						holderImg3.convertView.findViewById(R.id.view_type).setBackgroundResource(Definds.getOwnerResourceId(item.optInt("ownerResource", 0), item.optString("nativeCode")));
						((TextView) holderImg3.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, item.optInt("ownerResource", 0), item.optString("nativeCode")));
						((TextView) holderImg3.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, item.optInt("ownerResource", 0), item.optString("nativeCode")));
					}

				}

				// activity in progress label
				if (item.has("activityStatus") && item.optInt("activityStatus", 0) == 1) {
					if (holderNormal != null) {
						holderNormal.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
						((TextView) holderNormal.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
					}
					if (holderImg1 != null) {
						holderImg1.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
						((TextView) holderImg1.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
					}
					if (holderImg3 != null) {
						holderImg3.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
						((TextView) holderImg3.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
					}
				}
				View imgView = null;
				// The switch uses the raw styleCode (1, 2 or 3), which matches view types 0, 1 and
				// 2 chosen above.
				switch (item.optInt("styleCode", 0)) {
				case 1:
					// The condition holds only when ownerRes is 4 and hotUrgent is present.
					// hotUrgent 1 shows the urgency label, 2 shows the hot label, and any other
					// value hides it again.
					if (ownerRes != 3 && ownerRes == 4 && item.has("hotUrgent")) {
						holderNormal.convertView.findViewById(R.id.tv_hot).setVisibility(View.VISIBLE);
						int nHotUrgent = item.optInt("hotUrgent", 0);
						switch (nHotUrgent) {
						case 1:
							((TextView) holderNormal.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_urgency);
							break;
						case 2:
							((TextView) holderNormal.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_hot);
							break;
						default:
							holderNormal.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
							break;
						}
					}
					// Activities (ownerResource 3) replace the digest with their address and start
					// time formatted into the activitydetails_addresstime string. Other items show
					// "digest".
					if (item.optInt("ownerResource", 0) == 3)
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setText(String.format(getResources().getString(R.string.activitydetails_addresstime), item.optString("address"),Utils.getAlmostTime(mActivity, item.optLong("startDate", 0))));
					else
						((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setText(item.optString("digest"));
					((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setText(item.optString("name"));
					imgView = holderNormal.convertView.findViewById(R.id.img);
					ImageLoader.getInstance().displayImage(logos.optString(0), ((ImageView) imgView),ImageLoaderConfigs.displayImageOptionsBg);
					break;
				case 2:
					// Same hot-label rule as the normal layout, applied to the single-image row.
					if (ownerRes != 3 && ownerRes == 4 && item.has("hotUrgent")) {
						holderImg1.convertView.findViewById(R.id.tv_hot).setVisibility(View.VISIBLE);
						int nHotUrgent = item.optInt("hotUrgent", 0);
						switch (nHotUrgent) {
						case 1:
							((TextView) holderImg1.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_urgency);
							break;
						case 2:
							((TextView) holderImg1.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_hot);
							break;
						default:
							holderImg1.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
							break;
						}
					}
					((TextView) holderImg1.convertView.findViewById(R.id.tv_title)).setText(item.optString("name"));
					imgView = holderImg1.convertView.findViewById(R.id.img);
					ImageLoader.getInstance().displayImage(logos.optString(0), ((ImageView) imgView), ImageLoaderConfigs.displayImageOptionsBg);
					break;
				case 3:
					// Same hot-label rule, applied to the three-image row.
					if (ownerRes != 3 && ownerRes == 4 && item.has("hotUrgent")) {
						holderImg3.convertView.findViewById(R.id.tv_hot).setVisibility(View.VISIBLE);
						int nHotUrgent = item.optInt("hotUrgent", 0);
						switch (nHotUrgent) {
						case 1:
							((TextView) holderImg3.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_urgency);
							break;
						case 2:
							((TextView) holderImg3.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_hot);
							break;
						default:
							holderImg3.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
							break;
						}
					}
					((TextView) holderImg3.convertView.findViewById(R.id.tv_title)).setText(item.optString("name"));
					// The three slots take logos 0, 1 and 2, and any exception from loading them
					// is swallowed.
					try {
						ImageLoader.getInstance().displayImage(logos.optString(0), ((ImageView) holderImg3.convertView.findViewById(R.id.img_1)), ImageLoaderConfigs.displayImageOptionsBg);
						ImageLoader.getInstance().displayImage(logos.optString(1), ((ImageView) holderImg3.convertView.findViewById(R.id.img_2)), ImageLoaderConfigs.displayImageOptionsBg);
						ImageLoader.getInstance().displayImage(logos.optString(2), ((ImageView) holderImg3.convertView.findViewById(R.id.img_3)), ImageLoaderConfigs.displayImageOptionsBg);
					} catch (Exception e) {
					}

					break;
				default:
					break;
				}
				return v;
			}
		};
	}

	/**
	 * The holders keep only the row view, so each bind finds child views again with findViewById.
	 */
	class ViewHolderNormal {
		View convertView;
	}

	class ViewHolderImg1 {
		View convertView;
	}

	class ViewHolderImg3 {
		View convertView;
	}

	/**
	 * Turns a list position into an mDataList index by subtracting 2 when the banner header
	 * exists, otherwise 1. For example, with a banner, list position 2 opens item 0. An
	 * out-of-range index gives null and the method returns.
	 */
	@Override
	public void OnItemClickListener(AdapterView<?> containView, View convertView, int position, long id) {

		if (mDataList == null || mDataList.length() == 0)
			return;

		if (mIsHasBanner)
			position -= 2;
		else
			position -= 1;

		JSONObject vote = mDataList.optJSONObject(position);

		if (vote == null)
			return;

		// Raises the cached pageView by one before opening the item, so the list shows the new
		// count after a rebind. openResource receives the updated object.
		if (vote.has("pageView"))
			try {
				vote.put("pageView", vote.optInt("pageView", 0) + 1);
			} catch (Exception e) {
			}

		DataLoader.getInstance().openResource(mActivity, vote.optInt("ownerResource", 0), vote);
	}

	/**
	 * Reloads from page 1 with a page size of 20. The Huashang column requests the selected tab's
	 * code.
	 */
	@Override
	public void OnRefreshListener() {
		String columnCode = mColumnCode;
		switch (Definds.getColumnEnumType(mColumnCode)) {
		case ColumnType_Huashang:
			columnCode = mCurrentMenuCode;
			break;
		default:
			break;
		}
		mPageNo = 1;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformationList, DataLoader.getInstance().getInformationListParams(mPageNo, 20, columnCode), this);

	}

	/**
	 * Marks the request as a load-more and moves to the next page. taskFinished appends the
	 * result, or undoes the page increment if the request fails.
	 */
	@Override
	public void OnReMoreListener() {
		String columnCode = mColumnCode;
		switch (Definds.getColumnEnumType(mColumnCode)) {
		case ColumnType_Huashang:
			columnCode = mCurrentMenuCode;
			break;
		default:
			break;
		}
		mIsReadMore = true;
		mPageNo++;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformationList, DataLoader.getInstance().getInformationListParams(mPageNo, 20, columnCode), this);

	}

	/**
	 * Handles list responses. The pull indicator and the dialog are cleared first, and a null
	 * result is then ignored.
	 */
	@Override
	public void taskFinished(TaskType taskId, Object result, boolean canceled) {
		super.taskFinished(taskId, result, canceled);

		if (mListView != null)
			mListView.complete();

		removeDialogCustom();

		if (result == null)
			return;

		// A failed load-more undoes its page increment and clears the flag, so the next attempt
		// asks for the same page again.
		if (mIsReadMore && (result instanceof Exception || result instanceof Error || result instanceof String)) {
			mIsReadMore = false;
			mPageNo--;
		}
		// Exceptions, errors and string results are shown as a short toast, and the current list
		// stays as it is.
		if (result instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof String) {
			Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskId) {
		//资讯列表获取
		case TaskOrMethod_InformationGetInformationList:{
			if (result instanceof JSONObject) {
				// The banner list is updated only in banner mode and only when the response has a
				// "banner" key. An empty array hides the header.
				if (mIsHasBanner) {
					if (((JSONObject) result).has("banner")) {
						mBannerList = ((JSONObject) result).optJSONArray("banner");
						if (mBannerList != null && mBannerList.length() != 0) {
							Definds.setViewStatus(mHeaderView, View.VISIBLE);
							// The page guide is set up with one dot per banner, using sizes of 11
							// dp and 3 dp.
							mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mActivity, 11), Utils.dipToPixels(mActivity, 3));

							// The gallery starts far from position 0 so the user can also scroll
							// backwards. With 5 banners it starts at 5000000, and 5000000 % 5 = 0,
							// so the first banner is shown.
							mGallery.setSelection(mBannerList.length() * 1000000);
							mGallery.setLength(mBannerList.length());
							// Auto-scroll runs over the real banner count with a 4000 ms interval.
							mGallery.setDuration(4000);
							mGallery.setAutoScroll();
						} else {
							Definds.setViewStatus(mHeaderView, View.GONE);
						}

						if (mGalleryAdapter != null)
							mGalleryAdapter.notifyDataSetChanged();
					}
				}
				if (((JSONObject) result).has("items")) {
					JSONArray array = ((JSONObject) result).optJSONArray("items");
					// More than 19 items means the page of 20 was full, so another page may exist
					// and load-more is enabled. A shorter or missing array disables it.
					if (array != null && array.length()>19) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
					// Emoji replacement runs on the new page before it is stored or appended.
					EmojiUtils.replaceEmoji(array);
					if (mIsReadMore) {
						mIsReadMore = false;
						// Load-more appends the page to the existing rows through joinJSONArray. A
						// refresh replaces the rows.
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, array);
					} else {
						mDataList = array;
					}
				} else {
					mListView.setRemoreable(false);
				}
			} else {
				mListView.setRemoreable(false);
			}
			// The adapter is notified even when the response had no items, so the rows are redrawn
			// from the current mDataList.
			if (mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////// ///华商tabbar ///////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////

	class OnHuaShangTabClick implements View.OnClickListener {

		/**
		 * Maps the three tab containers to indexes 0, 1 and 2. Clicks pass isInit false, so the
		 * new tab's list refreshes after 10 ms.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_tab1:
				HsTabbarSelectItem(0, false);
				break;
			case R.id.group_tab2:
				HsTabbarSelectItem(1, false);
				break;
			case R.id.group_tab3:
				HsTabbarSelectItem(2, false);
				break;
			default:
				break;
			}
		}

	}
}
