/*
 * Builds the home page header from an inflated layout that holds a banner and a service grid, and
 * passes JSON lists to them. initView sets the banner height once, at construction. setBannerList
 * and setServiceList forward data to the two child views, and the banner is hidden whenever its
 * list is null or empty.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageHeaderView extends FrameLayout {
	Context mContext;
	ViewGroup mGroupView;
	
	BannerView mBannerView;
	HomepageServiceModuleView mServiceView;
	
	public HomePageHeaderView(Context context) {
		super(context);
		initView(context);
	}
	
	public HomePageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup) ViewGroup.inflate(context, R.layout.unlinkage_homepage_headerview, this);
		
		mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
		mServiceView = (HomepageServiceModuleView) mGroupView.findViewById(R.id.service);
		
		mBannerView.setType(0);
		
		// The cast assumes the banner's parent in the layout is a LinearLayout; any other parent
		// type would throw a ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
		params.height = Utils.realUnlinkageBannerHeight(context);
		mBannerView.setLayoutParams(params);
	}
	
	public void setBannerList(JSONArray list){
		if(mBannerView != null) {
			// setData is called even for a null or empty list; only visibility depends on the
			// length.
			mBannerView.setData(list);
			if(list == null || list.length() == 0) Utils.setViewStatus(mBannerView, View.GONE);
			else  Utils.setViewStatus(mBannerView, View.VISIBLE);
		}
	}
	
	public void setServiceList(JSONArray list, JSONObject campusMode){
		if(mServiceView != null) {
			mServiceView.setData(list, campusMode);
		}
	}
	
	public BannerView getBannerView(){
		return mBannerView;
	}
}
