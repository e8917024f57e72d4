/*
 * Pull-to-refresh list of information items for the column code in the id extra, 20 per page,
 * shown through HomePageListAdapter. mPageNo is reset to 1 on refresh and incremented on
 * load-more. joinPage from the base class merges each reply with mDataList, and a tap opens the
 * item by its ownerResource.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.phaset_unlinkage.HomePageListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯列表（extras: title 标题, id 栏目code），行尾显示紧急/热门（HomePageTypeBar）
 */
public class InformationActivity extends ListViewPullActivity {

	protected int mPageNo = 1;
	private JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("title"));
		// Load-more is switched off here, so refresh drives loadPage; startRefresh fires the first
		// request.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	protected void loadPage() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformationList,
				DataLoader.getInstance().getInformationListParams(mPageNo, 20, getIntent().getStringExtra("id")), this);
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new HomePageListAdapter(this);
	}

	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		loadPage();
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		loadPage();
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows, so the header count is subtracted. A tap before any
		// data arrives does nothing.
		JSONObject item = mDataList == null ? null : mDataList.optJSONObject(position - mListView.getHeaderViewsCount());
		if (item != null)
			DataLoader.getInstance().openResource(this, item.optInt("ownerResource", 0), item);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		// When joinPage returns null, the shown list is left as it was.
		JSONArray items = joinPage(mListView, mDataList, result, mPageNo);
		if (items == null) {
			// A failed load-more steps the page number back, so the same page is asked for again.
			if (mPageNo > 1)
				mPageNo--;
			return;
		}
		mDataList = items;
		((HomePageListAdapter) mListAdapter).setData(mDataList);
	}
}
