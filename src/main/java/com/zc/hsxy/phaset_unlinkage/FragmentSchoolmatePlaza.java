/*
 * A paged, pull-to-refresh list of home-page posts, with a banner header fed from the same
 * response. A refresh always asks for page 1, and load-more asks for the next page, both 20 at a
 * time through DataLoader. taskFinished gets each result and either shows an error toast or stores
 * the banner and items. It replaces the list or appends to it depending on mIsReadMore, and turns
 * load-more on only when a full page came back. mPageNo, mIsReadMore, mDataList and mListView are
 * inherited fields shared by these callbacks.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.priledor.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSchoolmatePlaza extends PageListViewPullFragment {

	private BannerView mBannerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mListView != null) {
			// Load-more starts disabled. taskFinished enables it once a page comes back with at
			// least 20 items.
			mListView.setRemoreable(false);
			mListView.startRefresh();
		}
	}

	@Override
	public void getHeaderView() {
		mBannerView = new BannerView(mActivity);
		mBannerView.setType(2);
		mListView.addHeaderView(mBannerView);
	}

	@Override
	public void getAdapter() {		
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// A null or empty list both count as 0 rows.
				if (mDataList != null && mDataList.length() > 0)
					return mDataList.length();
				return 0;
			}

			@Override
			public int getItemViewType(int position) {				
				return super.getItemViewType(position);
			}

			@Override
			public int getViewTypeCount() {			
				return super.getViewTypeCount();
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {			
				// Rows are drawn by ContentAdapter's own getView, so this adapter only supplies
				// the row count.
				return super.getView(position, convertView, parent);
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
	
	}

	@Override
	public void OnRefreshListener() {
		// A refresh restarts at page 1 and leaves mIsReadMore unset, so taskFinished replaces
		// mDataList instead of appending.
		mPageNo = 1;
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("pageNo", mPageNo);
		maps.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_StumessageGetHomePage, maps, this);

	}

	@Override
	public void OnReMoreListener() {
		// The page number advances before the request. On failure taskFinished steps it back: from
		// page 2, load-more asks for 3, and a String error returns mPageNo to 2.
		mPageNo++;
		mIsReadMore = true;
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("pageNo", mPageNo);
		maps.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_StumessageGetHomePage, maps, this);

	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSucceed) {
		super.taskFinished(taskType, result, isSucceed);	
		if (mListView != null) {
			// The pull or load indicator is completed for every result, failed or not.
			mListView.complete();
		}
		removeDialogCustom();
		// This rolls back only a load-more; a failed refresh keeps page 1. It runs before the null
		// check so that a null result is rolled back too.
		if (taskType == TaskType.TaskOrMethod_StumessageGetHomePage && mIsReadMore
				&& (result == null || result instanceof Exception
						|| result instanceof Error || result instanceof String)) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result == null)
			return;

		// Exception, Error and String results are shown as a toast and nothing else. The list
		// stays as it was, and a failed load-more has already been rolled back above.
		if (result instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof String) {
			Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_StumessageGetHomePage:
			if (result instanceof JSONObject) {
				mDataObj = (JSONObject) result;
				if (mDataObj.has("banner")) {
					mBannerView.setData(mDataObj.optJSONArray("banner"));
				}
				if (mDataObj.has("items")) {
					JSONArray mTempArr = mDataObj.optJSONArray("items");
					// More than 19 means at least 20, the requested page size; a shorter page is
					// taken as the last one. 20 items enable load-more, 13 disable it.
					if (mTempArr != null && mTempArr.length() > 19) {
						mListView.setRemoreable(true);
					} else
						mListView.setRemoreable(false);
					EmojiUtils.replaceEmoji(mTempArr);
					//如果是读取更多信息,则组合2个数据组
					if (mIsReadMore) {
						mIsReadMore = false;
						// The new page is added after the rows already shown. The flag was cleared
						// just above, so the next refresh replaces the list again.
						mDataList = DataLoader.getInstance().joinJSONArray(
								mDataList, mTempArr);

					} else {
						mDataList = mTempArr;
					}
				} else
					mListView.setRemoreable(false);
			} else
				mListView.setRemoreable(false);
			// The adapter is notified even when the response had no items, so the current rows are
			// redrawn.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;

		}

	}

	@Override
	protected void eventHandle(EventMessage bus) {

	}

}
