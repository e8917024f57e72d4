/*
 * Shows a grid of service shortcuts from a JSON array, limited to nine entries, followed by a
 * final cell that opens the full service list. The anonymous adapter reads mDataList and
 * mCampusMore directly, so setData only swaps these fields and asks the adapter to redraw. Each
 * cell's click handler opens either the list screen or the tapped service through DataLoader.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.ServicesMoreListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageServiceModuleView extends FrameLayout{
	ViewGroup mGroupView;
	StaticGridView mGridView;
	
	JSONArray mDataList;
	JSONObject mCampusMore;
	ContentAdapter mAdapter;
	/**
	 * Cached cell height in pixels; 0 means it has not been computed yet.
	 */
	int mItemHright = 0;
	
	public HomepageServiceModuleView(Context context) {
		super(context);
		initView(context);
	}
	
	public HomepageServiceModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private int getItemHeight(Context context){
		// Five columns across the screen minus 20dp, plus 10dp for the label; e.g. a 1080px width
		// where the dips convert to 60px and 30px gives 1020 / 5 + 30 = 234px. It is computed once
		// and then reused.
		if(mItemHright == 0) mItemHright = (int) ((context.getResources().getDisplayMetrics().widthPixels-Utils.dipToPixels(context, 20.0F))/5.0 + Utils.dipToPixels(context, 10.0F));
		return mItemHright;
	}
	
	public void setData(JSONArray list, JSONObject campusMode){
		mDataList = list;
		mCampusMore = campusMode;
		onNotify();
	}
	
	public void onNotify(){
		if(mAdapter != null) mAdapter.notifyDataSetChanged();
	}
	
	private int getAdapterCount(){
		// Cells are the services plus one trailing cell, capped at ten: an empty list gives 1,
		// four services give 5, and twelve give 10, which drops items past index 8.
		if(mDataList == null || mDataList.length() <= 0) return 1;
		else if(mDataList.length()>=9) return 10;
		else return mDataList.length()+1;
	}
	
	private void initView(final Context context) {
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_unlinkage_homepage_service, this);
		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		
		mGridView.setAdapter(mAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				return getAdapterCount();
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if(view == null) {
					view = View.inflate(context, R.layout.itemcell_unlinkage_homepage_service, null);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getItemHeight(context));
					view.setLayoutParams(params);
				}
				// The last position is always the "more" cell; it uses mCampusMore's image and
				// resourceName when an image is present, otherwise the built-in all-services icon
				// and label.
				if(position == getAdapterCount()-1){
					// Clearing the background first stops a recycled cell from keeping the default
					// icon behind a loaded image.
					view.findViewById(R.id.img).setBackgroundResource(0);
					if(mCampusMore!=null && mCampusMore.optString("image").length()>0){
						ImageLoader.getInstance().displayImage(mCampusMore.optString("image") 
								, (ImageView)view.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsRoundServices);
						((TextView)view.findViewById(R.id.tv_name)).setText(mCampusMore.optString("resourceName"));
					}else{
						view.findViewById(R.id.img).setBackgroundResource(R.drawable.home_icon_all);
						((TextView)view.findViewById(R.id.tv_name)).setText(R.string.unlinkage_homeservice_all);
					}
				}else {
					JSONObject itemObj = mDataList.optJSONObject(position);
					if(itemObj != null) {
						view.findViewById(R.id.img).setBackgroundResource(0);//防止残留默认图片
						ImageLoader.getInstance().displayImage(itemObj.optString("thumbImage") 
								, (ImageView)view.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsRoundServices);
						((TextView)view.findViewById(R.id.tv_name)).setText(itemObj.optString("name"));
					}
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The last cell opens the service list, passing the title as an int string
						// resource id and hotType "1"; the other cells open the tapped service.
						if(position == mAdapter.getCount()-1){
							Intent intent = new Intent(context, ServicesMoreListActivity.class);
							intent.putExtra("title", R.string.unlinkage_homeservice_all);
							intent.putExtra("hotType", "1");
							context.startActivity(intent);
						}else{
							// Guards against a tap on a cell whose data is gone or is not a JSON
							// object.
							if(mDataList == null || mDataList.length() == 0) return;
							JSONObject itemObj = mDataList.optJSONObject(position);
							if(itemObj == null) return;
							DataLoader.getInstance().openNativeOrThirdWeb(context, itemObj, false);
						}
					}
				});
				return view;
			}
		});
	}
}
