/*
 * Searches online teaching entries by keyword and shows them in a pull-to-refresh list whose rows
 * reuse the online list's view holder. Pressing search or Enter with a non-empty keyword starts a
 * refresh, which requests page 1, and scrolling past the end asks for the next page. Both requests
 * go through the shared data loader and come back in taskFinished, where mIsReadMore decides
 * whether the returned items replace or extend mDataList. A failed load-more undoes its page
 * increment, and tapping a result opens its detail screen by id.
 */
package com.zc.hsxy.teaching_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineTeachingSearchActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	private ContentAdapter mAdapter;
	private JSONArray mDataList;

	/**
	 * Page size sent with each request; a reply holding at least this many items (20 or more)
	 * turns on load-more, since a shorter page is taken as the last one.
	 */
	static final int PageSize = 20;
	/**
	 * One-based index of the last requested page; reset to 1 on refresh and raised before each
	 * load-more request.
	 */
	int mPageNo = 1;
	/**
	 * True while a load-more request is pending, so taskFinished appends rather than replaces and
	 * knows to give the page back on failure.
	 */
	boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getNavibar().setVisibility(View.GONE);
		
		setContentView(R.layout.activity_online_teaching_search);
				
		/// 监听软键盘的搜索键和回车键
		((EditText)findViewById(R.id.editview)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)     {    
			    // Both the keyboard's search action and a hardware Enter key count; event is null
			    // for plain IME actions, hence the null check.
			    if (actionId==EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			    	if(!Utils.isTextEmpty(((EditText)findViewById(R.id.editview)).getText().toString())){
			    		Utils.removeSoftKeyboard(OnlineTeachingSearchActivity.this);
			    		// Starting the list's refresh leads to onRefreshData through the refresh
			    		// listener, so the query is sent from there.
			    		mListView.startRefresh();
			    	} else{
			    		Toast.makeText(OnlineTeachingSearchActivity.this,OnlineTeachingSearchActivity.this.getResources().getString(R.string.teaching_center_search),Toast.LENGTH_SHORT).show();
			    	}
			    }
			    // The action is consumed in every case, including an empty keyword.
			    return true;
			}    
		});
		
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
		initListView();
	}

	private void initListView() {
		mListView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// Zero rows while there are no results, including after the search text is cleared
				// and mDataList is set to null.
				return (mDataList == null || mDataList.length() <= 0) ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				OnlineTeachingListActivity.ViewHolder holder;

				if (convertView == null) {

					convertView = View.inflate(OnlineTeachingSearchActivity.this, R.layout.itemcell_teaching_center_online_list, null);

					holder = new OnlineTeachingListActivity.ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (OnlineTeachingListActivity.ViewHolder) convertView.getTag();
				}

				JSONObject data = mDataList.optJSONObject(position);

				if (data != null) {

					RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.groupFL.getLayoutParams();
					// The image frame takes a third of the screen width minus 30dp; for example a
					// 1080px screen at density 3 gives (1080 - 90) / 3 = 330px.
					layoutParams.width = (int) (((float) getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(OnlineTeachingSearchActivity.this, 30.0F)) / 3.0F);
					holder.groupFL.setLayoutParams(layoutParams);

					try {
						ImageLoader.getInstance().displayImage(data.optString("logoLmg"), holder.picIV, ImageLoaderConfigs.displayImageOptionsBg);
					} catch (Exception e) {
						e.printStackTrace();
					}

					
					holder.nameTV.setText(data.optString("title"));
					holder.homePageTypeBarFL.setData(data);
					

				}

				return convertView;
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshData();
			}
		});

		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				onRemoreData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 列表有一个头部，故位置减一
				JSONObject data = mDataList.optJSONObject(position - 1);
				if (data != null) {
					Intent intent = new Intent(OnlineTeachingSearchActivity.this, OnlineTeachingDetailActivity.class);
					intent.putExtra("id", data.optString("id"));
					startActivity(intent);
				}

			}
		});
		
		
	}

	
	/**
	 * Starts a fresh search from page 1; an empty keyword only ends the refresh animation so the
	 * list does not stay in its loading state.
	 */
	private void onRefreshData() {
		
		String keyWord = ((EditText)findViewById(R.id.editview)).getText().toString();
		
		if(Utils.isTextEmpty(keyWord)){
			mListView.complete();
			return;
		}
		
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> dicParams = new HashMap<String, Object>();
		
		dicParams.put("pageIndex", mPageNo);
		dicParams.put("pageSize", PageSize);
		dicParams.put("keyWord", keyWord);
		
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineTechList, dicParams, this);
	}

	/**
	 * Requests the next page for the current keyword; the page is raised before sending and
	 * rollbackReadMore lowers it again if the reply is an error.
	 */
	private void onRemoreData() {
		
		String keyWord = ((EditText)findViewById(R.id.editview)).getText().toString();
		
		if(Utils.isTextEmpty(keyWord)){
			mListView.complete();
			return;
		}
		
		mIsReadMore = true;
		++mPageNo;

		HashMap<String, Object> dicParams = new HashMap<String, Object>();
		dicParams.put("pageIndex", mPageNo);
		dicParams.put("pageSize", PageSize);
		dicParams.put("keyWord", keyWord);
		
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineTechList, dicParams, this);
	}

	
	/////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////[关闭按钮事件处理]/////////////////////////////////////////////////
	// 关闭按钮按下
	public void onCancelClick(View v) {
		finish();
	}
	
	// 清空搜索内容和结果列表
	public void onSearchTextDelete(View v) {
		((EditText)findViewById(R.id.editview)).setText("");
		// With the data dropped, getCount returns 0 and the list empties at once.
		mDataList = null;
		mAdapter.notifyDataSetChanged();
	}
	
	// A failed load-more request gives its page number back so that the next one asks again.
	private void rollbackReadMore() {
		if (mIsReadMore) {
			mIsReadMore = false;
			--mPageNo;
		}
	}
	
	
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isLast) {

		super.taskFinished(taskType, result, isLast);

		if (mListView != null) {
			// The refresh or load-more indicator is stopped whatever the result.
			mListView.complete();
		}

		if (result == null) {
			return;
		}

		if (result instanceof Error) {
			String errorMsg = ((Error) result).getMessage();
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			rollbackReadMore();
			return;
		}

		if (result instanceof Exception) {
			String errorMsg = ((Exception) result).getMessage();
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			rollbackReadMore();
			return;
		}

		if (result instanceof String) {
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			rollbackReadMore();
			return;
		}
		
		switch (taskType) {
			case TaskOrMethod_OnlineTechList:
	
				if (result instanceof JSONObject) {
					
					JSONObject jsonObj = (JSONObject) result;
	
					
					// A first page with no items shows a no-data toast and keeps the old list; an
					// empty load-more page instead falls through and just turns load-more off.
					if(!mIsReadMore && (!jsonObj.has("items") || jsonObj.optJSONArray("items").length() <= 0)){
						String message = getString(R.string.no_data);
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
						break;
					}
					
					JSONArray items = jsonObj.optJSONArray("items");
	
					// More pages are assumed only when this one came back full: 20 items enables
					// load-more, 19 or fewer means the end was reached.
					if (items != null && items.length() > PageSize-1) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
	
					if (!mIsReadMore) {
						
						mDataList = items;
						
					} else {
						
						// The flag is cleared so the next reply is handled as a refresh unless
						// another load-more starts; the new page is then appended to the rows
						// already shown.
						mIsReadMore = false;
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, items);
					}
	
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
	
				} else {
					// A reply that is not a JSON object ends paging.
					mListView.setRemoreable(false);
				}
				
				break;

		}
	}
}
