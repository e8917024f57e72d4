/*
 * Shows the entries of one internship log as rows, each with the entry text and a formatted date.
 * WorkLogActivity passes its list to setData after loading, and again after inserting a new entry
 * at the top. getView recycles rows through a holder kept in the row's tag.
 */
package com.zc.hsxy.work_log.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.work_log.entity.InternLogDetails;

import java.util.List;

public class WorkLogAdapter extends ContentAdapter {


    public Context mContext;
    /**
     * The caller's list is held by reference, so the caller can insert into it and then call
     * setData again.
     */
    private List<InternLogDetails.LogsBean> mDataList;

    public WorkLogAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<InternLogDetails.LogsBean> mLogs) {
        this.mDataList = mLogs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows when no list has been set or the list is empty.
        if (mDataList == null || mDataList.size() == 0) {
            return 0;
        }
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderJobList mViewHolderJobList;
        // The row is inflated only when none is recycled, and the holder saved in the tag is
        // reused after that.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_work_log_list, null);
            mViewHolderJobList = new ViewHolderJobList();
            mViewHolderJobList.tv_work_log_content = (TextView) convertView.findViewById(R.id.tv_work_log_content);
            mViewHolderJobList.tv_work_log_date = (TextView) convertView.findViewById(R.id.tv_work_log_date);
            convertView.setTag(mViewHolderJobList);
        } else {
            mViewHolderJobList = (ViewHolderJobList) convertView.getTag();
        }

        InternLogDetails.LogsBean jobData = mDataList.get(position);
        if (jobData != null) {

            mViewHolderJobList.tv_work_log_content.setText(jobData.getLogger());

            // Builds the date label with Utils.getCurrentDate, using the context and the entry's
            // create date.
            mViewHolderJobList.tv_work_log_date.setText(Utils.getCurrentDate(mContext, jobData.getCreateDate()));

        }
        return convertView;
    }

    class ViewHolderJobList {
        TextView tv_work_log_content; //实习日志内容
        TextView tv_work_log_date; //实习日志日期
    }

}
