/*
 * Builds single-choice fee options from a JSON array sent as a string, each with a price, and
 * preselects the one whose id matches costItems, ignoring case.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单选的费用项：moreCost 为 JSON 串 [{id,key,value}]，costItems 为已选的 id
 */
public class SingleFeesView extends SingleSelectView {

	public SingleFeesView(Context context) {
		super(context);
	}

	@Override
	public void setData(Context context, JSONObject obj) {
		if (!initView(context, obj, "moreCostTitle"))
			return;
		try {
			// Invalid JSON is caught and printed, leaving the title with no options.
			JSONArray arr = new JSONArray(obj.optString("moreCost"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				if (item != null)
					addItem(context, item.optString("id"), item.optString("key") + " \t¥" + new DecimalFormat("0.00").format(item.optDouble("value")),
							item.optDouble("value"), item.optString("id").equalsIgnoreCase(obj.optString("costItems")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double getCheckCost() {
		return mCheckCost;
	}
}
