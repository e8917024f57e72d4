/*
 * Shows a grid of service categories from a JSON array, each cell with an icon and a name, and
 * opens ServiceTypeListActivity for the tapped category. initView builds the grid and its
 * listeners once. setData swaps in the array and refreshes the adapter, which reads the same
 * mDataList field on every count, draw and tap.
 */
package com.zc.hsxy.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.ServiceTypeListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallHeaderTypeView extends FrameLayout{
	Context mContext;
	
	View mGroupView;

	/* 网格视图 */
	StaticGridView mGridView;
	ContentAdapter mGridAdapter;
	JSONArray mDataList;
	
	public HallHeaderTypeView(Context context) {
		super(context);
		initView(context);
	}
	public HallHeaderTypeView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}
	private void initView(Context context){
		mContext = context;
		mGroupView = ViewGroup.inflate(context, R.layout.group_newphase_hall_grid_type, this);
		mGridView = (StaticGridView)mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// A null array, as before the first setData, gives an empty grid.
				if(mDataList!=null&&mDataList.length()>0)
					return mDataList.length();
				else
					return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				if (convertView == null)
					view = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service_type, null);
				else
					view =  convertView;
				// Entries that are not JSON objects are skipped, so a reused cell keeps its
				// previous icon and name.
				JSONObject object = mDataList.optJSONObject(position);
				if(object!=null){
					// 设置图片
					ImageLoader.getInstance().displayImage(object.optString("image"), (ImageView)view.findViewById(R.id.imageview_icon),ImageLoaderConfigs.displayImageOptionsRoundServices);
					((TextView)view.findViewById(R.id.tv_name)).setText(object.optString("name"));
				}
				return view;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				if(mDataList==null||mDataList.length()==0)
					return;
				JSONObject object = mDataList.optJSONObject(pos);
				if(object==null)
					return;
				// Passes the category's id and name as strings; a missing key becomes an empty
				// string through optString.
				Intent it = new Intent(mContext, ServiceTypeListActivity.class);
				it.putExtra("id", object.optString("id"));
				it.putExtra("name", object.optString("name"));
				mContext.startActivity(it);
			}
		});
	}
	
	/**
	 * Only replaces the array and redraws; visibility and column count stay as the layout defines
	 * them.
	 */
	public void setData(JSONArray dataList){
		mDataList = dataList;
		if(mGridAdapter!=null)
			mGridAdapter.notifyDataSetChanged();
		
	
	}
}
