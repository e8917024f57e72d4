/*
 * Shows a paged pull-to-refresh list of information items on top of PageListViewPullFragment,
 * filling in its hooks: the adapter, an empty header, item clicks, refresh and load-more.
 * OnRefreshListener and OnReMoreListener set mPageNo and mIsReadmore, and loadData then requests
 * 20 items for that page. taskFinished either replaces mDataList or appends to it, then hands it
 * to the adapter through updataPageData. When it is embedded as a tab, setIsUnlinkage(true) makes
 * it start a refresh by itself shortly after creation.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.zc.hsxy.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 
* @describe：校友
*/
public class FragmentSchoolFellow extends PageListViewPullFragment {
	/**
	 * Read only in onCreate, so it has to be set through setIsUnlinkage before onCreate runs.
	 */
	boolean mIsUnlinkage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		
		//进去后自动刷新
		if(mIsUnlinkage){
			// With the flag set, the list starts refreshing 100 ms after creation; the null check
			// covers the list being gone by then.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(mListView != null)
						mListView.startRefresh();
				};
				
			}, 100);
		}
	}
	
	@Override
	protected void eventHandle(EventMessage msg) {
		// 登录或都退出刷新页面
		if(msg.getType() == 2){
			OnRefreshListener();
			//强制刷新页面
			updataForce = true;
		}
	}
	
	public void setIsUnlinkage(boolean isUnlinkage){
		mIsUnlinkage = isUnlinkage;
	}
	
	@Override
	public void getAdapter() {
		// Stores a new adapter in the inherited mListAdapter field; updataPageData later casts it
		// back to HomePageListAdapter.
		mListAdapter = new HomePageListAdapter(mActivity);
	}

	/**
	 * Left empty, so no header view is supplied.
	 */
	@Override
	public void getHeaderView() {
		
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		if(mDataList == null || mDataList.length() == 0)
			return;
		//处理返回头部item点击事件,position 包含头部
		JSONObject data = mDataList.optJSONObject(position - 1);
		if(data == null)
			return;
		//点击item事件
		if(data.has("pageView")){
			try {
				data.put("pageView",data.optInt("pageView", 0) + 1);
			} catch (Exception e) {
			}
		}
		DataLoader.getInstance().openResource(mActivity,
				data.optInt("ownerResource",0), data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//强制刷新页面
		if(updataForce){
			updataForce = false;
			//强制刷新页面
			updataPageData();
		}
		//刷新数据
		if(mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
	}

	
	// 是否加载更多
	private boolean mIsReadmore = false;
	
	// 当前页码
	private int mPageNo = 1;
	
	// 加载数据
	private void loadData() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("pageNo", mPageNo);
		paramsMap.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_stumessageGetInformations, paramsMap,
				this);
	}

	@Override
	public void OnRefreshListener() {
		// 当前页码
		mPageNo = 1;
		// Page 1 with the append flag cleared makes the reply replace the list.
		mIsReadmore = false;
		loadData();
	}

	@Override
	public void OnReMoreListener() {
		// 下一页
		mPageNo++;
		// mPageNo is advanced before the request and stepped back in taskFinished if it fails. For
		// example, a failed load of page 3 leaves mPageNo at 2.
		mIsReadmore = true;
		loadData(); 
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean notifyUI) {
		super.taskFinished(taskType, result, notifyUI);
		if(mListView != null)
			mListView.complete();
		if (result == null) {
			return;
		}
		// A failed load-more undoes the page advance and clears the append flag before the toast
		// is shown.
		if (mIsReadmore && (result instanceof Error || result instanceof Exception || result instanceof String)) {
			mIsReadmore = false;
			mPageNo--;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if(result instanceof String){
			Toast.makeText(mActivity,(String)result,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_stumessageGetInformations:// 获取资讯列表
			//item数据
			JSONArray dataArry = null;
			if(result instanceof JSONObject){
				JSONObject data = (JSONObject) result;
				if(data.has("items")){
					dataArry = data.optJSONArray("items");
					// A full page of 20 or more items enables load-more; fewer items means this
					// was the last page.
					if(dataArry != null && dataArry.length() > 19)
						mListView.setRemoreable(true);
					else 
						mListView.setRemoreable(false);
					
					//是否是添加数据
					if(mIsReadmore){
						mIsReadmore = false;
						//添加数据
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, dataArry);
					}else{
						//第一次加载
						mDataList = dataArry;
					}
				}else{
					// Without an items key the list keeps its data, but load-more is turned off.
					mListView.setRemoreable(false);
				}
			}else{
				mListView.setRemoreable(false);
			}
			//更新视图
			updataPageData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新页面UI
	 */
	private void updataPageData(){
		// The cast matches the adapter type created in getAdapter.
		if(mListAdapter != null)
			((HomePageListAdapter)mListAdapter).setData(mDataList);
	}
}
