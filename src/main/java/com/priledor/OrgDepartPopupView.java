/*
 * A full-width PopupWindow holding one white ListView. Data comes either as JSON objects reduced
 * to one name each or as a plain string array, and each item tap dismisses the popup before the
 * caller's listener runs.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉选择列表（机构、部门、关系等），点选后回调并关闭
 */
public class OrgDepartPopupView extends PopupWindow {

	private ListView mListView;

	public OrgDepartPopupView(Context context) {
		super(context);
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable together with a non-null background let a tap outside
		// the popup, or Back, close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 每项显示 organization，没有时显示 department
	 */
	public void setDataList(JSONArray list) {
		int n = list == null ? 0 : list.length();
		String[] names = new String[n];
		for (int i = 0; i < n; i++) {
			JSONObject obj = list.optJSONObject(i);
			// Example: {"organization":"A","department":"B"} shows A, {"department":"B"} shows B,
			// and an entry that is not an object shows an empty row.
			names[i] = obj == null ? "" : obj.has("organization") ? obj.optString("organization") : obj.optString("department");
		}
		setDataStrList(names);
	}

	public void setDataStrList(String[] list) {
		// Null becomes an empty array so the adapter never gets null; each call replaces the
		// previous adapter.
		mListView.setAdapter(new ArrayAdapter<String>(mListView.getContext(), android.R.layout.simple_list_item_1,
				list == null ? new String[0] : list));
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
	}

	public void showPopup(View anchor) {
		showAsDropDown(anchor);
	}
}
