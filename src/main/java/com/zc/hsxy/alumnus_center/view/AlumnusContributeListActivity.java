/*
 * Shows a pull-to-refresh list of donation items, loaded 20 per page through DataLoader's
 * donation-list task. The title comes from the "title" extra when there is one, or from a default
 * string otherwise. Refresh and load-more set mPageNo and mIsReadMore before each request.
 * taskFinished then replaces or appends the items, and moves the page back when a load-more fails.
 * Tapping a row opens AlumnusDonationDetailActivity with this screen's title and the item's id.
 */
package com.zc.hsxy.alumnus_center.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.AlumnusDonationDetailActivity;
import com.zc.hsxy.alumnus_center.adapter.AlumnusHomeAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlumnusContributeListActivity extends ListViewPullActivity {

	private int mPageNo = 1;
	private final static int PageSize = 20;
	private boolean mIsReadMore = false;
	private JSONArray mInfoItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().getStringExtra("title") != null) {
			this.setTitleText(getIntent().getStringExtra("title"));
		} else {
			this.setTitleText(R.string.alumnus_center_contribute_list_title);
		}

		this.mListView.startRefresh();
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new AlumnusHomeAdapter(AlumnusContributeListActivity.this, false);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

		if (mInfoItemList == null || mInfoItemList.length() == 0)
			return;
		// The row position is shifted down by one before indexing. Position 0 gives -1,
		// optJSONObject returns null for it, and nothing opens.
		startAlumnusDonationDetailActivity(position - 1);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", mPageNo);
		map.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DonationList, map, this);
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		mIsReadMore = true;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", mPageNo);
		map.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DonationList, map, this);
	}

	private void startAlumnusDonationDetailActivity(int position) {
		JSONObject jsonObject = mInfoItemList.optJSONObject(position);
		if (jsonObject != null) {
			Intent intent = new Intent(AlumnusContributeListActivity.this, AlumnusDonationDetailActivity.class);
			intent.putExtra("title", getTitleText());
			// Sent as a long, and optLong gives 0 when the item has no id.
			intent.putExtra("id", jsonObject.optLong("id"));
			startActivity(intent);
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object returnObj, boolean isSuccess) {
		super.taskFinished(taskType, returnObj, isSuccess);
		if (mListView != null)
			mListView.complete();

		if (returnObj == null)
			return;

		// Throwable covers both Error and Exception. Any failed load-more gives its page back, so
		// the next load-more asks for the same page again.
		if (mIsReadMore && (returnObj instanceof Throwable || returnObj instanceof String)) {
			mIsReadMore = false;
			mPageNo--;
		}

		if (returnObj instanceof Error) {
			String err = ((Error) returnObj).getMessage();
			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
			return;
		} else if (returnObj instanceof Exception) {
			String err = ((Exception) returnObj).getMessage();
			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
			return;
		} else if (returnObj instanceof String) {
			Toast.makeText(this, (String) returnObj, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_DonationList:
			if (!(returnObj instanceof JSONObject)) {
				mListView.setRemoreable(false);
				return;
			}
			final JSONObject jo = (JSONObject) returnObj;
			// Here an empty items array on a first page shows the no-data dialog, and confirming it
			// closes the screen; an empty load-more reply ends load-more.
			if ((jo.has("items") && jo.optJSONArray("items").length() > 0)) {
				JSONArray items = jo.optJSONArray("items");
				// Twenty or more items on a page keep load-more on, and a shorter page marks the
				// end of the list.
				if (items != null && items.length() > PageSize - 1) {
					mListView.setRemoreable(true);
				} else {
					mListView.setRemoreable(false);
				}
				if (!mIsReadMore) {
					mInfoItemList = items;
				} else {
					mIsReadMore = false;
					// The new page is appended to the rows already held, and the flag is cleared
					// first so the next reply defaults to replacing the list.
					mInfoItemList = DataLoader.getInstance().joinJSONArray(mInfoItemList, items);
				}

				if (mListAdapter != null) {
					((AlumnusHomeAdapter) mListAdapter).setData(mInfoItemList);
				}
			} else if (mIsReadMore) {
				mIsReadMore = false;
				mListView.setRemoreable(false);
			} else {
				new AlertDialog.Builder(this).setMessage(getString(R.string.no_data_inmediatery))
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								AlumnusContributeListActivity.this.finish();
							}
						}).create().show();
			}
			break;
		default:
		}

	}

}
