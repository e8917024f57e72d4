/*
 * Binds a list of WorkLogList entries to list rows, one row per entry, each showing the station
 * name, a status label and the company name. The owning screen passes a list to setData, which
 * also redraws the list, and getCount reports zero rows until then. getView reuses recycled rows
 * through a holder stored in each row's tag, so the three TextView lookups happen only when a row
 * is first inflated.
 */
package com.zc.hsxy.work_log.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.work_log.entity.WorkLogList;

import java.util.List;

/**
 * 实习日志列表的适配器
 */
public class PracticeLogListAdapter extends BaseAdapter {


    /**
     * Context used to inflate rows and to resolve the strings, colours and drawables for the
     * status label.
     */
    private Context mContext;
    /**
     * The caller's list is kept by reference, so anything the caller appends to it shows up on the
     * next notifyDataSetChanged.
     */
    private List<WorkLogList> mDataList;

    public PracticeLogListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<WorkLogList> data) {
        this.mDataList = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so the list can be shown before any
        // data arrives.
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
        // The row position also serves as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderJobList mViewHolderJobList;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder cached in the tag; otherwise the cached holder is reused without further
        // findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_practice_list, null);
            mViewHolderJobList = new ViewHolderJobList();
            mViewHolderJobList.tv_practice_name = (TextView) convertView.findViewById(R.id.tv_practice_name);
            mViewHolderJobList.tv_practice_type = (TextView) convertView.findViewById(R.id.tv_practice_type);
            mViewHolderJobList.tv_practice_company = (TextView) convertView.findViewById(R.id.tv_practice_company);
            convertView.setTag(mViewHolderJobList);
        } else {
            mViewHolderJobList = (ViewHolderJobList) convertView.getTag();
        }

        WorkLogList jobData = mDataList.get(position);
        // A null entry skips binding entirely.
        if (jobData != null) {

            mViewHolderJobList.tv_practice_name.setText(jobData.getStationName());

            // Status "0" gets the work_practice_middle text with its own colour and background,
            // and any other status, for example "1", gets the successful text, colour and
            // background. Both branches set all three properties, so a recycled row never keeps
            // the other style.
            if (jobData.getInternStatus().equals("0")) {
                mViewHolderJobList.tv_practice_type.setText(mContext.getString(R.string.work_practice_middle));
                mViewHolderJobList.tv_practice_type.setTextColor(mContext.getResources().getColor(R.color.practice_log_type_text_1));
                mViewHolderJobList.tv_practice_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_work_list_state_practice));
            } else {
                mViewHolderJobList.tv_practice_type.setText(mContext.getString(R.string.work_practice_successful));
                mViewHolderJobList.tv_practice_type.setTextColor(mContext.getResources().getColor(R.color.color_main_tone));
                mViewHolderJobList.tv_practice_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_work_list_state_practice_successfull));
            }

            mViewHolderJobList.tv_practice_company.setText(jobData.getCompanyName());
        }
        return convertView;
    }

    /**
     * Caches the three row views so that recycled rows can be rebound without looking them up
     * again.
     */
    class ViewHolderJobList {
        TextView tv_practice_name; //实习岗位名称
        TextView tv_practice_type; //实习日志状态
        TextView tv_practice_company; //实习公司
    }
}
