/*
 * Shows a paged, pull-to-refresh list of campus services loaded through DataLoader, in one of two
 * modes. In browse mode a tap opens the tapped item. In add mode each row shows a tick or no-tick
 * icon read from a shared id-to-Boolean map, and a tap toggles that entry and notifies the hosting
 * SchoolyardServiceAddActivity. Each request reads the type id and mode when it is built, and
 * taskFinished either replaces the list or appends the new page, then decides whether load-more
 * stays enabled.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SchoolyardServiceMoreFragment extends BaseFragment{
	
	/** 列表对象 */
	private PullToRefreshListView mListView;
	/** 列表数据源 */
	private JSONArray mDataArr;
	/** 列表适配器 */
	private ContentAdapter mListViewAdapter;
	/** 分页数据 */
	private int mCurrentPage = 1;
	/** 是否是分页加载更多*/
	private boolean mIsReadMore = false;
	
	/**
	 * Sent as "typeId" with every list request.
	 */
	private String mTypeId;
	
	/**
	 * Turns on add mode: shows the selection icon, sends "contains" as "0" instead of "1", and
	 * makes taps toggle selection instead of opening the item.
	 */
	private boolean mIsTypeAdd = false;
	
	/**
	 * Selection state keyed by item id, where true means ticked; setIdList stores the caller's map
	 * reference, so changes made here are visible to the caller.
	 */
	private HashMap<String, Boolean> mIdList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent, hence the InflateParams suppression; initListView needs
		// mMainLayout, so it must run after this.
		mMainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_schoolyardservice_more, null);
		initListView();
	}
	
	public void setTypeId(String typeId){
		this.mTypeId = typeId;
	}
	
	public void setIsTypeAdd(boolean isTypeAdd){
		this.mIsTypeAdd = isTypeAdd;
	}
	
	public void setIdList(HashMap<String, Boolean> idList){
		this.mIdList = idList;
	}
	
	private void initListView() {
		mListView = (PullToRefreshListView)mMainLayout.findViewById(R.id.pullto_listview);
		mListViewAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if(mDataArr!=null && mDataArr.length()>0){
					return mDataArr.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = View.inflate(mActivity, R.layout.listcell_schoolyardservice_more, null);
					// Rows are inflated without a parent, so the fixed 80dp height is set
					// explicitly here.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 80.0F));
					convertView.setLayoutParams(lp);
				}
				JSONObject objData = mDataArr.optJSONObject(position);
				if(objData!=null){
					((TextView)convertView.findViewById(R.id.textview_title)).setText(objData.optString("name"));
					((TextView)convertView.findViewById(R.id.textview_desc)).setText(objData.optString("description"));
					String imageUrl = objData.optString("image");
					ImageLoader.getInstance().displayImage(imageUrl, ((ImageView)convertView.findViewById(R.id.imageview)), ImageLoaderConfigs.displayImageOptionsBg);
				
					convertView.findViewById(R.id.ico).setVisibility(mIsTypeAdd?View.VISIBLE:View.GONE);
					
					if(mIsTypeAdd && mIdList!=null){
						// An item with favoriteStatus "0" is ticked the first time it is drawn,
						// because its id is stored as true; after that the map decides. For
						// example, id "5" with status "0" and no entry becomes true and shows the
						// tick, and one tap later it is false and shows list_option_no.
						if(objData.has("favoriteStatus") && objData.optString("favoriteStatus").equalsIgnoreCase("0")){
							if(!mIdList.containsKey(objData.optString("id"))){
								mIdList.put(objData.optString("id"), true);
								convertView.findViewById(R.id.ico).setBackgroundResource(R.drawable.list_option_tick);
							}else{
								if(mIdList.get(objData.optString("id"))){
									convertView.findViewById(R.id.ico).setBackgroundResource(R.drawable.list_option_tick);
								}else{
									convertView.findViewById(R.id.ico).setBackgroundResource(R.drawable.list_option_no);
								}
							}
						}else{
							// Any other item is ticked only if the map holds true for its id; a
							// missing id shows list_option_no.
							if(mIdList.containsKey(objData.optString("id"))){
								if(mIdList.get(objData.optString("id"))){
									convertView.findViewById(R.id.ico).setBackgroundResource(R.drawable.list_option_tick);
								}else{
									convertView.findViewById(R.id.ico).setBackgroundResource(R.drawable.list_option_no);
								}
							}else{
								convertView.findViewById(R.id.ico).setBackgroundResource(R.drawable.list_option_no);
							}
						}
					}
				}
				
				return convertView;
			}
		};
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1 and marks the result as a replacement rather
				// than an append.
				mCurrentPage = 1;
				mIsReadMore = false;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pageNo", mCurrentPage);
				map.put("pageSize", 20);
				map.put("typeId", mTypeId);
				map.put("contains", mIsTypeAdd?"0":"1");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusListServers, map, SchoolyardServiceMoreFragment.this);
			}
		});
		mListView.setRemoreable(true);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			
			@Override
			public void onRemore() {
				// The page is advanced before the request is sent, and taskFinished rolls it back
				// if the request fails.
				mCurrentPage++;
				mIsReadMore = true;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pageNo", mCurrentPage);
				map.put("pageSize", 20);
				map.put("typeId", mTypeId);
				map.put("contains", mIsTypeAdd?"0":"1");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusListServers, map, SchoolyardServiceMoreFragment.this);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(mDataArr==null){
					return;
				}
				// The adapter index is position minus one, so position 0 yields -1, optJSONObject
				// returns null, and nothing happens.
				final JSONObject objData = mDataArr.optJSONObject(position-1);
				if(objData!=null){
					if(!mIsTypeAdd){
						DataLoader.getInstance().openNativeOrThirdWeb(mActivity, objData, false);
					}else{
						if(mIdList==null){
							mIdList = new HashMap<String, Boolean>();
						}
						// Toggles the entry: true becomes false, false becomes true, and an absent
						// id becomes true.
						if(mIdList.containsKey(objData.optString("id"))){
							if(mIdList.get(objData.optString("id"))){
								mIdList.put(objData.optString("id"), false);
							}else{
								mIdList.put(objData.optString("id"), true);
							}
						}else{
							mIdList.put(objData.optString("id"), true);
						}
						// Redraws the rows so the icon changes, then tells the host; in add mode
						// the host must be a SchoolyardServiceAddActivity or the cast throws.
						mListViewAdapter.notifyDataSetChanged();
						((SchoolyardServiceAddActivity)mActivity).changeIdList();
					}
				}
			}
		});
		mListView.startRefresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on resume so the icons match the current contents of the shared map.
		if(mListViewAdapter!=null){
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if(mListView!=null){
			// Ends the refresh or load-more indicator whatever the outcome.
			mListView.complete();
		}
		// A failed load-more undoes the page increment; if a request for page 3 fails,
		// mCurrentPage goes back to 2, so the next pull asks for page 3 again.
		if((result==null || result instanceof Error) && mIsReadMore && taskType==TaskType.TaskOrMethod_CampusListServers){
			mCurrentPage--;
			mIsReadMore = false;
		}
		if(result==null){
			return;
		}
		if(result instanceof Error){
			try {
				Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {}
			return;
		}
		switch (taskType) {
		case TaskOrMethod_CampusListServers:{
			JSONArray arr;
			if(result instanceof JSONObject){
				JSONObject objData = (JSONObject)result;
				if (objData.has("items")) {
					arr = objData.optJSONArray("items");
					// Load-more stays on only when a page has more than 10 items, although
					// pageSize is 20: 15 items keep it on, while 10 turn it off.
					if(arr!=null && arr.length()>10){
						mListView.setRemoreable(true);
					}else{
						mListView.setRemoreable(false);
					}
					if (mIsReadMore) {
						mIsReadMore = false;
						mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
					} else {
						mDataArr = arr;
					}
				}else{
					// If the result has no "items", load-more is turned off and the current data
					// is left as it is.
					mListView.setRemoreable(false);
				}
				
			}else{
				mListView.setRemoreable(false);
			}
			if(mListViewAdapter!=null){
				mListViewAdapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}

}
