/*
 * Shows a paged list of services for one type, taking the title from the "name" extra and the type
 * id from the "id" extra. Refresh and load-more send the same request with only pageNo differing,
 * and they record in mIsReadMore which one is pending. taskFinished uses that flag to replace or
 * append mDataList and sets whether more can be loaded. The adapter reads mDataList directly, so
 * after mDataList is reassigned, notifyDataSetChanged redraws the list.
 */
package com.zc.hsxy.phaset;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceTypeListActivity extends ListViewPullActivity {
	/**
	 * Null until the first successful reply; getCount treats null as zero rows.
	 */
	JSONArray mDataList;

	int mPageNo = 1;
	/**
	 * Tells taskFinished whether the pending reply should be appended; it is cleared once the
	 * reply or failure is handled.
	 */
	boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainLayout.setBackgroundColor(Color.WHITE);
		setTitleText(getIntent().getStringExtra("name"));
		// Load-more is off until a reply holds more than 19 items.
		mListView.setRemoreable(false);
		mListView.startRefresh();

	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// A null or empty array yields no rows.
				if (mDataList == null || mDataList.length() <= 0)
					return 0;
				return mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					// Recycled rows skip inflation, so the fixed 80dp row height is set only once
					// per new view.
					v = View.inflate(ServiceTypeListActivity.this,
							R.layout.itemcell_newphase_serivce_typelist, null);
                    AbsListView.LayoutParams layoutParamsImp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(ServiceTypeListActivity.this, 80));
                    v.setLayoutParams(layoutParamsImp);
				}
				// optJSONObject gives null instead of throwing when the entry is missing or is not
				// an object.
				JSONObject mData = mDataList.optJSONObject(position);
				if (mData != null) {
                    // 显示图片
                    ImageLoader.getInstance().displayImage(mData.optString("image"), (ImageView)v.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRoundServices);
                    ((TextView)v.findViewById(R.id.textview_title)).setText(mData.optString("name"));
                    ((TextView)v.findViewById(R.id.textview_desc)).setText(mData.optString("description"));
				}
				return v;
			}
		};
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View v, int i,
			long l) {
        if(mDataList==null||mDataList.length()==0)
            return;
        // Row positions are one ahead of array indexes; for position 0, optJSONObject(-1) returns
        // null and the tap is ignored.
        JSONObject itemJson=mDataList.optJSONObject(i-1);
        if(itemJson==null)return;
        // The whole item JSON is passed on, leaving the choice between a native screen and a web
        // page to DataLoader.
        DataLoader.getInstance().openNativeOrThirdWeb(this,itemJson,false);
    }

	@Override
	public void OnRefreshListener() {
		// Resetting both the page and the flag makes the reply replace the current list.
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
        params.put("typeId",getIntent().getStringExtra("id"));
        params.put("contains","1");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_CampusListServers, params, this);
	}

	@Override
	public void OnRemoreListener() {
		mPageNo++;
		// The flag makes taskFinished join the new items onto mDataList instead of replacing it.
		mIsReadMore = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
        params.put("typeId",getIntent().getStringExtra("id"));
        params.put("contains","1");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_CampusListServers, params, this);
	}

	@Override
	public void taskFinished(final TaskType type, final Object result,
			final boolean success) {
		super.taskFinished(type, result, success);
		// The indicator and the dialog are cleared before any result check, so they close on every
		// outcome.
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();
		// A failed load-more steps the page number back, so the same page is asked for again.
		if ((result == null || result instanceof Error) && mIsReadMore) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result == null)
			return;
		if (result instanceof Exception) {
			Toast.makeText(this, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A String result is treated as a message to show, not as data.
		if (result instanceof String) {
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case TaskOrMethod_CampusListServers:
			if (result instanceof JSONObject) {
				JSONObject mResponse = (JSONObject) result;
				if (mResponse.has("items")) {
					JSONArray mItems = mResponse.optJSONArray("items");
					// Example: 20 items gives a length above 19 and enables load-more; 19 or
					// fewer, or a null array, disables it.
					if (mItems == null || mItems.length() <= 19)
						mListView.setRemoreable(false);
					else
						mListView.setRemoreable(true);

					if (mIsReadMore) {
						mIsReadMore = false;
						// joinJSONArray builds the combined array, which is assigned back to
						// mDataList so the adapter sees it.
						mDataList = DataLoader.getInstance().joinJSONArray(
								mDataList, mItems);
					} else {
						mDataList = mItems;
					}
				} else {
					mListView.setRemoreable(false);
				}
			}else {
                // A reply that is not a JSONObject turns load-more off and leaves mDataList as it
                // was.
                mListView.setRemoreable(false);
            }
			if (mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
			break;
		}
	}
}
