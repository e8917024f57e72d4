/*
 * Footer that shows the remark attached to an internship log record, with its text and date. The
 * owner calls setData with the parsed remark and then setText. setText does nothing until setData
 * has received a non-null remark, and it hides the comment block when the remark text is null.
 */
package com.zc.hsxy.work_log.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.work_log.entity.InternLogDetails;

/**
 * 实习日志批阅布局
 */

public class WorkLogFootView extends FrameLayout {
    private RelativeLayout mRl_work_log_comment;
    private TextView mTv_work_log_date;
    private TextView mTv_work_log_content;
    public ViewGroup mGroupView;
    public Context mContext;
    private String TAG = "WorkLogFootView";
    private InternLogDetails.RemarkBean mDatas;

    public WorkLogFootView(Context context) {
        super(context);
        this.initView(context);
    }

    public WorkLogFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public void setData(InternLogDetails.RemarkBean data) {
        mDatas = data;
    }

    private void initView(Context context) {
        mContext = context;
        //读取布局
        mGroupView = (ViewGroup) ViewGroup.inflate(context, R.layout.work_log_footview, this);

        mRl_work_log_comment = (RelativeLayout) mGroupView.findViewById(R.id.rl_work_log_comment);
        mTv_work_log_content = (TextView) mGroupView.findViewById(R.id.tv_work_log_content);
        mTv_work_log_date = (TextView) mGroupView.findViewById(R.id.tv_work_log_date);

    }


    /**
     * Must be called after setData, since it only renders the stored remark.
     */
    public void setText() {
        if (mDatas != null) {
            // A null remark text hides the whole comment block. Otherwise the block is shown with
            // the remark and its create date, formatted by Utils.getCurrentDate.
            if (mDatas.getRemark() != null) {
                mRl_work_log_comment.setVisibility(VISIBLE);
                mTv_work_log_content.setVisibility(VISIBLE);
                mTv_work_log_content.setText(mDatas.getRemark());
                mTv_work_log_date.setText(Utils.getCurrentDate(mContext, mDatas.getCreateDate()));
            } else {
                mRl_work_log_comment.setVisibility(GONE);
            }
        }
    }
}
