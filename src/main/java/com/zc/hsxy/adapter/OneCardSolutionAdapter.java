/*
 * Shows one-card transaction rows in a list adapter built on MBaseAdapter, reusing inflated rows
 * through a ViewHolder stored as the view's tag. Each row shows the entity's description, a signed
 * amount colored by the entity's code, and a relative creation time from Utils.getAlmostTime.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.OneCardSolutionEntity;

/***
 * 一卡通列表
 * 
 */

public class OneCardSolutionAdapter extends MBaseAdapter<OneCardSolutionEntity> {

	public OneCardSolutionAdapter(Context con) {
		super(con);
	}


	protected int code;
	protected int isSave;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OneCardSolutionEntity entity = (OneCardSolutionEntity) getItem(position);
		ViewHolder holder;
		// Row views are inflated and their child lookups cached only when no recycled view is
		// supplied. Recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.activity_one_card_solution_list_item, null);
			holder = new ViewHolder();
			holder.listName = (TextView) convertView.findViewById(R.id.list_name);
			holder.listAmount = (TextView) convertView.findViewById(R.id.list_amount);
			holder.listDate = (TextView) convertView.findViewById(R.id.list_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.listName.setText(entity.getDescribe());
		int color;
		// Code 2 gets a "+" prefix and reddish text, and every other code gets "-" and green. For
		// example, opFare 10 with code 2 fills list_amount_text with "+10".
		if (entity.getCode() == 2){
			color = Color.rgb(221, 81, 79);
			holder.listAmount.setText(String.format(context.getResources().getString(R.string.list_amount_text),"+" + entity.getOpFare()));
		}else {
			color = Color.rgb(1, 153, 1);
			holder.listAmount.setText(String.format(context.getResources().getString(R.string.list_amount_text),"-" + entity.getOpFare()));
		}
		holder.listAmount.setTextColor(color);
		holder.listDate.setText(Utils.getAlmostTime(entity.getCreateDate()));
		return convertView;
	}

	class ViewHolder {
		public TextView listName;
		public TextView listAmount;
		public TextView listDate;
	}

}
