/*
 * Shows the teaching center home: a pull-to-refresh list built on the shared list activity base,
 * with a header holding banners and a campus service grid. Opening the screen starts a refresh
 * that asks for page 1 of the home list, and load-more asks for later pages. taskFinished handles
 * both replies, filling the header only from a first page, replacing or appending the item list
 * and passing it to the adapter. A first reply with no items, banners or services shows a dialog
 * that closes the screen.
 */
package com.zc.hsxy.teaching_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.teaching_center.adapter.TeachingHomeAdapter;
import com.zc.hsxy.teaching_center.view.TeachingHomeHeaderView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachingCenterHomeActivity extends ListViewPullActivity{

	private static final int PageSize = 20;
	
	private int mPageNo = 1;
	private boolean mIsReadMore = false;
	private JSONArray mInfoItemList;
	
	/**
	 * Stays hidden until a first-page reply carries banners or campus services.
	 */
	TeachingHomeHeaderView mHeaderView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText(R.string.teaching_center_title);
		
		// The list refresh starts right away so the first page is fetched as the screen opens.
		mListView.startRefresh();
	}
	
	@Override
	public void getHeaderView() {
		mHeaderView = new TeachingHomeHeaderView(this);
		// Hidden at first so the empty header takes no space before data arrives.
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);
		
	}
	
	@Override
	public void getAdapter() {
		mListAdapter = new TeachingHomeAdapter(this);
	}
	
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Clicks are ignored until items have loaded.
		if(mInfoItemList == null || mInfoItemList.length() == 0){
			return;
		}
		
		// 列表前有两个头部视图
		JSONObject item = mInfoItemList.optJSONObject(position-2);
		if (item != null) {
			
			// The item's ownerResource value, 0 when absent, is passed to the data loader together
			// with the item to choose what to open.
			int ownerResource = item.optInt("ownerResource", 0);
			DataLoader.getInstance().openResource(TeachingCenterHomeActivity.this, ownerResource, item);
			
		}
	}
	
	@Override
	public void OnRefreshListener() {

		// Refresh always restarts at page 1 and clears the load-more flag, so its reply replaces
		// the list and rebuilds the header.
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> dicParams = new HashMap<String, Object>();
		dicParams.put("pageNo", mPageNo);
		dicParams.put("pageSize", PageSize);
		
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Teachingcenter_Gethomelist, dicParams, this);
	}

	@Override
	public void OnRemoreListener() {

		// The page is raised before sending; taskFinished lowers it again if the reply is an
		// error.
		++mPageNo;
		mIsReadMore = true;

		HashMap<String, Object> dicParams = new HashMap<String, Object>();
		dicParams.put("pageNo", mPageNo);
		dicParams.put("pageSize", PageSize);
		
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Teachingcenter_Gethomelist, dicParams, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isLast) {
		super.taskFinished(taskType, result, isLast);
		
		if (mListView != null) {
			mListView.complete();
		}

		if (result == null) {
			return;
		}

		// A failed load-more gives back its page number so the next attempt asks for the same
		// page; this runs before the error branches below return.
		if (mIsReadMore && taskType == TaskType.TaskOrMethod_Teachingcenter_Gethomelist
				&& (result instanceof Error || result instanceof Exception || result instanceof String)) {
			--mPageNo;
			mIsReadMore = false;
		}

		if (result instanceof Error) {
			String errorMsg = ((Error) result).getMessage();
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		if (result instanceof Exception) {
			String errorMsg = ((Exception) result).getMessage();
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		if (result instanceof String) {
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
	
			
			case TaskOrMethod_Teachingcenter_Gethomelist:
	
				if (result instanceof JSONObject) {
	
					JSONObject jSONObject = (JSONObject) result;
	
					// Only a first page where items, banner and campusServer are all missing or
					// empty counts as no data; the dialog's confirm button closes the screen.
					if(!mIsReadMore && (!jSONObject.has("items") || jSONObject.optJSONArray("items").length() <= 0) && (!jSONObject.has("banner") || jSONObject.optJSONArray("banner").length() <= 0) && (!jSONObject.has("campusServer") || jSONObject.optJSONArray("campusServer").length() <= 0)){
					
						new AlertDialog.Builder(this).setMessage(getString(R.string.no_data_inmediatery)).setPositiveButton(getString(R.string.confirm), 
								new DialogInterface.OnClickListener() {
					
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										TeachingCenterHomeActivity.this.finish();
									}
						}).create().show();
					
						break;
					}
					
					JSONArray infoItemList = jSONObject.optJSONArray("items");
	
					// A full page of 20 items enables load-more; fewer means this was the last
					// page.
					if (infoItemList != null && infoItemList.length() > PageSize-1) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
	
					if (!mIsReadMore) {
	
						boolean head = false;
						if(jSONObject.has("banner") && jSONObject.optJSONArray("banner").length() > 0){
							if(mHeaderView != null && mHeaderView.getVisibility() == View.GONE){
								mHeaderView.setVisibility(View.VISIBLE);
							}
							
							mHeaderView.setBannerList(jSONObject.optJSONArray("banner"));
							head = true;
						}
						
						if(jSONObject.has("campusServer") && jSONObject.optJSONArray("campusServer").length() > 0){
							if(mHeaderView != null && mHeaderView.getVisibility() == View.GONE){
								mHeaderView.setVisibility(View.VISIBLE);
							}
							
							mHeaderView.setGridViewList(jSONObject.optJSONArray("campusServer"));
							head = true;
						}
						
						// With neither banners nor services the header is hidden again, removing
						// one shown by an earlier refresh.
						if(!head && mHeaderView != null){
							mHeaderView.setVisibility(View.GONE);
						}
						
						mInfoItemList = infoItemList;
						
					} else {
						// Load-more appends the page and leaves the header as the first page set
						// it.
						mIsReadMore = false;
						mInfoItemList = DataLoader.getInstance().joinJSONArray(mInfoItemList, infoItemList);
					}
	
					if (mListAdapter != null) {
						((TeachingHomeAdapter) mListAdapter).setData(mInfoItemList);
					}
	
				} else {
					// A reply that is not a JSON object ends paging.
					mListView.setRemoreable(false);
				}
				break;
	
		}
		
	}
	
}
