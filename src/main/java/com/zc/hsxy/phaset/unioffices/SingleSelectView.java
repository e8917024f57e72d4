/*
 * Shows a titled list of options where tapping one marks it and clears the others; the chosen id
 * and its cost are kept for the caller. Subclasses reuse initView and addItem with other data, as
 * the fee view does.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单选：样式同 MultiSelectView，只留一个选中项；未选时 getCheckId 为 "-1"
 */
public class SingleSelectView extends FrameLayout {
	ViewGroup mGroupView;
	/**
	 * "-1" means nothing is chosen; initView resets it on every setData.
	 */
	String mCheckId = "-1";
	double mCheckCost;

	public SingleSelectView(Context context) {
		super(context);
	}

	public void setData(Context context, JSONObject obj) {
		if (!initView(context, obj, "name"))
			return;
		JSONArray arr = obj.optJSONArray("items");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject item = arr.optJSONObject(i);
			if (item != null)
				addItem(context, item.optString("id"), item.optString("name"), 0, item.optBoolean("checked", false));
		}
	}

	/**
	 * 清空选中并载入布局，标题取 obj 的 titleKey；obj 为 null 时留空并返回 false
	 */
	boolean initView(Context context, JSONObject obj, String titleKey) {
		removeAllViews();
		mCheckId = "-1";
		mCheckCost = 0;
		if (obj == null)
			return false;
		// With this view as root, the layout is attached and the returned group is this view
		// itself, which is then searched for the title and the option container.
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_mutil_select, this);
		String name = obj.optString(titleKey);
		if (obj.optBoolean("isRequired", false))
			name += context.getResources().getString(R.string.text_need_full);
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);
		return true;
	}

	void addItem(Context context, final String id, String text, final double cost, boolean checked) {
		final View item = View.inflate(context, R.layout.itemcell_multi_select, null);
		((TextView) item.findViewById(R.id.tv_item_name)).setText(text);
		item.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_nor);
		item.setOnClickListener(v -> check(item, id, cost));
		((ViewGroup) mGroupView.findViewById(R.id.group_select)).addView(item);
		// Checking after the item is added means the reset loop in check includes it; when several
		// items are marked checked, the last one wins.
		if (checked)
			check(item, id, cost);
	}

	private void check(View item, String id, double cost) {
		ViewGroup group = (ViewGroup) mGroupView.findViewById(R.id.group_select);
		// Every option is drawn unchecked first, so only the tapped one shows as selected.
		for (int i = 0; i < group.getChildCount(); i++)
			group.getChildAt(i).findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_nor);
		item.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_yes);
		mCheckId = id;
		mCheckCost = cost;
	}

	public String getCheckId() {
		return mCheckId;
	}
}
