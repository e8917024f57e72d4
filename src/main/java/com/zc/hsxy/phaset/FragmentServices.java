/*
 * Shows a pull-to-refresh list of service groups, where each row has a group name and a nested
 * grid of service icons that open their target when tapped. A refresh, whether from a pull,
 * `setColumn`, an event of type 2 or `onCreate`, sends the type set through `addType` to
 * `DataLoader`. The answer comes back in `taskFinished`, which stores it in `mDataObj` and
 * `mDataList`, the fields the row adapter reads. `addType` and `setIsMoreService` need to be
 * called before the fragment is created for the first refresh to fire and send a type.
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

import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentServices extends PageListViewPullFragment {

	boolean mIsMoreService = false;
	boolean mIsNeedRefresh = false;
	private String mType;

	@Override
	protected void eventHandle(EventMessage event) {
		// Only event type 2 is handled, and it runs the same request as a pull-down refresh.
		if (event.getType() == 2){
			OnRefreshListener();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paging is switched off because `OnReMoreListener` is empty and each response replaces
		// the whole list.
		mListView.setRemoreable(false);
		// The automatic first refresh happens only if `setIsMoreService(true)` ran before this
		// point.
		if (mIsMoreService)
			mListView.startRefresh();
	}

	public void setColumn(JSONObject object) {
		
		// On the first call `mDataObj` is still null, so the refresh runs. After data has loaded,
		// later calls do nothing unless `mIsNeedRefresh` is set.
		if(!mIsNeedRefresh && mDataObj != null)
			return;
		mIsNeedRefresh = false;
		
		// The refresh is posted 300 ms later on a `Handler` bound to the calling thread's looper,
		// so `mListView` is checked again when it runs.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if(mListView!=null){
					mListView.startRefresh();
				}
			}
		}, 300);
		
		
	}

	@Override
	public void getHeaderView() {

	}

	@Override
	public void OnRefreshListener() {
		// With no type set, no request is sent.
		if (!Utils.isTextEmpty(mType)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", mType);
			// The result arrives in `taskFinished` because this fragment is passed as the
			// listener.
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_CampusGetListTypes, params, this);
		}
	}

	@Override
	public void OnReMoreListener() {

	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {

	}

	@Override
	public void getAdapter() {

		// Each row is one group. The `HolderView` stored as the view's tag lets a recycled row
		// keep its grid and grid adapter, so they are created once per row view.
		mListAdapter = new ContentAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderView holderView;
				if (convertView == null) {
					convertView = ViewGroup.inflate(mActivity,
							R.layout.itemcell_newphase_fragment_service, null);
					holderView = new HolderView();
					holderView.convertView = convertView;
					holderView.gridView = (StaticGridView) convertView
							.findViewById(R.id.gridview);
					holderView.adapter = new ItemServiceAdapter();
					holderView.gridView.setAdapter(holderView.adapter);
					convertView.setTag(holderView);
				} else {
					holderView = (HolderView) convertView.getTag();
				}
				// `optJSONObject` gives null for an index out of range or a non-object entry, and
				// then the recycled row is returned unchanged.
				JSONObject item = mDataList.optJSONObject(position);
				if (null != item) {
					TextView textView = (TextView) holderView.convertView
							.findViewById(R.id.textview_name);
					textView.setText(item.optString("name"));

					// A missing `campusServer` array makes the grid empty, because
					// `ItemServiceAdapter.getCount` returns 0 for null.
					holderView.adapter.setList(item
							.optJSONArray("campusServer"));
					// Hide the whole group when it has no services
					if (item.optJSONArray("campusServer") == null
							|| item.optJSONArray("campusServer").length() == 0) {
						// The loop hides only the row's direct children, so the row itself stays
						// in the list.
						for (int i = 0; i < ((ViewGroup) convertView)
								.getChildCount(); i++) {
							((ViewGroup) convertView).getChildAt(i)
									.setVisibility(View.GONE);
						}
					} else {
						// Visibility must be restored here because a recycled row may have been
						// hidden for an earlier empty group.
						for (int i = 0; i < ((ViewGroup) convertView)
								.getChildCount(); i++) {
							((ViewGroup) convertView).getChildAt(i)
									.setVisibility(View.VISIBLE);
						}
					}
				}
				return convertView;
			}

			public int getCount() {
				return (null == mDataList || mDataList.length() <= 0) ? 0
						: mDataList.length();
			}
		};

		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isUI) {
		// The refresh indicator and dialog are ended before the result is checked, so they also
		// stop on null or failed results.
		super.taskFinished(taskType, obj, isUI);
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();

		if (null == obj) {
			return;
		}
		// An `Exception`, an `Error` or a `String` is shown as a short toast and ends processing.
		// A failure while showing the toast is only printed.
		if (obj instanceof Exception) {
			try {
				Toast.makeText(mActivity,
						((Exception) obj).getMessage(), Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		if (obj instanceof java.lang.Error) {
			try {
				Toast.makeText(mActivity, ((java.lang.Error) obj)
						.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		if (obj instanceof String) {
			try {

				Toast.makeText(mActivity, (String) obj,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		switch (taskType) {
		case TaskOrMethod_CampusGetListTypes:
			if (obj instanceof JSONObject) {
				// The whole response is kept in `mDataObj`, which `setColumn` checks to see
				// whether data has loaded. `mDataList` changes only when `items` is present;
				// otherwise the previous list stays.
				mDataObj = (JSONObject) obj;
				if (mDataObj.has("items")) {
					mDataList = mDataObj.optJSONArray("items");
				}
			}
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Caches a row's root view, its grid and that grid's adapter for reuse.
	 */
	class HolderView {
		View convertView;
		StaticGridView gridView;
		ItemServiceAdapter adapter;
	}

	/**
	 * Adapter for the grid of services inside one group. Its array is replaced through `setList`.
	 */
	class ItemServiceAdapter extends ContentAdapter {
		JSONArray mList;

		public void setList(JSONArray arrays) {
			this.mList = arrays;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return (mList == null || mList.length() == 0) ? 0 : mList.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ViewGroup.inflate(mActivity,
						R.layout.itemcell_newphase_service, null);
			}
			final JSONObject obj = mList.optJSONObject(position);
			if (obj != null) {

				ImageLoader.getInstance().displayImage(obj.optString("image"),
						((ImageView) convertView
								.findViewById(R.id.imageview_icon)),
						ImageLoaderConfigs.displayImageOptionsRoundServices);

				String name = obj.optString("name");
				// A name longer than 5 characters is cut to its first 5 plus "...". For example, a
				// 7-character name becomes 8 characters.
				if(!Utils.isTextEmpty(name)&&name.length()>5){
					name = name.substring(0, 5)+"...";
				}
				((TextView) convertView.findViewById(R.id.tv_name))
						.setText(name);
				// The listener is set again on every bind so a recycled cell opens the current
				// `obj`.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DataLoader.getInstance().openNativeOrThirdWeb(
								mActivity, obj, false);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * This takes effect only if called before `onCreate`.
	 */
	public void setIsMoreService(boolean isMoreService) {
		this.mIsMoreService = isMoreService;
	}

	/**
	 * Stores the value sent as the `type` parameter of every refresh.
	 */
	public void addType(String type) {
		mType = type;
	}

}
