/*
 * Shows the home feed as a pull-to-refresh list: a header view carries the banner and service
 * lists, and the adapter below it carries a paged list of info items. Pull-down, a type-2 event
 * and the initial startRefresh all reach refreshDataSource for page 1, while load-more asks for
 * the page after mPageNo; both requests come back through taskFinished. The mIsReadMore flag, set
 * before each request, tells taskFinished whether to replace the item list or append to it.
 * updataPageData then pushes the stored fields into the header and adapter. Paging state, the list
 * view and the force-refresh flag are inherited from EventFragment.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 
* @describe：首页
*/
public class FragmentHomepage extends EventFragment {
	/**
	 * Adapter for the info-item rows, created in initListView and fed through updataPageData.
	 */
	HomePageListAdapter mListAdapter;
	HomePageHeaderView mHeaderView;
	//数据对象
	JSONObject mDataObj;
	//banner列表
	JSONArray mBannerList;
	//校园信息
	JSONArray mInfoItemList;
	//校园服务列表
	JSONArray mCampusServerList;
	//查看更多
	JSONObject mCampusMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unlinkage_homepage);
		
		initListView();
		
	} 
	
	/**
	 * Resets paging to page 1 and clears the append flag before asking for 20 items, so the reply
	 * in taskFinished replaces the whole list instead of being joined to it.
	 */
	private void refreshDataSource(){
		//当前页码
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("pageNo", mPageNo);
		paramsMap.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HomepageGethomelist,
				paramsMap, this);
	}
	
	/**
	 * A type-2 message, which the comment below ties to login or logout, reloads page 1 at once
	 * and also marks the page so onResume redraws it from the stored data.
	 */
	@Override
	protected void eventHandle(EventMessage msg) {
		// 登录或都退出刷新页面
		if(msg.getType() == 2){
			refreshDataSource();
			//强制刷新页面
			updataForce = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//强制刷新页面
		if(updataForce){
			// The flag is cleared before redrawing, so one forced refresh causes one redraw on the
			// next resume.
			updataForce = false;
			//强制刷新页面
			updataPageData();
		}
	}
	
	
	private void initListView(){
		//初始化下拉框
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
		// Pull-down always restarts from page 1 through refreshDataSource.
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//刷新数据
				refreshDataSource();
			}
		});
		mListView.setAdapter(mListAdapter = new HomePageListAdapter(mActivity));
		
		//头部视图
		mHeaderView = new HomePageHeaderView(mActivity);
		// The header stays hidden until the first home-list reply arrives, where taskFinished
		// makes it visible.
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);
		mListView.setRemoreable(true);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				//读取下一页
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				// Asks for the page after mPageNo without changing it; mPageNo only advances in
				// taskFinished once that page has arrived.
				paramsMap.put("pageNo", mPageNo + 1);
				paramsMap.put("pageSize", 20);
				//是否是添加
				mIsReadMore = true;
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HomepageGethomelist,
						paramsMap, FragmentHomepage.this);
			}
		});
		
		//item点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mInfoItemList == null || mInfoItemList.length() == 0)
					return;
				//处理返回头部item点击事件,position 包含头部
				JSONObject data = mInfoItemList.optJSONObject(position - 2);
				if(data == null)
					return;
				//点击item事件
				if(data.has("pageView")){
					try {
						// Bumps the view count on the stored item object itself, so the list data
						// carries the new count without a reload; a failed put is ignored.
						data.put("pageView",data.optInt("pageView", 0) + 1);
					} catch (Exception e) {
					}
				}
				// ownerResource selects which kind of resource to open, defaulting to 0 when the
				// key is absent.
				DataLoader.getInstance().openResource(mActivity,
						data.optInt("ownerResource",0), data);
			}
		});
		// Load-more stays off until a reply with a full page turns it on in taskFinished.
		mListView.setRemoreable(false);
		//获取首页数据
		mListView.startRefresh();
	}
	
	/**
	 * Every result first ends the pull-down animation and dismisses the dialog. A null result
	 * stops there, and an Exception, Error or String result is shown as a short toast and stops
	 * too, so only other results reach the switch.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean notifyUI) {
		super.taskFinished(taskType, result, notifyUI);
		//完成下拉
		if(mListView != null)
			mListView.complete();
		removeDialogCustom();
		
		if (result == null) {
			return;
		}
		try {
			if (result instanceof Exception) {
				Toast.makeText(mActivity, ((Exception) result).getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}else if (result instanceof Error) {
				Toast.makeText(mActivity, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
				
				return;
			} else if(result instanceof String){
				Toast.makeText(mActivity,(String)result,
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		switch (taskType) {
		case TaskOrMethod_HomepageGethomelist: 
			if(mHeaderView != null)
				mHeaderView.setVisibility(View.VISIBLE);
			//首页数据
			if(result instanceof JSONObject){
				mDataObj = (JSONObject) result;
				
				//list
				JSONArray dataArry = mDataObj.optJSONArray("items");
				// More pages are offered only when a full page of 20 came back: 20 items enables
				// load-more, 12 disables it.
				if(dataArry != null && dataArry.length() > 19)
					mListView.setRemoreable(true);
				else 
					mListView.setRemoreable(false);
				//是否是刷新加载
				if(!mIsReadMore){
					//banner列表
					if(mDataObj.has("banner")){
						// Banner, service and more-link fields are overwritten only when their
						// keys are present, so a reply without them keeps the earlier values.
						mBannerList = mDataObj.optJSONArray("banner");
					}
					//校园信息
					if(mDataObj.has("campusServer")){
						mCampusServerList = mDataObj.optJSONArray("campusServer");
					}
					if(mDataObj.has("campusMore")){
						mCampusMore = mDataObj.optJSONObject("campusMore");
					}
					// A page-1 reply replaces the item list outright.
					mInfoItemList = dataArry;
				}else{
					mIsReadMore = false;
					// An appended page advances mPageNo. For example, after pages 1 and 2 have
					// loaded, mPageNo is 2 and the next load-more asks for page 3.
					mPageNo++;
					mInfoItemList = DataLoader.getInstance().joinJSONArray(mInfoItemList, dataArry);
				}
			}else
				mListView.setRemoreable(false);
			
			// The redraw runs even for a non-JSON result, which re-shows the data stored earlier.
			updataPageData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the stored banner, service and item fields into the header and adapter. It reads
	 * mHeaderView without a null check, so it depends on initListView having run first.
	 */
	private void updataPageData(){
		//设置banner列表
		mHeaderView.setBannerList(mBannerList);
		//服务列表
		mHeaderView.setServiceList(mCampusServerList, mCampusMore);
		//列表数据
		if(mListAdapter != null)
			mListAdapter.setData(mInfoItemList);
	}
}
