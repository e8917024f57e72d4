/*
 * Shows PhoneBook entries in one shared row layout, where each row reveals either its
 * group-heading text view or its contact text view depending on the entry's type. getCount accepts
 * a null list, but getItem and getView index the list directly.
 */
package com.zc.hsxy.alumnus_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.entity.PhoneBook;

import java.util.List;

/**
 * 通讯录列表，行样式同 ContactAllAdapter：分组标题用 all-name，联系人用 cell-name
 */
public class PhoneBookAdapter extends ContentAdapter {

    private Context mContext;
    private List<PhoneBook> mList;

    public PhoneBookAdapter(Context context, List<PhoneBook> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.alumnus_center_contacts_cell, null);
        }
        PhoneBook book = mList.get(position);
        // The type is compared as the string "0", so a null type is treated as a contact, not a
        // heading.
        boolean group = "0".equals(book.getType());
        TextView all = (TextView) convertView.findViewById(R.id.tv_item_all_name);
        TextView cell = (TextView) convertView.findViewById(R.id.tv_item_cell_name);
        // Both visibilities are set on every call because a recycled row may still be showing the
        // other kind of entry.
        all.setVisibility(group ? View.VISIBLE : View.GONE);
        cell.setVisibility(group ? View.GONE : View.VISIBLE);
        (group ? all : cell).setText(book.getName());
        return convertView;
    }
}
