/*
 * Shows a pull-to-refresh list of activity entries loaded page by page through DataLoader, and
 * opens the resource of a tapped entry. The refresh and load-more handlers set mPageNo and
 * mIsReadMore before starting the same list task. taskFinished reads those fields to either
 * replace mDataList or append to it, and rolls the page back when a load-more fails. The adapter
 * renders whatever mDataList holds, and a type-2 event or setColumn starts a refresh.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动/同学会
 *
 */
public class FragmentSchoolmateActivity extends PageListViewPullFragment {
	/**
	 * Page number sent with the next request; only load-more advances it past 1.
	 */
	int mPageNo = 1;
	/**
	 * True while a load-more request is outstanding; taskFinished uses it to choose between
	 * appending and replacing.
	 */
	boolean mIsReadMore = false;
	/**
	 * 是否需要刷新
	 */
	boolean mIsNeedRefresh = false;
	@Override
	protected void eventHandle(EventMessage msg) {		
		switch (msg.getType()) {
		// Only event type 2 is handled; it starts a refresh, and other types are ignored.
		case 2:
			mListView.startRefresh();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load-more stays off until a response returns at least 20 items.
		mListView.setRemoreable(false);
	}
	
	@Override
	public void getHeaderView() {	
	}

	/**
	 * 接收切换分栏信息
	 */
	public void setColumn(JSONObject column) {
//		已有数据了，不要再刷了
		if(!mIsNeedRefresh && mDataObj != null){
			return;
		}
		// Clearing the flag here means later calls return early once data exists, until the flag
		// is set true again.
		mIsNeedRefresh = false;
		// The refresh runs after a 300 ms delay, so the list view is re-checked for null inside
		// the runnable.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mListView != null){
					mListView.startRefresh();
				}
			}
		}, 300L);
	}
	
	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return (mDataList != null && mDataList.length() > 0) ? mDataList
						.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity,
							R.layout.itemcell_newphase_fragment_stumsg_activity, null);
					// Each row gets a fixed height of 90 dp, converted to pixels.
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, Utils
									.dipToPixels(mActivity, 90.0F)));
				}
				JSONObject jb = mDataList.optJSONObject(position);
				if (jb != null) {
					JSONArray jbpic = jb.optJSONArray("logos");
					// A missing or empty logos array becomes one empty string, so displayImage is
					// still called for this row with an empty URL.
					if(jbpic==null || jbpic.length()==0){
						jbpic = new JSONArray();
						jbpic.put("");
					}
					ImageLoader.getInstance().displayImage(
							jbpic.optString(0),
							(ImageView)convertView.findViewById(R.id.img),
							ImageLoaderConfigs.displayImageOptionsBg);

					((TextView) convertView.findViewById(R.id.tv_title)).setText(jb
							.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_address)).setText(jb
							.optString("address"));
					((TextView) convertView.findViewById(R.id.tv_time))
							.setText(Utils.getAlmostTime(mActivity,
									jb.optLong("startDate", 0L)));

					// The tag shows only when activityStatus is present and equals 1; otherwise it
					// is hidden explicitly because rows are recycled.
					if(jb.has("activityStatus") && jb.optInt("activityStatus", 0)==1){
						convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
						((TextView) convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
					}else{
						convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
					}
				}
				return convertView;
			}
		};
		mListView.setAdapter(mListAdapter);
	}
	
	@Override
	public void OnRefreshListener() {
		// Refresh restarts at page 1 and clears mIsReadMore, so the result replaces the
		// current list.
		mPageNo = 1;
		mIsReadMore = false;
		DataLoader.getInstance()
		.startTaskForResult(TaskType.TaskOrMethod_StumessageGetActivityList,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		// Incremented before the request is sent; taskFinished decrements it again if the
		// load-more fails.
		mPageNo++;
		mIsReadMore = true;
		DataLoader.getInstance()
				.startTaskForResult(TaskType.TaskOrMethod_StumessageGetActivityList,
						DataLoader.getInstance().getStumessageParams(mPageNo),
						this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object responseObj, boolean isSuccess) {
		super.taskFinished(taskType, responseObj, isSuccess);
		if(mListView!=null){
			mListView.complete();
		}
		removeDialogCustom();
		// A null response stops here and leaves mIsReadMore and mPageNo unchanged.
		if(responseObj==null){
			return;
		}
		// A failed load-more undoes its page increment, so the next attempt asks for the same
		// page; for example, a failure while fetching page 3 puts mPageNo back to 2.
		if (mIsReadMore && (responseObj instanceof Exception || responseObj instanceof Error
				|| responseObj instanceof String)) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (responseObj instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) responseObj).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (responseObj instanceof Error) {
			Toast.makeText(mActivity, ((Error) responseObj).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (responseObj instanceof String) {
			Toast.makeText(mActivity, (String) responseObj, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_StumessageGetActivityList:
			if(responseObj instanceof JSONObject){
				mDataObj = (JSONObject)responseObj;
				if (mDataObj.has("items")) {
					JSONArray datas = mDataObj.optJSONArray("items");
					// A page with more than 19 items (20 or more) may have a successor, so
					// load-more is enabled; a shorter page disables it.
					if(datas!=null && datas.length()>19){
						mListView.setRemoreable(true);
					}else{
						mListView.setRemoreable(false);
					}
				EmojiUtils.replaceEmoji(datas);
				// Load-more results are appended to the current list, while refresh results
				// replace it.
				if(mIsReadMore){
					mIsReadMore = false;
					// 带进去合并，并保存
					mDataList = DataLoader.getInstance().joinJSONArray(mDataList, datas);					
				}else{
					mDataList = datas;
				}
				}else{
					mListView.setRemoreable(false);
				}
			}else{
				mListView.setRemoreable(false);
			}
			if(mListAdapter!=null){
				mListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}	
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}
		
		//去掉前面一个itemheader占位
		JSONObject jb = mDataList.optJSONObject(position -1);
		// Position 0 is the header row, so position - 1 becomes -1, which optJSONObject turns into
		// null, and the click ends here.
		if (jb == null) {
			return;
		}
		// ownerResource defaults to 0 when absent, and the whole entry object is passed along with
		// it.
		DataLoader.getInstance().openResource(mActivity, jb.optInt("ownerResource",0), jb);
	}
}
