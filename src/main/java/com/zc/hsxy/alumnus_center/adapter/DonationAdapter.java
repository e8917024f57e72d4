/*
 * Binds a JSONArray of donation records to rows that show a name, the donation's name and the
 * money amount with a currency suffix. setData replaces the array, and a null or empty array gives
 * no rows.
 */
package com.zc.hsxy.alumnus_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DonationAdapter extends BaseAdapter{
	private JSONArray mDataList;
	public void setData(JSONArray array){
		mDataList = array;
		notifyDataSetChanged();
	}
	public DonationAdapter(Context context) {
		mContext = context;
	}
	private Context mContext;
	@Override
	public int getCount() {
		// Null and empty arrays both give zero; otherwise the count is the array length.
		return mDataList == null || mDataList.length() == 0 ? 0 : mDataList.length();
	}

	@Override
	public Object getItem(int position) {
		// Entries that are not JSON objects come back as null.
		return mDataList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderDodationList viewHolderDodationList = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_donation, null);
			viewHolderDodationList = new ViewHolderDodationList();
			viewHolderDodationList.tv_donation_name = (TextView) convertView.findViewById(R.id.tv_donation_name);
			viewHolderDodationList.tv_donation_content = (TextView) convertView.findViewById(R.id.tv_donation_content);
			viewHolderDodationList.tv_donation_price = (TextView) convertView.findViewById(R.id.tv_donation_price);
			convertView.setTag(viewHolderDodationList);
		}else {
			viewHolderDodationList = (ViewHolderDodationList) convertView.getTag();
		}
		// When an entry is not a JSON object, the row keeps whatever text the view already had.
		JSONObject mJsonObject = mDataList.optJSONObject(position);
		if (mJsonObject != null) {
			viewHolderDodationList.tv_donation_name.setText(mJsonObject.optString("name"));
			viewHolderDodationList.tv_donation_content.setText(mJsonObject.optString("donationName"));
			// money is read with optString, so a numeric value is shown in its JSON text form,
			// unformatted, before the suffix.
			viewHolderDodationList.tv_donation_price.setText(mJsonObject.optString("money")+"元");
		}
		return convertView;
	}
	/**
	 * Keeps the three text views in the row's tag, so recycled rows skip the lookups.
	 */
	class ViewHolderDodationList {
		TextView tv_donation_name;
		TextView tv_donation_content;
		TextView tv_donation_price;
	}

}
