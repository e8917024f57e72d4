/*
 * Lists SortModel contacts under letter headers, each row showing a name and a round avatar;
 * tapping a row opens the contact detail screen with that contact's id. A row shows its header
 * only when it is the first position whose sort letter matches its own, found by a linear scan in
 * getPositionForSection. The list therefore has to arrive already ordered by sort letter.
 * updateListView swaps the list and refreshes it.
 */
package com.zc.hsxy.alumnus_center.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.priledor.sortlistview.SortModel;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.view.AlumnusContactDetailActivity;

import java.util.List;

public class ContactListSortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Null until updateListView is called; getCount treats null as empty.
     */
    private List<SortModel> list = null;
    private Context mContext;

    public ContactListSortAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final SortModel mInformation = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listcell_address_book, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvFirendIcon = (ImageView) view.findViewById(R.id.firend_image);
            viewHolder.tvFirendName = (TextView) view.findViewById(R.id.firend_name);
            viewHolder.firendList = view.findViewById(R.id.firend_list);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {

            // The letter container and the letter text are both toggled on each bind, since rows
            // are recycled. With letters [A, A, B], positions 0 and 2 show a header, and position
            // 1 hides it because getPositionForSection('A') returns 0.
            view.findViewById(R.id.letter).setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mInformation.getSortLetters());
        } else {
            view.findViewById(R.id.letter).setVisibility(View.GONE);
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvFirendName.setText(list.get(position).getName());
        ImageLoader.getInstance().displayImage(list.get(position).getHeadImage(), viewHolder.tvFirendIcon, ImageLoaderConfigs.displayImageOptionsRound);
        // The listener is set again on every bind through the final mInformation, so a recycled
        // row opens the contact it now shows.
        viewHolder.firendList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent lIntent = new Intent(mContext, AlumnusContactDetailActivity.class);
                lIntent.putExtra("id", mInformation.getId());
                mContext.startActivity(lIntent);
            }
        });
        return view;

    }


    static final class ViewHolder {
        TextView tvLetter;
        ImageView tvFirendIcon;
        TextView tvFirendName;
        View firendList;
    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // The section is the raw char code of the first sort letter; for example, "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top on every call, and getView calls it for each row it binds, so the
        // cost grows with the list length.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // For example, " zhang" gives "Z" and "3abc" gives "#"; the string is trimmed before the
        // first character is taken.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
