/*
 * Shows one level of a nested JSON option list passed in intent extras and lets the user drill
 * down or pick a value. The extras carry "array" (JSON text), "name" (the title), "layer" (how
 * many levels remain) and "index". onCreate parses the array, and getAdapter builds an "unlimited"
 * header plus one row per entry. Clicking an entry either opens another instance of this activity
 * for that entry's "item" sub-array with layer reduced by one, or, at layer zero, sends the choice
 * through EventManager with message type 4 and the index, then closes the instances of this
 * activity by class name.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.EventManager;
import com.util.ContentAdapter;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendAddSettingActivity extends ListViewActivity {
	/**
	 * Stays null if the "array" extra fails to parse; getCount then reports zero rows and item
	 * clicks are ignored.
	 */
	private JSONArray mArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		((PlatformApp) getApplication()).addActivity(this);
		this.setTitleText(getIntent().getStringExtra("name"));
		try {
			mArray = new JSONArray(getIntent().getStringExtra("array"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mArray is set only after super.onCreate, so an adapter that already exists is told to
		// read its count again.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getAdapter() {
		// Header row offering the "unlimited" option
		View setSubHeader = LayoutInflater.from(this).inflate(
				R.layout.header_friend_add_setting, null);
		setSubHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 45.0F)));
		TextView mTextView = (TextView) setSubHeader
				.findViewById(R.id.name_header_setting);
		mTextView.setText(R.string.unlimited_setting_add_friend);
		setSubHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventManager.getInstance().sendMessage(
						4,
						getIntent().getIntExtra("index", 0),
						getResources()
								.getString(R.string.unlimited_setting_add_friend),
						false);
				((PlatformApp) getApplication())
						.removeActivityByName(FriendAddSettingActivity.class.getName());
			}
		});
		// The header is added as not selectable and shifts list positions by one, which
		// OnItemClickListener undoes.
		this.mListView.addHeaderView(setSubHeader, null, false);
		mListAdapter = new ContentAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(
							FriendAddSettingActivity.this).inflate(
							R.layout.listcell_add_firend_setting, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
									FriendAddSettingActivity.this, 45.0F)));
				}
				JSONObject mObject = null;
				String name = null;
				// Entries may be objects or plain strings: {"title":"A"} shows "A",
				// {"name":"N","title":"A"} shows "N", and a bare "B" shows "B".
				mObject = mArray.optJSONObject(position);
				if (mObject != null) {
					if (mObject.has("name")) {
						name = mObject.optString("name");
					} else if (mObject.has("title")) {
						name = mObject.optString("title");
					}
				} else {
					name = mArray.optString(position);
				}
				// The last layer has no further level, so no arrow
				if (getIntent().getIntExtra("layer", 0) == 0) {
					((ImageView) convertView.findViewById(R.id.arrow_setting))
							.setVisibility(View.GONE);
				}
				((TextView) convertView.findViewById(R.id.name_setting))
						.setText(name);
				return convertView;
			}

			@Override
			public int getCount() {
				int mCount = 0;
				if (mArray != null && mArray.length() > 0) {
					mCount = mArray.length();
				}
				return mCount;
			}

		};
	}

	@Override
	public void getHeaderView() {

	}

	@Override
	public void getFooterView() {

	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// List position 1 is mArray entry 0, because position 0 is the header.
		if (mArray != null && mArray.length() > 0) {
			// Skip the header row
			itemClick(position - 1);
		}
	}

	private void itemClick(int position) {
		// With layer 2, a click opens a child with layer 1; its clicks open one with layer 0,
		// where a click finally reports the choice.
		if (getIntent().getIntExtra("layer", 0) > 0) {
			// Open the next level with the item's sub entries
			if (mArray.optJSONObject(position) != null
					&& mArray.optJSONObject(position).has("item")) {
				JSONArray mJsonArray = mArray.optJSONObject(position)
						.optJSONArray("item");
				Intent intent = new Intent(this,
						FriendAddSettingActivity.class);
				if (mJsonArray != null) {
					// If "item" is not an array, no extra is set and the child shows only the
					// header.
					intent.putExtra("array", mJsonArray.toString());
				}
				int layer = getIntent().getIntExtra("layer", 0) - 1;
				// The title falls back to "title" when "name" is absent, matching what getView
				// displays.
				intent.putExtra("name",
						mArray.optJSONObject(position).optString("name",
								mArray.optJSONObject(position).optString("title")));
				intent.putExtra("layer", layer);
				intent.putExtra("index",
						getIntent().getIntExtra("index", 0));
				startActivity(intent);
			}
		} else {
			// An object entry is sent as its full JSON text, while a string entry is sent as that
			// text with the true flag; the header sends false.
			if (mArray.optJSONObject(position) != null) {
				JSONObject obj = mArray.optJSONObject(position);
				EventManager.getInstance().sendMessage(
						4,
						getIntent().getIntExtra("index", 0), obj.toString());
			} else {
				EventManager.getInstance().sendMessage(
						4,
						getIntent().getIntExtra("index", 0),
						mArray.optString(position), true);
			}
			((PlatformApp) getApplication())
					.removeActivityByName(FriendAddSettingActivity.class.getName());
		}

	}

	@Override
	protected void onDestroy() {
		// Undoes the addActivity registration made in onCreate.
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivity(this);
	}

}
