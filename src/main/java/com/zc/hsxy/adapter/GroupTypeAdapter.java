/*
 * Shows one row per group type: its name, intro text and thumbnail image, with child views cached
 * in a ViewHolder on each row's tag.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.GroupTypeEntity;

import java.util.List;

public class GroupTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupTypeEntity.ItemsBean> mGroupTypeList;

    public GroupTypeAdapter(Context context, List<GroupTypeEntity.ItemsBean> groupTypeList) {
        mContext = context;
        mGroupTypeList = groupTypeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is then never called.
        return mGroupTypeList == null ? 0 :mGroupTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before inflation; the position must lie within the list, or get throws.
        final GroupTypeEntity.ItemsBean itemBean = mGroupTypeList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout root's size attributes are not applied as
            // layout params.
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_schoolmate_community, null);
            holder.mIvLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvName.setText(itemBean.getName());
        holder.mTvContent.setText(itemBean.getIntro());

        // Loaded on every bind, so a reused row's old image is replaced by this row's.
        ImageLoader.getInstance().displayImage(itemBean.getThumbImage(), holder.mIvLogo);
        return convertView;
    }

    /**
     * Holds the three child views of one row, set once at inflation.
     */
    static class ViewHolder {
        ImageView mIvLogo;
        TextView mTvName;
        TextView mTvContent;
    }
}
