/*
 * One favorites tab: a pull-to-refresh list that loads pages of CampusFavorites for the tab's
 * resource type. In normal mode a tap opens the resource. In edit mode a tap toggles the row's id
 * in mIdList, which the host can supply through setIdList so it sees the selection. mLoadPage
 * records the page requested and becomes mPageNo only when a reply arrives. Rows render as plain
 * text, or as checkable rows while editing.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏的一页（setType 为标签序号）：CampusFavorites {resourceType, pageNo, pageSize} 分页；
 * 编辑状态下点选的 id 记进 setIdList 给的表，否则打开该资源
 */
public class MyFavoriteFragment extends BaseFragment {

	/** 标签序号对应的资源类型，与 MyFavoriteActivity 删除时一致 */
	private static final int[] TYPES = { 4, 3, 2, 9, 8, 16, 15 };
	private int mType;
	private boolean mIsCompile;
	private HashMap<String, String> mIdList = new HashMap<String, String>();
	private JSONArray mItems = new JSONArray();
	private ContentAdapter mAdapter;

	public void setType(int type) {
		// type is a tab index from 0 to 6; for example, tab 2 maps to resource type 2 and tab 3 to
		// 9. Any other index throws ArrayIndexOutOfBoundsException.
		mType = TYPES[type];
	}

	public void setIdList(HashMap<String, String> idList) {
		mIdList = idList;
	}

	public void setIsCompile(boolean isCompile) {
		mIsCompile = isCompile;
	}

	/**
	 * Leaving edit mode clears the selection; the redraw switches rows to the matching layout.
	 */
	public void notifyChange(boolean isCompile) {
		mIsCompile = isCompile;
		if (!isCompile)
			mIdList.clear();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the selection, then reloads page 1 through the refresh listener.
	 */
	public void refreshCurrentPage() {
		mIdList.clear();
		mListView.startRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout = mListView = new PullToRefreshListView(mActivity, null);
		mListView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mItems.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused only if its kind matches the mode: a CheckedTextView in
				// edit mode, otherwise a plain row. A mismatch inflates a new view.
				if (convertView == null || convertView instanceof CheckedTextView != mIsCompile)
					convertView = View.inflate(mActivity, mIsCompile ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, null);
				JSONObject item = mItems.optJSONObject(position);
				((TextView) convertView).setText(item.optString("name"));
				if (mIsCompile)
					((CheckedTextView) convertView).setChecked(mIdList.containsKey(item.optString("id")));
				return convertView;
			}
		});
		mListView.setOnRefreshListener(() -> load(1));
		// Load-more asks for the page after the last one received.
		mListView.setOnRemoreListener(() -> load(mPageNo + 1));
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			// The list position is shifted by one to index mItems; a tap that maps outside mItems
			// does nothing.
			JSONObject item = mItems.optJSONObject(position - 1);
			if (item == null)
				return;
			if (!mIsCompile) {
				DataLoader.getInstance().openResource(mActivity, mType, item);
			} else if (mIdList.remove(item.optString("id")) == null) {
				mIdList.put(item.optString("id"), item.optString("id"));
			}
			mAdapter.notifyDataSetChanged();
		});
		mListView.startRefresh();
	}

	private int mLoadPage = 1;

	private void load(int pageNo) {
		mLoadPage = pageNo;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", mType);
		params.put("pageNo", pageNo);
		params.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusFavorites, params, this);
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isClientError) {
		super.taskFinished(task, result, isClientError);
		mListView.complete();
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray page = result instanceof JSONObject ? ((JSONObject) result).optJSONArray("items") : null;
		if (page == null)
			page = new JSONArray();
		// Page 1 replaces the list; later pages are appended to it.
		mItems = mLoadPage == 1 ? page : DataLoader.getInstance().joinJSONArray(mItems, page);
		mPageNo = mLoadPage;
		// Load-more stays on only while a full page comes back; a short or empty page ends paging.
		mListView.setRemoreable(page.length() >= PageSize);
		mAdapter.notifyDataSetChanged();
	}
}
