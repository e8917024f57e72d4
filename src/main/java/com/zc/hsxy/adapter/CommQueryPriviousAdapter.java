/*
 * Supplies a list view with one row per string in the array and shows each string as the row's
 * text. The row's image marker is shown on the row equal to the static currentYear of
 * CommunityQueryPreviousActivity, or on the first row when currentYear is null.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.hsxy.CommunityQueryPreviousActivity;
import com.zc.hsxy.R;

public class CommQueryPriviousAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Holds the caller's array itself, not a copy, so edits to its elements show on the next
     * redraw.
     */
    protected String[] datas;

    public CommQueryPriviousAdapter(Context context, String[] datas){
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (datas == null)
            return convertView;

        // A recycled row is reused as is, so everything below must reset every part of the row.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.activity_comm_query_item, null);
        }

        TextView tvv = (TextView) convertView.findViewById(R.id.item_name);
        String data = datas[position];

        tvv.setText(datas[position]);

        // Both branches set the marker, because a recycled row may still show it from an earlier
        // position. For example, with currentYear null only row 0 is marked; with currentYear
        // equal to datas[2], only row 2 is.
        if ((CommunityQueryPreviousActivity.currentYear == null && position == 0) || data.equals(CommunityQueryPreviousActivity.currentYear)) {
            convertView.findViewById(R.id.item_image).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.item_image).setVisibility(View.GONE);
        }

        return convertView;
    }

}
