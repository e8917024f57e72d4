/*
 * Displays a looping, auto-scrolling banner of images from a JSON array, with a page indicator
 * tracking the current banner, and routes taps to a target chosen by the banner type. setData
 * stores the array, sizes the indicator, jumps the gallery deep into a virtually endless run of
 * positions and starts auto scroll. The adapter, selection listener and click listener then each
 * map a virtual position back to a real index. setType should be called before cells are first
 * built and before taps, because it picks the cell layout, the cell height and the tap routing.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerView extends FrameLayout {
	Context mContext;
	
	/**
	 * Banner type codes for setType; they select the cell layout and height and how a tap is
	 * handled.
	 */
	public final static int Type_HomePage=0;
	public final static int Type_Life=1;
	public final static int Type_Schoolmate=2;
	public final static int Type_NewLife=3;
	int mType=Type_HomePage;
	
	
	/* 头条浏览 */
	AutoGallery mGallery;
	ContentAdapter mGalleryAdapter;
	JSONArray mBannerList;
	
	/**
	 * Extra JSON array from the two-argument setData, forwarded as a string to the store detail
	 * screen on type-0 Life and NewLife taps.
	 */
	private JSONArray mMoreType;

	/* 翻页指示器 */
	PageGuide mPageGuide;

	/* 根视图 */
	ViewGroup mGroupView;

	public BannerView(Context context) {
		super(context);
		initView(context);
	}
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup)ViewGroup.inflate(context, R.layout.headerview_newphase_headline, this);
		initBannerView();
	}
	
	public void setType(int type){
		this.mType = type;
	}

	private void initBannerView() {

		mPageGuide = (PageGuide) mGroupView.findViewById(R.id.pageguide);
		mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);

		mGallery = (AutoGallery) mGroupView.findViewById(R.id.gallery);
		mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// With two or more banners the count is Integer.MAX_VALUE so the gallery can
				// scroll either way without reaching an end; a single banner keeps a count of 1
				// and does not loop.
				if(mBannerList==null||mBannerList.length()==0)
					return 0;
				if(mBannerList.length()==1)
					return 1;
				return Integer.MAX_VALUE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				if (convertView == null) {
					// Layout and height are fixed only when a cell is first inflated; recycled
					// cells keep them, so a later setType affects only newly inflated cells.
					if(mType != Type_NewLife){
						view = View.inflate(mContext, R.layout.listcell_myschoolyard_headercell, null);
					}else{
						view = View.inflate(mContext, R.layout.listcell_life_headercell, null);
					}
					switch(mType){
					case Type_HomePage:
						view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,Utils.realUnlinkageBannerHeight(mContext)));
						break;
					case Type_Life:
						view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,Utils.realUnlinkageLifeBannerHeight(mContext)));
						break;
					// Schoolmate continues into the NewLife case, so both end up with the standard
					// banner height.
					case Type_Schoolmate:
						view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,Utils.realUnlinkageBannerHeight(mContext)));
					case Type_NewLife:
						view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,Utils.realUnlinkageBannerHeight(mContext)));
					break;
					}
				} else{
					view = convertView;
				}
				// Maps the virtual position back to a real banner: with 3 banners, position
				// 3000001 gives index 1, while positions below 3 are used as they are.
				int index = position;
				if(mBannerList.length()>1){
					if(position>=mBannerList.length()){
						index = position%mBannerList.length();
					}
				}
				JSONObject object = mBannerList.optJSONObject(index);
				if(object!=null){
					// 设置图片
					ImageLoader.getInstance().displayImage(object.optString("image"), (ImageView) view.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				}
				return view;
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
				if(mBannerList==null||mBannerList.length()==0)
					return;
				// Uses the same position-to-index mapping as getView so the page indicator marks
				// the real banner.
				int index = pos;
				if(mBannerList.length()>1){
					if(pos>=mBannerList.length()){
						index = pos%mBannerList.length();
					}
				}
				if (mPageGuide!= null) {
					mPageGuide.setSelect(index);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> p) {
			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				if(mBannerList==null||mBannerList.length()==0)
					return;
				int index = pos;
				if(mBannerList.length()>1){
					if(pos>=mBannerList.length()){
						index = pos%mBannerList.length();
					}
				}
				JSONObject object = mBannerList.optJSONObject(index);
				if(object==null)
					return;
				Intent it = null;
				// HomePage and Schoolmate taps go to DataLoader.openResource with the banner's
				// ownerResource, or 0 if it is absent; Life and NewLife build an Intent from the
				// banner's type field.
				switch(mType){
				case Type_HomePage:
				case Type_Schoolmate:
					DataLoader.getInstance().openResource(mContext, object.optInt("ownerResource",0),object);
					break;
				case Type_Life:
					// Type 0 opens store detail with an int nativeCode; 1 opens a shop page and 2
					// a goods list, each with nativeCode as shopId; 3 opens targetUrl in a web
					// view; 4 opens store detail with nativeCode as subtype and targetId as shop;
					// 5 opens a group-buy page. Types 0 to 4 also carry the advert id.
					int type = object.optInt("type");
					switch (type) {
					case 0:
						it = new Intent(mContext, StoreDetailActivity.class);
						it.putExtra("nativeCode", object.optInt("nativeCode"));
						//临时指定
						it.putExtra("storeGoods", 1);
						// The extra array is added only when it is non-empty, so otherwise the
						// receiving screen gets no Data extra.
						if (mMoreType != null && mMoreType.length() > 0) {
							it.putExtra("Data", mMoreType.toString());
						}
						//添加广告信息
						it.putExtra("advertType", "advertType");
						it.putExtra("advertId", object.optLong("advertId"));
						break;
					case 1:
						it = new Intent(mContext, StorePersonActivity.class);
						it.putExtra("shopId", object.optString("nativeCode"));
						//添加广告信息
						it.putExtra("advertType", "advertType");
						it.putExtra("advertId", object.optLong("advertId"));
						break;
					case 2:
						it = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
						it.putExtra("shopId", object.optString("nativeCode"));
						//添加广告信息
						it.putExtra("advertType", "advertType");
						it.putExtra("advertId", object.optLong("advertId"));
						break;
					case 3:
						it = new Intent(mContext, WebViewActivity.class);
						it.putExtra("url", object.optString("targetUrl"));
						//添加广告信息
						it.putExtra("advertType", "advertType");
						it.putExtra("advertId", object.optLong("advertId"));
						break;
					case 4:
						it = new Intent(mContext, StoreDetailActivity.class);
						it.putExtra("name", "");
						it.putExtra("parentType", "");
						it.putExtra("sort", "all");
						it.putExtra("subType", object.optString("nativeCode"));
						it.putExtra("shopId", object.optString("targetId"));
						//临时指定
						it.putExtra("storeGoods", 1);
						//添加广告信息
						it.putExtra("advertType", "advertType");
						it.putExtra("advertId", object.optLong("advertId"));
						break;
					case 5:
						it = new Intent(mContext, GroupBuyDetailActivity.class);
						it.putExtra("id", object.optLong("nativeCode"));
						break;
					}
					// Any other type value leaves the Intent null, and the tap does nothing.
					if (it != null) {
						mContext.startActivity(it);
					}
					break;
				case Type_NewLife:
					// The NewLife branch routes each type code exactly as the Life branch does.
					Intent intent = null;
					int natype = object.optInt("type");
					switch (natype) {
					case 0:
						intent = new Intent(mContext, StoreDetailActivity.class);
						intent.putExtra("nativeCode", object.optInt("nativeCode"));
						//临时指定
						intent.putExtra("storeGoods", 1);
						if (mMoreType != null && mMoreType.length() > 0) {
							intent.putExtra("Data", mMoreType.toString());
						}
						//添加广告信息
						intent.putExtra("advertType", "advertType");
						intent.putExtra("advertId", object.optLong("advertId"));
						break;
					case 1:
						intent = new Intent(mContext, StorePersonActivity.class);
						intent.putExtra("shopId", object.optString("nativeCode"));
						//添加广告信息
						intent.putExtra("advertType", "advertType");
						intent.putExtra("advertId", object.optLong("advertId"));
						break;
					case 2:
						intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
						intent.putExtra("shopId", object.optString("nativeCode"));
						//添加广告信息
						intent.putExtra("advertType", "advertType");
						intent.putExtra("advertId", object.optLong("advertId"));
						break;
					case 3:
						intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("url", object.optString("targetUrl"));
						//添加广告信息
						intent.putExtra("advertType", "advertType");
						intent.putExtra("advertId", object.optLong("advertId"));
						break;
					case 4:
						intent = new Intent(mContext, StoreDetailActivity.class);
						intent.putExtra("name", "");
						intent.putExtra("parentType", "");
						intent.putExtra("sort", "all");
						intent.putExtra("subType", object.optString("nativeCode"));
						intent.putExtra("shopId", object.optString("targetId"));
						//临时指定
						intent.putExtra("storeGoods", 1);
						//添加广告信息
						intent.putExtra("advertType", "advertType");
						intent.putExtra("advertId", object.optLong("advertId"));
						break;
					case 5:
						intent = new Intent(mContext, GroupBuyDetailActivity.class);
						intent.putExtra("id", object.optLong("nativeCode"));
						break;
					}
					if (intent != null) {
						mContext.startActivity(intent);
					}
					break;
				}
				
			}
		});
	}

	/**
	 * Replaces the banners and, when any exist, resets the indicator and scrolling; a null or
	 * empty array only refreshes the adapter, which then reports zero items.
	 */
	public void setData(JSONArray dataList){
		mBannerList = dataList;
		if(mBannerList!=null&&mBannerList.length()>0){
			// 更新翻页指示
			mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mContext, 11), Utils.dipToPixels(mContext, 3));
			// With several banners the gallery starts at length times 1,000,000, a multiple of the
			// length. For example, 4 banners start at position 4000000, which is index 0, leaving
			// a long run of positions to scroll back through.
			if(mBannerList.length()==1)
				mGallery.setSelection(0);
			else
				mGallery.setSelection(mBannerList.length()*1000000);
			// Gives the auto gallery the real banner count and 4000 as its duration before
			// starting auto scroll.
			mGallery.setLength(mBannerList.length());
			mGallery.setDuration(4000);
			mGallery.setAutoScroll();
		}
		onNotify();
	}
	
	/**
	 * Same as setData(JSONArray), but it also stores the extra array used for type-0 store taps.
	 */
	public void setData(JSONArray dataList,JSONArray moreType){
		mBannerList = dataList;
		mMoreType = moreType;
		if(mBannerList!=null&&mBannerList.length()>0){
			// 更新翻页指示
			mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mContext, 11), Utils.dipToPixels(mContext, 3));
			if(mBannerList.length()==1)
				mGallery.setSelection(0);
			else
				mGallery.setSelection(mBannerList.length()*1000000);
			mGallery.setLength(mBannerList.length());
			mGallery.setDuration(4000);
			mGallery.setAutoScroll();
		}
		onNotify();
	
	}

	/**
	 * Makes the gallery recount and redraw from the current mBannerList.
	 */
	public void onNotify(){
		if(mGalleryAdapter!=null)
			mGalleryAdapter.notifyDataSetChanged();
	}

}
