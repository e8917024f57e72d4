/*
 * Draws a list of group items. Each row shows a thumbnail through ImageLoader, the name, the
 * description, a conditional status tag and a creation-time line, with child views cached in a
 * ViewHolder on the row's tag.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.GroupEntity;

import java.util.List;

public class GroupAdapter  extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; a null list is allowed and gives an empty list view.
     */
    private List<GroupEntity.ItemsBean> mGroupList;

    public GroupAdapter(Context context, List<GroupEntity.ItemsBean> groupList) {
        mContext = context;
        mGroupList = groupList;

    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are never asked for a position.
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are found only when a row is first inflated; reused rows fetch them from the
        // tag.
        if (convertView == null) {
            convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_fragment_stumsg_community, null);
            holder = new ViewHolder();
            holder.mIvLogo = (ImageView) convertView.findViewById(R.id.img);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTvDigest = (TextView) convertView.findViewById(R.id.tv_digest);
            holder.mTvTag = (TextView) convertView.findViewById(R.id.tv_tag);


            holder.mLlGroupMember = (LinearLayout) convertView.findViewById(R.id.group_member);
            holder.mLlGroupTime = (LinearLayout) convertView.findViewById(R.id.group_time);

            holder.mTvMember = (TextView) convertView.findViewById(R.id.tv_member);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupEntity.ItemsBean itemsBean = mGroupList.get(position);
        ImageLoader.getInstance().displayImage(itemsBean.getThumbImage(), holder.mIvLogo);
        holder.mTvTitle.setText(itemsBean.getName());
        holder.mTvDigest.setText(itemsBean.getDescription());

        // Only the value 1 shows the tag with the activity_going text; 0, 2 or any other value
        // hides it. Both branches set visibility because a reused row may carry the other state.
        if (itemsBean.getApplicants() == 1) {
            holder.mTvTag.setVisibility(View.VISIBLE);
            holder.mTvTag.setText(R.string.activity_going);

        } else {
            holder.mTvTag.setVisibility(View.GONE);
        }

        // Prefixes the community_createtime string to the text Utils.getAlmostTimeDay builds from
        // the establish date.
        holder.mTvTime.setText(mContext.getResources().getString(R.string.community_createtime) + Utils.getAlmostTimeDay(mContext, itemsBean.getEstablishDate()));
        holder.mLlGroupTime.setVisibility(View.VISIBLE);
        holder.mLlGroupMember.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Caches one row's child views so scrolling avoids repeated findViewById calls.
     */
    static class ViewHolder {
        /**图标*/
        ImageView mIvLogo;

        /**标题*/
        TextView mTvTitle;

        /**简介*/
        TextView mTvDigest;

        /*活动中标签*/
        TextView mTvTag;

        /*人数*/
        LinearLayout mLlGroupMember;

        /**人数*/
        TextView mTvMember;

        /*时间*/
        LinearLayout mLlGroupTime;

        /**时间*/
        TextView mTvTime;
    }
}
