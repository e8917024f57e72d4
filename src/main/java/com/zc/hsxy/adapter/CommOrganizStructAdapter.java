/*
 * Shows each JSON entry as one row: the position name in black on the left and the holder's
 * userName in grey on the right. setData replaces the array and refreshes the list. A null array
 * gives zero rows. Rows are built in code and reused, and each bind sets both texts again.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团组织架构：每行为职位名称（name）和任职人（userName）
 */
public class CommOrganizStructAdapter extends ContentAdapter {
	private Context context;
	private JSONArray datas;

	public CommOrganizStructAdapter(Context context) {
		this.context = context;
	}

	public void setData(JSONArray datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		return datas.optJSONObject(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			// The 15 dp padding is converted to pixels so the spacing stays the same across screen
			// densities.
			int pad = Utils.dipToPixels(context, 15);
			row.setPadding(pad, pad, pad, pad);
			for (int i = 0; i < 2; i++) {
				TextView tv = new TextView(context);
				tv.setTextSize(15);
				tv.setTextColor(i == 0 ? Color.BLACK : Color.parseColor("#666666"));
				// A width of 0 with weight 1 splits the row into two equal columns.
				row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			convertView = row;
		}
		JSONObject obj = datas.optJSONObject(position);
		ViewGroup row = (ViewGroup) convertView;
		((TextView) row.getChildAt(0)).setText(obj == null ? "" : obj.optString("name"));
		((TextView) row.getChildAt(1)).setText(obj == null ? "" : obj.optString("userName"));
		return convertView;
	}
}
