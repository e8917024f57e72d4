/*
 * Renders the log header from data handed in by the caller. setData only stores the posting and
 * the log list, and nothing is drawn until setText runs. setLogText sets the submit listener and
 * shows the input row only for status "0". Submitting passes the trimmed text to the listener,
 * clears the field and redraws.
 */
package com.zc.hsxy.work_log.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.work_log.entity.InternLogDetails;

import java.util.List;

/**
 * 实习日志头部：岗位与公司、日志篇数；实习中（internStatus "0"）时可填写并提交新日志。
 */
public class WorkLogHeaderView extends LinearLayout {

    public interface WorkLogListener {
        void setTexts(View view, String logContent);
    }

    private TextView mTvStation, mTvCount;
    private LinearLayout mInputLayout;
    private EditText mEtLog;
    private InternLogDetails.PublishBean mPublish;
    /**
     * The caller's own list is kept, so setText counts whatever it holds when setText runs.
     */
    private List<InternLogDetails.LogsBean> mLogs;
    private WorkLogListener mListener;

    public WorkLogHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = Utils.dipToPixels(context, 12);
        setPadding(pad, pad, pad, pad);
        mTvStation = new TextView(context);
        mTvStation.setTextColor(Color.BLACK);
        mTvStation.setTextSize(16);
        addView(mTvStation);
        mInputLayout = new LinearLayout(context);
        mEtLog = new EditText(context);
        mEtLog.setHint("填写今天的实习日志");
        mInputLayout.addView(mEtLog, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button submit = new Button(context);
        submit.setText("提交");
        mInputLayout.addView(submit);
        addView(mInputLayout);
        mTvCount = new TextView(context);
        mTvCount.setPadding(0, pad, 0, 0);
        addView(mTvCount);
        // Hidden until setLogText is called with status "0".
        mInputLayout.setVisibility(GONE);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEtLog.getText().toString().trim();
                // Blank or whitespace-only text, or a missing listener, is ignored and the field
                // keeps its content.
                if (TextUtils.isEmpty(text) || mListener == null)
                    return;
                mListener.setTexts(v, text);
                mEtLog.setText("");
                setText();
            }
        });
    }

    public void setLogText(WorkLogListener listener, String internStatus) {
        mListener = listener;
        mInputLayout.setVisibility("0".equals(internStatus) ? VISIBLE : GONE);
    }

    public void setData(InternLogDetails.PublishBean publish, List<InternLogDetails.LogsBean> logs) {
        mPublish = publish;
        mLogs = logs;
    }

    public void setText() {
        if (mPublish != null) {
            mTvStation.setText(mPublish.getStationName() + "  " + mPublish.getCompanyName());
        }
        // Three logs give 实习日志（3）, and a null list gives 0. The station line above is the station
        // name, two spaces, then the company.
        mTvCount.setText("实习日志（" + (mLogs == null ? 0 : mLogs.size()) + "）");
    }
}
