/*
 * Lists online teaching items page by page in a pull-to-refresh list, with a header that opens the
 * search screen. OnRefreshListener restarts at page 1, and OnRemoreListener advances mPageNo
 * before requesting. taskFinished replaces or appends mDataList according to mIsReadMore, undoes
 * the page advance when a load-more fails, and closes the screen through a dialog when a refresh
 * brings no items. Each row's image box is sized to a third of the screen and filled from the item
 * JSON, and a row tap opens the detail screen by id.
 */
package com.zc.hsxy.teaching_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.HomePageTypeBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//在线教学列表页面
public class OnlineTeachingListActivity extends ListViewPullActivity {

	static final int PageSize = 20;
	int mPageNo = 1;
	/**
	 * Items loaded so far; null until the first result arrives, and the adapter reports no rows
	 * while it is null or empty.
	 */
	JSONArray mDataList;
	boolean mIsReadMore = false;
	private View mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.online_teaching_title));
		mListView.setBackgroundColor(getResources().getColor(R.color.white));
		// Starts the list refresh as soon as the screen is created.
		mListView.startRefresh();

	}

	@Override
	public void getHeaderView() {

		// Tapping the header opens the search screen; because it is added as a list header, it
		// sits ahead of the data rows.
		mHeaderView = View.inflate(this, R.layout.teaching_search, null);
		mHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(OnlineTeachingListActivity.this,
						OnlineTeachingSearchActivity.class);
				startActivity(i);
			}
		});
		mListView.addHeaderView(mHeaderView);

	}

	@Override
	public void getAdapter() {

		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (mDataList != null && mDataList.length() > 0) {
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View v, ViewGroup arg2) {
				ViewHolder viewHolder;
				if (v == null) {
					v = View.inflate(OnlineTeachingListActivity.this,
							R.layout.itemcell_teaching_center_online_list, null);
					viewHolder = new ViewHolder(v);
					v.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) v.getTag();
				}

				JSONObject current = mDataList.optJSONObject(position);
				if (current != null) {

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.groupFL
							.getLayoutParams();
					// Image box width is a third of the screen width after subtracting
					// Utils.dipToPixels(this, 30): with a 1080-pixel screen and 90 from that call,
					// (1080 - 90) / 3 = 330.
					int technology_item_width = (int) ((getResources()
							.getDisplayMetrics().widthPixels - Utils
							.dipToPixels(OnlineTeachingListActivity.this, 30)) / 3f);
					layoutParams.width = technology_item_width;
					viewHolder.groupFL.setLayoutParams(layoutParams);
					// A failure while loading the image is only printed, so the row still gets its
					// title and type bar.
					try {
						ImageLoader.getInstance().displayImage(
								current.optString("logoLmg"),
								viewHolder.picIV,
								ImageLoaderConfigs.displayImageOptionsBg);
					} catch (Exception e) {
						e.printStackTrace();
					}

					viewHolder.nameTV.setText(current.optString("title"));

					viewHolder.homePageTypeBarFL.setData(current);

				}
				return v;
			}
		};

	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// Data rows begin at position 2, so the item index is position minus two; positions 0 and
		// 1 give negative indices, for which optJSONObject returns null and nothing opens.
		JSONObject current = mDataList.optJSONObject(position - 2);
		if (current != null) {
			Intent intent = new Intent(OnlineTeachingListActivity.this,
					OnlineTeachingDetailActivity.class);
			intent.putExtra("id", current.optString("id"));
			startActivity(intent);
		}
	}

	@Override
	public void OnRefreshListener() {
		// A refresh restarts at page 1 and clears the read-more flag so its result replaces the
		// list.
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageIndex", mPageNo);
		map.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_OnlineTechList, map, this);

	}

	@Override
	public void OnRemoreListener() {
		
		// taskFinished appends the next page while this flag is set, and clears it in its
		// append branch or when the request fails; a refresh also clears it.
		mIsReadMore = true;
		// mPageNo is advanced before the request, so it already names the page being fetched;
		// taskFinished steps it back if this request fails.
		mPageNo++;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageIndex", mPageNo);
		map.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_OnlineTechList, map, this);
		
	}

	@Override
	public void taskFinished(TaskType taskType, Object result,
			boolean isSuccess) {
	
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) {
			mListView.complete();
		}
		if (result == null) {
			return;
		}
		// A failed load-more also undoes the page advance, so a retry asks for the same page: if
		// page 3 fails, mPageNo goes back to 2.
		if (mIsReadMore && (result instanceof Error || result instanceof Exception
				|| result instanceof String)) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result instanceof Error) {
			Toast.makeText(OnlineTeachingListActivity.this,
					((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Exception) {
			Toast.makeText(OnlineTeachingListActivity.this,
					((Exception) result).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (result instanceof String) {
			Toast.makeText(OnlineTeachingListActivity.this, (String) result,
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_OnlineTechList:
			if (result instanceof JSONObject) {
				JSONObject returnObj = (JSONObject) result;
				// A refresh with no or empty items shows a dialog whose confirm button closes the
				// screen; a load-more result is always merged.
				if (mIsReadMore
						|| (returnObj.has("items") && returnObj.optJSONArray(
								"items").length() > 0)) {
					JSONArray returnArray = returnObj.optJSONArray("items");
					// Load-more stays enabled only after a full page of 20 or more items.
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
						mDataList = DataLoader.getInstance().joinJSONArray(
								mDataList, returnArray);
					}
					if (mListAdapter != null) {

						mListAdapter.notifyDataSetChanged();
					}
				} else {
					new AlertDialog.Builder(OnlineTeachingListActivity.this)
							.setMessage(getString(R.string.no_data_inmediatery))
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											OnlineTeachingListActivity.this
													.finish();
										}
									}).create().show();
				}
			} else {
				// A result that is not a JSONObject turns load-more off.
				mListView.setRemoreable(false);
			}
			break;
		}

	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated; getView reads the holder
	 * back from the view tag on recycled rows.
	 */
	static class ViewHolder {

		TextView nameTV;
		FrameLayout groupFL;
		ImageView picIV;
		TextView downloadOrPlayTV;
		HomePageTypeBar homePageTypeBarFL;

		ViewHolder(View v) {

			nameTV = (TextView) v.findViewById(R.id.tv_name);
			groupFL = (FrameLayout) v.findViewById(R.id.group_img);
			picIV = (ImageView) v.findViewById(R.id.img);
			// 播放 或 下载
			downloadOrPlayTV = (TextView) v.findViewById(R.id.tv_downloadOrPlay);
			homePageTypeBarFL = (HomePageTypeBar) v
					.findViewById(R.id.view_typebar);
		}

	}

}
