/*
 * Shows the alumni center home screen as a pull-to-refresh list of 20-item pages, with a header
 * that carries a banner and a grid of services. OnRefreshListener asks for page 1 and
 * OnRemoreListener asks for the next page, both through the same DataLoader home-list task. Each
 * reply arrives in taskFinished, which reads mIsReadMore to decide whether the items replace the
 * list or are appended to it. mPageNo and mIsReadMore are set before a request and read or rolled
 * back when its reply comes. Tapping a service in the header starts that service's own task type
 * behind a loading dialog.
 */
package com.zc.hsxy.alumnus_center.view;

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
import com.zc.hsxy.alumnus_center.adapter.AlumnusHomeAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlumnusCenterHomeActivity extends ListViewPullActivity {

	/**
	 * Created in getHeaderView and added to the list as a header, so the header rows come before
	 * the item rows counted in OnItemClickListener.
	 */
	AlumnusHomeHeaderView mHeaderView ;
	private int mPageNo = 1;
	private final static int PageSize = 20;
	private boolean mIsReadMore = false;
	private JSONArray mInfoItemList ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitleText(R.string.alumnus_center_title) ;
		this.mListView.startRefresh() ;
	}
	
	@Override
	public void getHeaderView() {
		mHeaderView = new AlumnusHomeHeaderView(this) ;
		mHeaderView.setAlumnusCenterHomeServiceListener(new AlumnusHomeHeaderView.AlumnusCenterHomeServiceListener() {
			
			@Override
			public void serviceClick(TaskType taskType) {
				startServiceTask(taskType) ;
			}
		}) ;
		// Stays hidden until a first-page reply carries a non-empty banner or campusServer array.
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new AlumnusHomeAdapter(AlumnusCenterHomeActivity.this) ;
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(mInfoItemList==null || mInfoItemList.length()==0)
			return ;
		// The tapped row's position minus two gives the item index. Rows at positions 0 and 1 give
		// a negative index, optJSONObject returns null for it, and the null check skips the tap.
		JSONObject jo = mInfoItemList.optJSONObject(position-2) ;
		if(jo!=null){
			// Routing is left to DataLoader, using the item's ownerResource value, or 0 when the
			// item has none, together with the whole item.
			DataLoader.getInstance().openResource(AlumnusCenterHomeActivity.this,
					jo.optInt("ownerResource", 0), jo) ;
		}
	}

	@Override
	public void OnRefreshListener() {
		// Resets the page to 1 and clears the load-more flag, so taskFinished replaces the list
		// instead of appending to it.
		mPageNo = 1 ;
		mIsReadMore = false ;
		
		HashMap<String,Object> map = new HashMap<String, Object>() ;
		map.put("pageNo", mPageNo) ;
		map.put("pageSize", PageSize) ;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SchoolmatecenterGethomelist,
				map, this) ;
	}

	@Override
	public void OnRemoreListener() {
		// The page number goes up before the request is sent; taskFinished moves it back if the
		// reply is an error.
		mPageNo ++ ;
		mIsReadMore = true ;
		HashMap<String,Object> map = new HashMap<String, Object>() ;
		map.put("pageNo", mPageNo) ;
		map.put("pageSize", PageSize) ;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SchoolmatecenterGethomelist,
				map, this) ;
	}

	
	
	/**
	 * 开始服务的
	 * @param taskType
	 */
	private void startServiceTask(TaskType taskType){
		// The service result comes back through taskFinished under its own task type, where the
		// dialog is removed and the switch falls to the default branch.
		this.showDialogCustom(1001) ;
		DataLoader.getInstance().startTaskForResult(taskType, null, this) ;
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object returnObj,
			boolean isSuccess) {
		super.taskFinished(taskType, returnObj, isSuccess);
		// Stop the refresh or load-more indicator, and the service task's loading dialog, before
		// any early return, so neither keeps spinning on an empty or failed reply.
		if(mListView!=null)
			mListView.complete() ;
		removeDialogCustom() ;
		
		if(returnObj==null)
			return ;
		
		// A failed load-more gives its page back, so the next one asks for it again.
		if(mIsReadMore && taskType==TaskType.TaskOrMethod_SchoolmatecenterGethomelist
				&& (returnObj instanceof Error || returnObj instanceof Exception || returnObj instanceof String)){
			mIsReadMore = false ;
			mPageNo -- ;
		}
		
		if(returnObj instanceof Error){
			String err = ((Error)returnObj).getMessage() ;
			Toast.makeText(this, err,Toast.LENGTH_SHORT).show() ;
			return ;
		}else if(returnObj instanceof Exception){
			String err = ((Exception)returnObj).getMessage() ;
			Toast.makeText(this, err,Toast.LENGTH_SHORT).show() ;
			return ;
		}else if(returnObj instanceof String){
			Toast.makeText(this, (String)returnObj,Toast.LENGTH_SHORT).show() ;
			return ;
		}
		
		switch(taskType){
		case TaskOrMethod_SchoolmatecenterGethomelist:
			// A successful reply that is not a JSONObject turns off load-more and leaves the list
			// as it was.
			if(!(returnObj instanceof JSONObject)){
				mListView.setRemoreable(false) ;
				return ;
			}
			final JSONObject jo = (JSONObject) returnObj ;
			//只要有一个不为空的就显示列表
			if(mIsReadMore || 
					(jo.has("items")&&jo.optJSONArray("items").length()>0) ||
					(jo.has("banner")&&jo.optJSONArray("banner").length()>0) ||
					(jo.has("campusServer")&&jo.optJSONArray("campusServer").length()>0)
					){
				JSONArray items = jo.optJSONArray("items") ;
				// A page with at least PageSize items, meaning 20 or more, turns load-more on. A
				// page of 12 items is taken as the last page and turns it off.
				if(items!=null && items.length()>PageSize-1){
					mListView.setRemoreable(true) ;
				}else{
					mListView.setRemoreable(false) ;
				}
				// On a first page, isExitData records whether the banner or the campusServer array
				// had entries. If neither did, the header is hidden again, even when it was shown
				// by an earlier refresh.
				if(!mIsReadMore){
					boolean isExitData = false ;
					if(jo.has("banner")&&jo.optJSONArray("banner").length()>0){
						if(mHeaderView!=null && mHeaderView.getVisibility()==View.GONE){
							mHeaderView.setVisibility(View.VISIBLE);
						}
						isExitData = true ;
						mHeaderView.setBannerList(jo.optJSONArray("banner")) ;
					}
					if(jo.has("campusServer")&&jo.optJSONArray("campusServer").length()>0){
						if(mHeaderView!=null && mHeaderView.getVisibility()==View.GONE){
							mHeaderView.setVisibility(View.VISIBLE);
						}
						isExitData = true ;
						mHeaderView.setGridViewList(jo.optJSONArray("campusServer")) ;
					}
					if(!isExitData){
						if(mHeaderView!=null){
							mHeaderView.setVisibility(View.GONE);
						}
					}
					// A refresh replaces the whole list. items may be null here if the reply only
					// held header data.
					mInfoItemList = items ;
				}else{
					mIsReadMore = false ;
					// Load-more appends the new page to the rows already held, and the flag is
					// cleared so the next reply is treated as a first page unless load-more is
					// started again.
					mInfoItemList = DataLoader.getInstance().joinJSONArray(mInfoItemList, items) ;
				}
				
				if(mListAdapter!=null){
					((AlumnusHomeAdapter)mListAdapter).setData(mInfoItemList) ;
				}
			}else{
				// Reached only on a refresh whose items, banner and campusServer arrays are all
				// missing or empty, because a load-more reply always enters the branch above.
				// Confirming the dialog closes the screen.
				new AlertDialog.Builder(this).setMessage(getString(R.string.no_data_inmediatery))  
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int which) {  
		            	dialog.dismiss();
		            	AlumnusCenterHomeActivity.this.finish();
		            }  
		        }).create().show(); 
			}
			break ;
		default:
		}
			
		
	}

}
