/*
 * Shows one community's activities as a paged list, 20 per request, with the community id taken
 * from the launching intent's "id" extra. Pull-to-refresh asks for page 1 and replaces mListArr,
 * while pull-up asks for the next page and appends to it through DataLoader.joinJSONArray; both
 * results arrive in taskFinished. Each row is either an activity cell or a survey/vote topic cell,
 * chosen from boolean flags on the item, and a tap opens the matching screen. A handler registered
 * with EventManager marks an item's favoriteStatus as "6" when event 10 or 15 names its id, and
 * onDestroy unregisters that handler.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.UmengStatHandler;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class CommunityActivitiesListActivity extends ListViewPullActivity {
	// Page last requested. Refresh sets it to 1, load-more increments it, and a failed load-more
	// rolls it back.
	private int mPageNo = 1;
	// Rows the adapter reads directly. It is null until the first result arrives, replaced on
	// refresh and extended on load-more.
	private JSONArray mListArr;
	// Kept so onDestroy can unregister the same instance it registered.
	private Handler mHandler ;
	// Set by load-more so taskFinished appends instead of replacing. Cleared once that result or
	// its error is handled.
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.activitylist_title);
		mListView.setBackgroundColor(Color.TRANSPARENT);
		
		mListView.startRefresh();
		
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is expected to be an Object[] whose first element is the item id.
				if((msg.what == 10
						||msg.what == 15)
						&& mListArr !=null && mListArr.length()!= 0){
					
					for(int i = 0; i < mListArr.length(); i ++){
						JSONObject obj = mListArr.optJSONObject(i);
						try {
							// Ids match case-insensitively and only the first match is changed. A
							// failed cast or put is caught, and the loop moves on to the next
							// item.
							if(obj.optString("id").equalsIgnoreCase((String)((Object[])msg.obj)[0])){
								// With status "6", tapping a survey opens
								// SurveyTopicResultActivity instead of the survey form.
								obj.put("favoriteStatus","6");
								break;
							}
						} catch (Exception e) {
						}
					}
					
					if(mListAdapter != null){
						mListAdapter.notifyDataSetChanged();
					}
				}
			};
		});
	}
	
	@Override
	public void getHeaderView() {
	}
	
	@Override
	public void getAdapter() {
		mListAdapter  = new ContentAdapter() {
			
			@Override
			public int getViewTypeCount() {
				// Two layouts: 0 is the activity cell and 1 is the survey/vote cell. This must
				// agree with getItemViewType so recycled views carry the right holder.
				return 2;
			}
			
			@Override
			public int getItemViewType(int position) {
				// Type is 1 when either flag is true, e.g. {"isVoteTopic":true} gives 1, and an
				// item with neither flag gives 0.
				JSONObject obj = mListArr.optJSONObject(position);
				if (mListArr != null
						&& obj.has("isSurveyTopic") && obj.optBoolean("isSurveyTopic")) {
					return 1;
				}else if (mListArr != null
						&& obj.has("isVoteTopic") && obj.optBoolean("isVoteTopic")) {
					return 1;
				} else {
					return 0;
				}
			}
			
			@Override
			public int getCount() {
				// A null or empty array shows no rows.
				if(mListArr == null || mListArr.length() <= 0){
					return 0;
				}
				return mListArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolderActivity holder = null;
				ViewHolderSurveyTopic holderSurveyTopic = null;
				// ListView only hands back a convertView of the same view type, so the tag cast
				// below matches the layout.
				int type = getItemViewType(position);
				
				if(convertView == null){
					if (type == 0) {
						convertView = View.inflate(CommunityActivitiesListActivity.this,
								R.layout.listcell_activities, null);
						// Layout params are set here because the view is inflated with no parent.
						convertView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));

						holder = new ViewHolderActivity();
						holder.converView = convertView;
						convertView.setTag(holder);
					}else if (type == 1) {
						convertView = LayoutInflater.from(CommunityActivitiesListActivity.this).inflate(
								R.layout.listcell_surveytopic, null);

						holderSurveyTopic = new ViewHolderSurveyTopic();
						holderSurveyTopic.converView = convertView;
						convertView.setTag(holderSurveyTopic);
					}
				}else{
					if (type == 0) {
						holder = (ViewHolderActivity) convertView.getTag();
					}else if (type == 1) {
						holderSurveyTopic = (ViewHolderSurveyTopic) convertView.getTag();
					}
				}
				
				JSONObject item = mListArr.optJSONObject(position);
				// If there is no item at this position, the view is returned without binding.
				if(item != null){
					if (type == 0) {
						
						((TextView)holder.converView.findViewById(R.id.textview_title))
							.setText(item.optString("name"));
						
						((TextView)holder.converView.findViewById(R.id.tv_address))
							.setText(item.optString("address"));
						
						((TextView)holder.converView.findViewById(R.id.tv_time))
							.setText(Utils.getTimeQuantum(CommunityActivitiesListActivity.this, 
									item.optLong("startTime",0), item.optLong("endTime",0)));

						((TextView)holder.converView.findViewById(R.id.textview_date))
							.setText(Utils.getAlmostTimeDay(
								CommunityActivitiesListActivity.this,item.optLong("createDate")));
						
						// The format string is filled with applicants and maxNumber, each
						// defaulting to "0". The applicant count is passed again to
						// Utils.getActivityNum.
						String str_format = CommunityActivitiesListActivity.this.getResources()
								.getString(R.string.activitylist_personcount);
						
						String str_persons = String.format(str_format
								, item.optString("applicants","0"), item.optString("maxNumber","0"));
						
						((TextView)holder.converView.findViewById(R.id.textview_personcount))
							.setText(
									Utils.getActivityNum(str_persons,
									item.optString("applicants","0")));
						
						// Status 0 (not started) and 1 (ongoing) use the red text and the "going"
						// background. Status 2 (finished) and 8 (aborted) use grey. Any other
						// value leaves the badge as it was.
						switch(item.optInt("startStatus",0)){
						case 0:{
							holder.converView.findViewById(R.id.textview_statu)
								.setBackgroundResource(R.drawable.bg_activity_statu_going);
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setTextColor(Color.argb(255, 233, 78, 81));
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setText(CommunityActivitiesListActivity.this.getResources()
									.getString(R.string.activitylist_unstart));
							break;
						}
						case 1:{
							holder.converView.findViewById(R.id.textview_statu)
								.setBackgroundResource(R.drawable.bg_activity_statu_going);
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setTextColor(Color.argb(255, 233, 78, 81));
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setText(CommunityActivitiesListActivity.this.getResources()
									.getString(R.string.activitylist_going));
							break;
						}
						case 2:{
							holder.converView.findViewById(R.id.textview_statu)
								.setBackgroundResource(R.drawable.bg_activity_statu_finish);
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setTextColor(Color.argb(255, 190, 190, 190));
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setText(CommunityActivitiesListActivity.this.getResources()
									.getString(R.string.activitylist_finish));
							break;
						}
						case 8:{
							holder.converView.findViewById(R.id.textview_statu)
								.setBackgroundResource(R.drawable.bg_activity_statu_finish);
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setTextColor(Color.argb(255, 190, 190, 190));
							((TextView)holder.converView.findViewById(R.id.textview_statu))
								.setText(CommunityActivitiesListActivity.this.getResources()
									.getString(R.string.activitylist_aborted));
							break;
						}
						default:{
							break;
						}
						}
						
					}else if (type == 1) {
						((TextView)holderSurveyTopic.converView.findViewById(R.id.textview)).setText(item.optString("description"));
					} 
				}
				return convertView;
			}
		};
	}

	/*
	 * ListView Item 的监听事件
	 */
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// The list position is shifted by one before indexing, so list position 1 reads element 0.
		// An index with no object gives null, and the tap does nothing.
		JSONObject obj  = mListArr.optJSONObject(position - 1);
		if(obj != null){
			if (obj.has("isSurveyTopic") && obj.optBoolean("isSurveyTopic")) {
				// Survey and vote topics both need a login first; the login screen is opened
				// instead.
				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(this);
					return;
				}

				Intent intent;
				// Status "6", whether set by the event handler or by the server, opens the result
				// screen.
				if (obj.has("favoriteStatus")
						&& obj.optString("favoriteStatus").equalsIgnoreCase("6")) {
					intent = new Intent(this,SurveyTopicResultActivity.class);
				}else {
					intent = new Intent(this, SurveyTopicActivity.class);
				}

				intent.putExtra("id", obj.optString("id"));
				// resouceType 3 is sent for both surveys and votes.
				intent.putExtra("resouceType", 3);
				startActivity(intent);

				UmengStatHandler.getInstance().statEventVisit(this,
						"Survey_", obj.optString("id"));
			}else if (obj.has("isVoteTopic") && obj.optBoolean("isVoteTopic")) {
				
				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(this);
					return;
				}

				Intent intent;
				intent = new Intent(this,VoteActivity.class);
				// For votes, favoriteStatus is passed as an int, defaulting to 0.
				intent.putExtra("favoriteStatus", obj.optInt("favoriteStatus",0));
				intent.putExtra("id", obj.optString("id"));
				intent.putExtra("resouceType", 3);
				startActivity(intent);
			
			} else {
				// Items with neither flag open the detail screen with only their id.
				Intent intent = new Intent(this,ActivityDetailsActivity.class);
				intent.putExtra("id", obj.optString("id"));
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 下拉刷新的监听事件
	 */
	@Override
	public void OnRefreshListener() {
		// A refresh restarts at page 1. mIsReadMore is cleared, so the result replaces the list.
		mPageNo  =  1;
		mIsReadMore = false;
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The same parameters as load-more except the page number; name is always empty here.
		param.put("communityId", getIntent().getStringExtra("id"));
		param.put("pageNo", mPageNo);
		param.put("pageSize", 20);
		param.put("name", "");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_ActivityListActivities, param, this);
	}
	
	/**
	 * 上拉 加载更多的 监听事件
	 */
	@Override
	public void OnRemoreListener() {
		// Example: after page 1, this requests page 2. If that request fails, taskFinished moves
		// the counter back to 1.
		mPageNo ++;
		mIsReadMore = true;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("communityId", getIntent().getStringExtra("id"));
		param.put("pageNo", mPageNo);
		param.put("pageSize", 20);
		param.put("name", "");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_ActivityListActivities, param, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);

		if (mListView != null) {
			// Ends the refresh or load indicator for every result, before any early return.
			mListView.complete();
		}

		if (result == null) {
			return;
		} else if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			// Rolling back means the next pull-up asks for the same page again.
			if (mIsReadMore) {
				mIsReadMore = false;
				mPageNo --;
			}
			return;
		}

		switch (type) {
		case TaskOrMethod_ActivityListActivities:
			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					// Load-more stays enabled only when a page brings more than 10 items, e.g. 11
					// to 20 enable it and 10 or fewer disable it.
					if(jsonArray != null && jsonArray.length() > 10){
						mListView.setRemoreable(true);
					}else{
						mListView.setRemoreable(false);
					}
					// Pages after the first are appended; a refresh replaces the whole array.
					if(mIsReadMore){
						mIsReadMore = false;
						mListArr = DataLoader.getInstance().joinJSONArray(mListArr,jsonArray);
					}else{
						mListArr = jsonArray;
					}
				}else {
					mListView.setRemoreable(false);
				}
			}else {
				mListView.setRemoreable(false);
			}

			if(mListAdapter != null){
				mListAdapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}
	}
	
	// Holders keep only the root view, so each bind looks up its children with findViewById.
	class ViewHolderActivity{
		View converView;
	}
	
	class ViewHolderSurveyTopic {
		View converView;
	}
}
