/*
 * Shows a pull-to-refresh list of communities fetched one page at a time through DataLoader.
 * Refresh or load-more requests go out with a page number, and taskFinished receives the result,
 * sets mDataList and notifies mListAdapter. mPageNo and mIsReadMore are shared between the request
 * methods and taskFinished: they decide whether a result replaces the list or is appended.
 * updataForce lets an event ask for a redraw that runs on the next onResume.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentSchoolmateCommunity extends PageListViewPullFragment {
	
	int mPageNo = 1;
	boolean mIsUnlinkage = false;
	
	@Override
	protected void eventHandle(EventMessage eventmsg) {
		// For event type 2 this reloads page 1 and also marks the adapter for a redraw on the next
		// onResume.
		if (eventmsg.getType() == 2) {
			OnRefreshListener();
			updataForce = true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load-more stays off until a result with enough items turns it on in taskFinished.
		mListView.setRemoreable(false);
		if(mIsUnlinkage){
			// The delay lets the list finish setting up before the automatic refresh starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null) {
						mListView.startRefresh();
					}
				}

			}, 100);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (updataForce) {
			updataForce = false;
			updataPageData();
		}
	}
	
	public void setIsUnlinkage(boolean isUnlinkage) {
		mIsUnlinkage = isUnlinkage;
	}
	
		public void setColumn(JSONObject jobj) {
			// Returns early when no refresh is requested and data is already loaded, so a column
			// is fetched only once unless mIsNeedRefresh is set again.
			if (!mIsNeedRefresh && mDataObj != null)
				return;
			mIsNeedRefresh = false;
	
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null) {
						mListView.startRefresh();
					}
				}
	
			}, 300);
		}

	@Override
	public void getHeaderView() {
	}
	
	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				if (mDataList != null && mDataList.length() > 0) {
					return mDataList.length();
				} else {
					return 0;
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_newphase_fragment_stumsg_community, null);
				}
				
				JSONObject jobj = mDataList.optJSONObject(position);
				if (jobj != null) {
					JSONArray jarr = jobj.optJSONArray("logos");
					// A missing or empty logos array is replaced with one blank entry, so
					// displayImage still runs and a recycled row's old image gets replaced.
					if(jarr == null || jarr.length() == 0){
						jarr = new JSONArray();
						jarr.put("");
					}
					ImageLoader.getInstance().displayImage(jarr.optString(0), (ImageView) convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) convertView.findViewById(R.id.tv_title)).setText(jobj.optString("name"));
					((TextView) convertView.findViewById(R.id.tv_digest)).setText(jobj.optString("digest"));
					// The tag is shown only when activityStatus exists and equals 1; otherwise it
					// is hidden, so a recycled row never keeps another item's tag.
					if(jobj.has("activityStatus") && jobj.optInt("activityStatus", 0) == 1){
						convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
						((TextView) convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
					}else{
						convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
					}
					convertView.findViewById(R.id.group_member).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.group_time).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.tv_time)).setText(FragmentSchoolmateCommunity.this.mActivity.getResources().getString(R.string.community_createtime) + Utils.getAlmostTimeDay(FragmentSchoolmateCommunity.this.mActivity, jobj.optLong("establishDate")));
					((TextView) convertView.findViewById(R.id.tv_member)).setText(jobj.optInt("memberNumber", 0) + "");
				}
				return convertView;
			}
		};

		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> adapterView, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0)
			return;
		// The click position is reduced by one before indexing, so position 1 opens the first
		// item; out-of-range positions return null and are ignored.
		JSONObject jobj = mDataList.optJSONObject(position - 1);
		if (jobj == null)
			return;
		DataLoader.getInstance().openResource(mActivity, jobj.optInt("ownerResource", 0), jobj);
	}

	@Override
	public void OnRefreshListener() {
		// A refresh always restarts at page 1, and mIsReadMore is cleared so the result replaces
		// the list.
		mPageNo = 1;
		mIsReadMore = false;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StumessageGetCommunityList, DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		// The page number moves on only after a successful result, so a failed load-more asks for
		// the same page next time.
		mIsReadMore = true;
		DataLoader.getInstance()
				.startTaskForResult(TaskType.TaskOrMethod_StumessageGetCommunityList, DataLoader.getInstance().getStumessageParams(mPageNo + 1), this);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isUpdateData) {
		super.taskFinished(taskType, result, isUpdateData);
		if (mListView != null) {
			// The list's loading state and the dialog are cleared before the result is checked, so
			// both stop even when the request fails.
			mListView.complete();
		}
		removeDialogCustom();
		if (result == null)
			return;
		else if (result instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}else if (result instanceof String) {
			Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_StumessageGetCommunityList:
			if (result instanceof JSONObject) {
				mDataObj = (JSONObject) result;
				if (mDataObj.has("items")) {
					JSONArray jarr = mDataObj.optJSONArray("items");
					// A page of 20 or more items turns load-more on; for example 20 items allow
					// another request, while 15 mean the last page was reached.
					if (jarr != null && jarr.length() > 19) {
						mListView.setRemoreable(true);
					}else{
						mListView.setRemoreable(false);
					}
					EmojiUtils.replaceEmoji(jarr);
					if (mIsReadMore) {
						mIsReadMore = false;
						// On load-more the request used mPageNo + 1, so with mPageNo at 1 page 2
						// is fetched and appended, and mPageNo becomes 2.
						mPageNo++;
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, jarr);
					} else {
						mDataList = jarr;
					}
				}else{
					mListView.setRemoreable(false);
				}
			}else{
				mListView.setRemoreable(false);
			}
			updataPageData();
			break;
		default:
			break;
		}
	}
	
	private void updataPageData() {
		// Guarded because eventHandle or onResume can run before getAdapter has created the
		// adapter.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}
}
