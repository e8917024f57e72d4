/*
 * Fills the inherited pull list with admin messages of resourceType "0", 20 per page, each shown
 * as content over a relative time. The parent's refresh and load-more hooks call load for page 1
 * or the next page. taskFinished passes the reply to joinPage and keeps whatever array it returns.
 * The header and row clicks do nothing.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统公告：MessageListAdminMsgs {resourceType "0"} 分页，显示内容和时间
 */
public class SystemAnnouncementActivity extends ListViewPullActivity {

	private JSONArray mItems = new JSONArray();
	/**
	 * The last page that was applied. It advances only when joinPage returns an array, so a failed
	 * load-more asks for the same page again.
	 */
	private int mPageNo = 1;
	/**
	 * The page requested by the call in flight, which joinPage uses to combine the results.
	 */
	private int mLoadPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.announcement_title);
		mListView.startRefresh();
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mItems.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(SystemAnnouncementActivity.this, android.R.layout.simple_list_item_2, null);
				JSONObject item = mItems.optJSONObject(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(item.optString("content"));
				((TextView) convertView.findViewById(android.R.id.text2)).setText(Utils.getAlmostTime(item.optLong("createDate")));
				return convertView;
			}
		};
	}

	@Override
	public void OnRefreshListener() {
		load(1);
	}

	@Override
	public void OnRemoreListener() {
		load(mPageNo + 1);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
	}

	private void load(int pageNo) {
		mLoadPage = pageNo;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", "0");
		params.put("pageNo", pageNo);
		params.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListAdminMsgs, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		// A null result from joinPage leaves the items and page number unchanged.
		JSONArray items = joinPage(mListView, mItems, result, mLoadPage);
		if (items == null)
			return;
		mItems = items;
		mPageNo = mLoadPage;
		mListAdapter.notifyDataSetChanged();
	}
}
