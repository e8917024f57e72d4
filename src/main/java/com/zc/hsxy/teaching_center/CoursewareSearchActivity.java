/*
 * Searches courseware by name and shows the matching pages in a pull-to-refresh list. A search key
 * press with non-empty text hides the keyboard and starts a list refresh. The refresh handler
 * requests page 1 with the typed name, and the load-more handler requests the page after mPageNo.
 * Both requests end in taskFinished, which replaces or extends mDataList according to mIsReadMore
 * and decides whether more pages can be loaded. Each result row shows a name plus one inflated
 * sub-row per attachment, and tapping a row opens its detail screen by id.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 课件搜索页面
public class CoursewareSearchActivity extends BaseActivity {

	/**
	 * Page size sent with every request; a returned page with at least this many entries is taken
	 * to mean more may follow.
	 */
	static final int PageSize = 20;
	/**
	 * Last page merged into mDataList; taskFinished increments it only after a load-more page is
	 * appended, so a load-more that does not append leaves it unchanged and the next attempt asks
	 * for the same page.
	 */
	int mPageNo = 1;
	boolean mIsReadMore = false;

	private PullToRefreshListView mListView;
	private ContentAdapter mAdapter;
	/**
	 * Current search results: replaced by a refresh, extended by load-more, and set to null when
	 * the search text is cleared, which makes the adapter report zero rows.
	 */
	private JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNavibar().setVisibility(View.GONE);
		setContentView(R.layout.activity_online_teaching_search);

		EditText et = (EditText) findViewById(R.id.editview);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The null check is needed because the event argument is null for IME actions;
				// either the keyboard's search action or an Enter key triggers a search.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					EditText et = (EditText) findViewById(R.id.editview);
					String value = et.getText().toString();
					// Non-empty text hides the keyboard and starts a list refresh; empty text only
					// shows a prompt toast.
					if (!Utils.isTextEmpty(value)) {
						Utils.removeSoftKeyboard(CoursewareSearchActivity.this);
						mListView.startRefresh();
					} else {
						Toast.makeText(
								CoursewareSearchActivity.this,
								CoursewareSearchActivity.this
										.getResources()
										.getString(
												R.string.teaching_center_search),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Returns true for every action, so the editor's default handling never runs, even
				// for actions other than search.
				return true;
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);

		// initListView uses mListView, so the lookup above must come first.
		initListView();
	}

	private void initListView() {

		mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (mDataList != null && mDataList.length() > 0) {
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View v, ViewGroup arg2) {
				CoursewareListActivity.ViewHolder viewHolder;
				// A recycled row keeps its holder in the view tag, so child views are only looked
				// up when a new row is inflated; the holder type is shared with
				// CoursewareListActivity.
				if (v == null) {
					v = View.inflate(CoursewareSearchActivity.this,
							R.layout.listcell_courseware, null);
					viewHolder = new CoursewareListActivity.ViewHolder(v);
					v.setTag(viewHolder);
				} else {
					viewHolder = (CoursewareListActivity.ViewHolder) v.getTag();
				}
				JSONObject current = mDataList.optJSONObject(position);
				if (current != null) {
					viewHolder.nameTV.setText(current.optString("name"));
					// One upload date, taken from the entry's createDate, is shown on every
					// attachment sub-row of that entry.
					String uploadTime = Utils
							.getCurrentDate(CoursewareSearchActivity.this,
									current.optLong("createDate"));
					JSONArray attachments = current
							.optJSONArray("attachmentPath");
					// Removes sub-rows left from the entry this recycled row showed before;
					// without it attachments would pile up as the list scrolls.
					viewHolder.contentLL.removeAllViews();
					if (attachments != null && attachments.length() > 0) {

						for (int i = 0; i < attachments.length(); i++) {

							JSONObject attachment = attachments
									.optJSONObject(i);

							if (attachment != null) {

								ViewGroup viewGroup = (ViewGroup) View
										.inflate(CoursewareSearchActivity.this,
												R.layout.listcell_courseware_content,
												null);
								viewGroup
										.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT));
								TextView tv = (TextView) viewGroup
										.findViewById(R.id.tv_courseware_name);
								tv.setText(attachment.optString("name"));
								tv = (TextView) viewGroup
										.findViewById(R.id.tv_upload_date);
								tv.setText(String.format(
										CoursewareSearchActivity.this
												.getResources()
												.getString(
														R.string.courseware_upload_date),
										uploadTime));
								// Separators go between sub-rows: with three attachments the line
								// shows for indices 0 and 1 and is hidden for 2.
								viewGroup.findViewById(R.id.split_line)
										.setVisibility(
												i < attachments.length() - 1
														? View.VISIBLE
														: View.GONE);
								// Only the first attachment sub-row shows the progress bar view.
								viewGroup
										.findViewById(R.id.progressbar)
										.setVisibility(
												i > 0 ? View.GONE
														: View.VISIBLE);
								viewHolder.contentLL.addView(viewGroup);
							}
						}

					}
				}

				return v;
			}
		};
		mListView.setAdapter(mAdapter);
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
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (mDataList != null && mDataList.length() != 0) {
					// Data is read at position minus one, so position 1 opens the first entry;
					// position 0 gives index -1, for which optJSONObject returns null and the
					// click does nothing.
					JSONObject current = mDataList.optJSONObject(position - 1);
					if (current != null) {
						Intent intent = new Intent(
								CoursewareSearchActivity.this,
								CoursewareDetailActivity.class);
						intent.putExtra("id", current.optString("id"));
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * Starts a fresh search by resetting paging and the read-more flag, then requesting page 1
	 * with the current text as name. Empty text sends no request and only ends the refresh
	 * indicator.
	 */
	private void onRefreshData() {
		EditText et = (EditText) findViewById(R.id.editview);
		String value = et.getText().toString();
		if (!Utils.isTextEmpty(value)) {
			mPageNo = 1;
			mIsReadMore = false;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageNo", mPageNo);
			map.put("pageSize", PageSize);
			map.put("name", value);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_Courseware_List, map, this);
		} else {
			mListView.complete();
		}
	}

	/**
	 * Requests the page after mPageNo without changing mPageNo; taskFinished advances it once that
	 * page is appended.
	 */
	private void onRemoreData() {
		EditText et = (EditText) findViewById(R.id.editview);
		String value = et.getText().toString();
		if (!Utils.isTextEmpty(value)) {
			// This flag makes taskFinished append instead of replace. The append branch there and
			// a new search clear it.
			mIsReadMore = true;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageNo", mPageNo + 1);
			map.put("pageSize", PageSize);
			map.put("name", value);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_Courseware_List, map, this);
		} else {
			mListView.complete();
		}
	}

	public void onCancelClick(View v) {

		finish();
	}

	/**
	 * Clearing the text also drops the results and redraws, leaving the list empty.
	 */
	public void onSearchTextDelete(View v) {
		EditText et = (EditText) findViewById(R.id.editview);
		et.setText("");
		mDataList = null;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {

		// The refresh or load-more indicator is ended before any checks, so it stops on failures
		// too.
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) {
			mListView.complete();
		}
		// A null result is ignored; Error, Exception and String results are shown as toasts and
		// change no list state.
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(CoursewareSearchActivity.this,
					((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Exception) {
			Toast.makeText(CoursewareSearchActivity.this,
					((Exception) result).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (result instanceof String) {
			Toast.makeText(CoursewareSearchActivity.this, (String) result,
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_Courseware_List:
			if (result instanceof JSONObject) {
				JSONObject returnObj = (JSONObject) result;
				// A refresh whose data array is missing or empty shows a no-data toast and keeps
				// the previous list; a load-more result is always merged, even when empty.
				if (mIsReadMore
						|| (returnObj.optJSONArray("data") != null && returnObj.optJSONArray(
								"data").length() > 0)) {
					JSONArray returnArray = returnObj.optJSONArray("data");
					// Load-more stays on only after a full page: 20 entries enable it, 19 or fewer
					// disable it.
					if (returnArray != null && returnArray.length() > PageSize
							- 1) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
					if (!mIsReadMore) {
						mDataList = returnArray;
					} else {
						mIsReadMore = false;
						mPageNo++;
						mDataList = DataLoader.getInstance().joinJSONArray(
								mDataList, returnArray);
					}
					if (mAdapter != null) {

						mAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(CoursewareSearchActivity.this,
							getString(R.string.no_data), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// A result of any type other than JSONObject turns load-more off.
				mListView.setRemoreable(false);
			}
			break;
		}
	}

}
