/*
 * Shows one page-loaded list of approval records whose status wording depends on mType, which the
 * host sets through setType. Refresh requests page 1 and replaces the data; load-more requests the
 * next page and appends, with mIsReadMore telling taskFinished which to do. taskFinished stops the
 * list's loading state, shows errors as a toast, decides from the page size whether more pages can
 * be loaded, and shows the header view only when the list is empty. Tapping a row opens
 * UniOfficesActivity with the row's commonWorkEntity id.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUniOfficesFragment extends PageListViewPullFragment{
	/**
	 * 1 or 2 selects which status labels getView uses and is sent to the server as the type
	 * parameter; any other value leaves the status text untouched.
	 */
	int mType = 1;
	/**
	 * Last page loaded successfully; it advances only in taskFinished, after an appended page
	 * arrives.
	 */
	int mPageNo = 1;
	static final int PageSize = 20;
	boolean mIsReadMore = false;
	ViewGroup mHeaderView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the list already exists, load-more is turned off until a full page arrives, and a
		// refresh is started.
		if(mListView != null){
			mListView.setRemoreable(false);
			mListView.startRefresh();
		}
	}

	public void setType(int type){
		mType = type;
	}

	@Override
	public void getHeaderView() {
		mHeaderView = (ViewGroup) View.inflate(mActivity, R.layout.group_myunioffices_headerview, null);
		// Hidden at first; taskFinished shows it whenever the loaded list is empty. It is added as
		// a non-selectable header.
		Utils.setViewStatus(mHeaderView, View.GONE);
		mListView.addHeaderView(mHeaderView, null, false);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter(){

			@Override
			public int getCount() {
				if(mDataList == null || mDataList.length() <= 0)
					return 0;
				return mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = View.inflate(mActivity, R.layout.itemcell_myunioffices_list, null);
					// Fixed 65dp row height, converted to pixels for this display.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 65)));
				}

				JSONObject obj = mDataList.optJSONObject(position);
				if(obj != null){
					// Type 1 labels auditStatus 0, 1 and 2. Other values clear the text, so a
					// recycled row does not keep the label it showed before.
					switch (mType) {
					case 1:
						switch (obj.optInt("auditStatus", 0)) {
						case 0:
							((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_0);
							break;
						case 1:
							((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.unioffices_auditStatus_1);
							break;
						case 2:
							((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_2);
							break;

						default:
							((TextView)convertView.findViewById(R.id.tv_statu)).setText("");
							break;
						}
						break;
					case 2:
						// Type 2 only tells status 3 apart from every other value, including a
						// missing status, which reads as 0.
						if(obj.optInt("auditStatus", 0) != 3){
							((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_4);
						}else{
							((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_3);
						}
						break;

					default:
						break;
					}
					((TextView)convertView.findViewById(R.id.tv_date)).setText(Utils.friendlyTime(mActivity, obj.optLong("update_Date")));

					JSONObject obj1 = obj.optJSONObject("commonWorkEntity");
					if(obj1 != null){
						((TextView)convertView.findViewById(R.id.tv_name)).setText(obj1.optString("name"));
						ImageLoader.getInstance().displayImage(obj1.optString("image"), (ImageView)convertView.findViewById(R.id.imageview),ImageLoaderConfigs.displayImageOptionsRoundServices);
					}
				}


				return convertView;
			}
		};
	}

	@Override
	protected void eventHandle(EventMessage message) {

	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
		if(mDataList == null || mDataList.length() == 0)
			return;
		// The data index is two less than the list position, so taps at positions 0 and 1 give an
		// out-of-range index, get null back and return.
		JSONObject obj = mDataList.optJSONObject(position - 2);
		if(obj == null)
			return;

		JSONObject obj1 = obj.optJSONObject("commonWorkEntity");
		if(obj1 != null){
			Intent intent = new Intent(mActivity,UniOfficesActivity.class);
			intent.putExtra("id",obj1.optString("id"));
			startActivity(intent);
		}
	}

	@Override
	public void OnRefreshListener() {
		// Refresh starts again at page 1. mIsReadMore is set false, so the result replaces the list
		// instead of appending.
		mIsReadMore = false;
		mPageNo = 1;
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("pageNo", mPageNo);
		map.put("pageSize", PageSize);
		map.put("type", mType+"");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetApprovalList, map, this);		
	}

	@Override
	public void OnReMoreListener() {
		mIsReadMore = true;
		HashMap<String,Object> map = new HashMap<String,Object>();
		// Asks for the page after mPageNo without changing it; a null or Error result returns
		// before the increment in taskFinished, so the next load-more requests the same page
		// again.
		map.put("pageNo", mPageNo + 1);
		map.put("pageSize", PageSize);
		map.put("type", mType+"");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetApprovalList, map, this);
	}

	@Override
	public void taskFinished(TaskType handle, Object result, boolean BackStage) {
		super.taskFinished(handle, result, BackStage);

		// Ends the pull or load-more spinner before any early return, so failures also stop it.
		if(mListView != null)
			mListView.complete();

		if(result == null)
			return;
		if(result instanceof Error){
			Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (handle) {
		case TaskOrMethod_CommonWorkGetApprovalList:
			JSONArray list = null;
			if(result instanceof JSONObject){
				JSONObject json = (JSONObject)result;
				if(json.has("items"))
					list = json.optJSONArray("items");
			}
			// A page of at least PageSize (20) items enables load-more; for example 20 items turn
			// it on, while 19 items or a missing items array turn it off.
			if(list != null && list.length() > PageSize-1){
				mListView.setRemoreable(true);
			}else
				mListView.setRemoreable(false);

			if(mIsReadMore){
				mIsReadMore = false;
				mPageNo++;
				mDataList = DataLoader.getInstance().joinJSONArray(mDataList, list);
			}else
				mDataList = list;

			if(mDataList != null && mDataList.length() != 0){
				Utils.setViewStatus(mHeaderView, View.GONE);
			}else{
				Utils.setViewStatus(mHeaderView, View.VISIBLE);
			}
			if(mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
}
