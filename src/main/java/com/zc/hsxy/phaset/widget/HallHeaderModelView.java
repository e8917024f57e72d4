/*
 * Shows one titled group of hall entries as a grid of icon-and-name cells, with a "more" control
 * that opens a full list. initView inflates the layout and wires the adapter and click listeners
 * once. setData later supplies the JSON array, the group type and the hot type. The title, column
 * count, visibility and cell contents all read from that shared state. Tapping a cell hands its
 * JSON object to DataLoader, and tapping "more" starts ServicesMoreListActivity with the stored
 * hot type, so setData should run before either tap.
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

public class HallHeaderModelView extends FrameLayout{
	Context mContext;
	
	/**
	 * Group type codes accepted by setData; they pick the title string and the grid's column
	 * count.
	 */
	public final static int GroupType_HotServer = 0;
	public final static int GroupType_HotWork = 1;
	public final static int GroupType_HotCourse = 2;
	int mGroupType=GroupType_HotServer;
	
	View mGroupView;

	/* 网格视图 */
	StaticGridView mGridView;
	ContentAdapter mGridAdapter;
	JSONArray mDataList;
	private String mHotType;
	
	public HallHeaderModelView(Context context) {
		super(context);
		initView(context);
	}
	public HallHeaderModelView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}
	private void initView(Context context){
		mContext = context;
		mGroupView = ViewGroup.inflate(context, R.layout.group_newphase_hall_grid, this);
		mGridView = (StaticGridView)mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Reads mDataList on each call, so a null or empty array, as before setData,
				// yields an empty grid rather than an error.
				if(mDataList!=null&&mDataList.length()>0)
					return mDataList.length();
				else
					return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				if(mGroupType == GroupType_HotCourse){
					if (convertView == null)
						view = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service, null);
					else
						view =  convertView;
				}else{
					if (convertView == null)
						view = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service, null);
					else
						view =  convertView;
				}
				// optJSONObject returns null for a non-object entry, and then a recycled cell
				// keeps its earlier icon and name.
				JSONObject object = mDataList.optJSONObject(position);
				if(object!=null){
					// 设置图片
					ImageLoader.getInstance().displayImage(object.optString("image"), (ImageView)view.findViewById(R.id.imageview_icon),ImageLoaderConfigs.displayImageOptionsRoundServices);
					String nameStr = object.optString("name");
					// Names longer than five characters are cut to five plus an ellipsis, so a
					// seven-character name shows as its first five characters followed by "...".
					if (!Utils.isTextEmpty(nameStr) && nameStr.length() > 5) {
						nameStr = nameStr.substring(0,5) + "...";
					}
					((TextView)view.findViewById(R.id.tv_name)).setText(nameStr);
				}
				return view;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				// Taps before any data is set, or on entries that are not JSON objects, are
				// ignored.
				if(mDataList==null||mDataList.length()==0)
					return;
				JSONObject object = mDataList.optJSONObject(pos);
				if(object==null)
					return;
				DataLoader.getInstance().openNativeOrThirdWeb(mContext, object, false);
			}
		});
		mGroupView.findViewById(R.id.group_service_more).setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ServicesMoreListActivity.class);
				// mHotType is whatever the last setData passed, or null if setData has not run
				// yet.
				it.putExtra("hotType", mHotType);
				mContext.startActivity(it);
			}
		});
	}
	
	
	/**
	 * Maps the group type code to its title string; codes other than 0, 1 and 2 leave the title
	 * unchanged.
	 */
	private void setName(int addFlag){
		if(mGroupView==null)
			return;
		switch (addFlag) {
		case 0:
			((TextView)mGroupView.findViewById(R.id.textview_name)).setText(R.string.column_hall_service);
			break;
		case 1:
			((TextView)mGroupView.findViewById(R.id.textview_name)).setText(R.string.column_hall_work);
			break;
		case 2:
			((TextView)mGroupView.findViewById(R.id.textview_name)).setText(R.string.column_hall_video);
			break;
		}
	}
	
	public void setData(JSONArray dataList,int groupType,String hotType){
		mDataList = dataList;
		mGroupType = groupType;
		mHotType = hotType;
		setName(groupType);
		// Hot courses use two columns, and the other two types use four; an unknown type keeps the
		// previous column count.
		switch (groupType) {
		case GroupType_HotServer:
			setName(groupType);
			mGridView.setNumColumns(4);
			break;
		case GroupType_HotWork:
			setName(groupType);
			mGridView.setNumColumns(4);
			break;
		case GroupType_HotCourse:
			setName(groupType);
			mGridView.setNumColumns(2);
			break;
		}
		// An empty array hides the whole group, including its title and "more" control; dataList
		// must be non-null here because its length is read.
		if (mDataList.length() == 0) {
			mGroupView.setVisibility(View.GONE);
		}else{
			mGroupView.setVisibility(View.VISIBLE);
		}
		// Refreshes the grid so getView rereads the new array and group type.
		if(mGridAdapter!=null)
			mGridAdapter.notifyDataSetChanged();
		
	
	}
}
