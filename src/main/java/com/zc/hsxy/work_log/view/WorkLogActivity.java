/*
 * Shows one internship log record: a header with the publish details and an input for new text, a
 * list of the record's log entries, and a footer with a remark. onCreate reads the record id and
 * status passed by PracticeLogListActivity, shows a dialog and requests
 * TaskOrMethod_InternLog_GetInternLog. taskFinished parses publish, logs and remark from the
 * response and passes them to the header, adapter and footer. When the header reports new text
 * through setTexts, the entry is added to the top of the local list at once and sent with
 * TaskOrMethod_InternLog_SaveInternLog, whose outcome only produces a toast.
 */
package com.zc.hsxy.work_log.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.work_log.adapter.WorkLogAdapter;
import com.zc.hsxy.work_log.entity.InternLogDetails;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 实习生查看实习日志
 */
public class WorkLogActivity extends BaseActivity implements WorkLogHeaderView.WorkLogListener {
    private ListView mListView;
    private WorkLogHeaderView mWorkLogHeaderView;
    private WorkLogFootView mWorkLogFootView;
    private WorkLogAdapter mListViewAdapter;
    /**
     * Sent as internPublishId in both the load request and the save request.
     */
    private int mWorkLogId; // 获取实习日志的ID,用于列表信息的
    private String mInternStatus; //获取实习日志的类型 ，是实习中，还是实习成功
    private String mLogContent; //获取实习生填写的实习日志的内容

    /**
     * Filled from the load response. setTexts inserts into it, so it must be loaded before the
     * header submits any text.
     */
    List<InternLogDetails.LogsBean> mLogBeanList; //存放实习日志集合
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log);
        setTitleText(R.string.job_log_title);
        this.mContext = this;
        try {
            Intent intent = getIntent();
            // Any failure while reading the extras is caught and printed, which skips the load
            // request, but initView still builds the screen.
            mWorkLogId = (Integer) intent.getExtras().getSerializable("workLogId");
            mInternStatus = (String) intent.getExtras().getSerializable("internStatus");
            // The dialog shown here is dismissed by removeDialogCustom in either branch of the
            // GetInternLog case in taskFinished.
            showDialogCustom(1001);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("internPublishId", mWorkLogId);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InternLog_GetInternLog, params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
    }

    private void initView() {
        mListView = (ListView) mMainLayout.findViewById(R.id.pullto_listview_work_log);
        // The list takes focus before its children do.
        mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mWorkLogHeaderView = new WorkLogHeaderView(mContext);
        // The header gets this activity as its listener, along with the status read in onCreate.
        mWorkLogHeaderView.setLogText(this, mInternStatus);
        mWorkLogFootView = new WorkLogFootView(mContext);
        // The header and footer are added before setAdapter, which ListView requires on older
        // platform versions.
        mListView.addHeaderView(mWorkLogHeaderView);
        mListView.addFooterView(mWorkLogFootView);

        mListViewAdapter = new WorkLogAdapter(mContext);
        //适配器
        mListView.setAdapter(mListViewAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 手指拖动列表时收起软键盘
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Utils.removeSoftKeyboard(WorkLogActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    @Override
    public void taskFinished(TaskType taskType, Object result, boolean execSuccess) {
        super.taskFinished(taskType, result, execSuccess);
        // A null result and an Error both end handling early, and an Error is shown as a toast.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_InternLog_GetInternLog:

                if (result instanceof JSONObject && ((JSONObject) result).optString("result").equals("1")) {
                    removeDialogCustom();

                    // Publish and remark are parsed from JSON string fields by the beans'
                    // objectFromData, and logs are parsed by Gson into a typed list.
                    InternLogDetails.PublishBean mPublish = InternLogDetails.PublishBean.objectFromData(((JSONObject) result).optString("publish").toString());

                    Gson gson = new Gson();
                    mLogBeanList = gson.fromJson(((JSONObject) result).optJSONArray("logs").toString(), new TypeToken<List<InternLogDetails.LogsBean>>() {
                    }.getType());

                    InternLogDetails.RemarkBean mRemarks = InternLogDetails.RemarkBean.objectFromData(((JSONObject) result).optString("remark").toString());


                    // Each view gets setData before setText, because setText renders only what
                    // setData stored.
                    if (mWorkLogHeaderView != null) {
                        mWorkLogHeaderView.setData(mPublish, mLogBeanList);
                        mWorkLogHeaderView.setText();
                    }

                    if (mListViewAdapter != null) {
                        mListViewAdapter.setData(mLogBeanList);
                    }

                    if (mWorkLogFootView != null) {
                        mWorkLogFootView.setData(mRemarks);
                        mWorkLogFootView.setText();
                    }
                } else {
                    removeDialogCustom();
                    Toast.makeText(this, R.string.activity_common_service_get_fail, Toast.LENGTH_SHORT).show();
                }
                break;


            case TaskOrMethod_InternLog_SaveInternLog:
                // The save outcome is only reported as a toast. The local list was already updated
                // in setTexts, whether or not the save succeeds.
                if (result instanceof JSONObject && ((JSONObject) result).optString("result").equals("1")) {
                    Toast.makeText(mContext, R.string.saveInternLog_submit_successful, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.saveInternLog_submit_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void taskIsCanceled(TaskType taskType) {
        super.taskIsCanceled(taskType);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setTexts(View view, String logContent) {


        // Null content is ignored. Otherwise a LogsBean built from the current time in
        // milliseconds and the content is inserted at index 0, so the newest entry shows first
        // before the server has replied.
        if (logContent != null) {
            //更新ListView界面
            mLogBeanList.add(0, new InternLogDetails.LogsBean(System.currentTimeMillis(), 1, logContent, 0, 0, null));

            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("internPublishId", mWorkLogId);

            params.put("logger", logContent);

            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InternLog_SaveInternLog, params, this);

            if (mListViewAdapter != null) {
                // Passes the same mutated list back to the adapter so the inserted row appears.
                mListViewAdapter.setData(mLogBeanList);
                mListViewAdapter.notifyDataSetChanged();
            }

        }
    }

}
