/*
 * Shows a JSONArray of named entries in one row layout that has two text views, making only one of
 * them visible per row. Entries of type 0 use the first view and every other type uses the second.
 * setData replaces the array, and a null array gives zero rows.
 */
package com.zc.hsxy.alumnus_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactAllAdapter extends ContentAdapter {

    private Context mContext;
    private JSONArray beans;

    public ContactAllAdapter(Context ctx, JSONArray beans) {
        this.mContext = ctx;
        this.beans = beans;
    }

    public void setData(JSONArray beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.length();
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are plain positions, so they do not follow an entry when the array is replaced.
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        Object bean = beans.optJSONObject(arg0);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.alumnus_center_contacts_cell, null);
            viewHolder = new ViewHolder();
            viewHolder.item_all_name_tv = (TextView) convertView.findViewById(R.id.tv_item_all_name);
            viewHolder.item_cell_name_tv = (TextView) convertView.findViewById(R.id.tv_item_cell_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = (JSONObject) bean;
        // A missing "type" reads as 0, so untyped entries use the first view. Both views get an
        // explicit visibility on each bind because rows are recycled.
        if (jsonObject.optInt("type") == 0) {
            viewHolder.item_all_name_tv.setVisibility(View.VISIBLE);
            viewHolder.item_cell_name_tv.setVisibility(View.GONE);
            viewHolder.item_all_name_tv.setText(jsonObject.optString("name"));
        } else {
            viewHolder.item_all_name_tv.setVisibility(View.GONE);
            viewHolder.item_cell_name_tv.setVisibility(View.VISIBLE);
            viewHolder.item_cell_name_tv.setText(jsonObject.optString("name"));
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView item_all_name_tv;
        TextView item_cell_name_tv;
    }

}
