/*
 * Lists the user's internship log records in a pull-to-refresh list, loaded page by page with
 * TaskOrMethod_internLog_list, and opens WorkLogActivity for a tapped record. Pull-to-refresh goes
 * back to page one and sets mIsRefresh, while load-more moves to the next page and sets
 * mIsReadMore. taskFinished reads these flags to decide whether to replace or append to mDatas_,
 * then hands the list to the adapter. Load-more stays off until a full page comes back, and an
 * empty layout replaces the list when there is no result or the server reports no records.
 */
package com.zc.hsxy.work_log.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.work_log.adapter.PracticeLogListAdapter;
import com.zc.hsxy.work_log.entity.WorkLogList;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 实习日志
 */

public class PracticeLogListActivity extends BaseActivity {


    protected PullToRefreshListView mListView;

    /**
     * Current page number, counting from 1, sent as pageNumber with each request.
     */
    private int mPagerNum = 1;
    /**
     * Sent as pageSize and also used in taskFinished to decide whether another page may exist.
     */
    private int mPageSize = 10;
    private PracticeLogListAdapter mListViewAdapter;
    /**
     * Set by the refresh and load-more listeners and cleared in taskFinished, so the response
     * handler knows which kind of request it is answering.
     */
    private boolean mIsReadMore;
    private boolean mIsRefresh;
    /**
     * Records gathered across pages. Refresh replaces it, load-more appends to it, and the item
     * click listener reads from it.
     */
    private List<WorkLogList> mDatas_;
    private String TAG = "PracticeLogListActivity";
    private LinearLayout mRl_work_log_content_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log);
        setTitleText(R.string.job_log_title);
        initView();
    }

    private void initView() {


        mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview_work_log);
        mRl_work_log_content_empty = (LinearLayout) mMainLayout.findViewById(R.id.rl_work_log_content_empty);
        mListViewAdapter = new PracticeLogListAdapter(this);
        //适配器
        mListView.setAdapter(mListViewAdapter);

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                mIsRefresh = true;

                // Refresh always starts again at page one, so the first page replaces whatever was
                // gathered before.
                mPagerNum = 1;
                params.put("pageNumber", mPagerNum);
                params.put("pageSize", mPageSize);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_internLog_list, params, PracticeLogListActivity.this);
            }
        });

        // Load-more stays off until a response shows a full page.
        mListView.setRemoreable(false);

        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
            @Override
            public void onRemore() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                mIsReadMore = true;

                // The page number goes up before the request is sent, and taskFinished rolls it
                // back if the request returns an Error, so the same page is requested again on the
                // next try.
                mPagerNum += 1;
                params.put("pageNumber", mPagerNum);
                params.put("pageSize", mPageSize);

                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_internLog_list, params, PracticeLogListActivity.this);

            }
        });

        mListView.startRefresh();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d(TAG, "position = " + position);
                // One is subtracted so that position 1 maps to index 0 of mDatas_, because the
                // list counts one row ahead of the first record.
                WorkLogList mWorkLogList = mDatas_.get(position - 1);
                Intent intent = new Intent(PracticeLogListActivity.this, WorkLogActivity.class);
                Bundle extras = new Bundle();
                // The id and status go in as Serializable extras under the keys that
                // WorkLogActivity reads back in onCreate.
                extras.putSerializable("workLogId", mWorkLogList.getId());
                extras.putSerializable("internStatus", mWorkLogList.getInternStatus());
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

    }

    /**
     * Swaps the list for the empty layout. Used when the result is null or when the server reports
     * no records.
     */
    public void updataView() {
        mListView.setVisibility(View.GONE);
        mRl_work_log_content_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean execSuccess) {
        super.taskFinished(taskType, result, execSuccess);
        // complete() is called before any branching, so the refresh or load indicator stops
        // whatever the outcome.
        if (mListView != null) {
            mListView.complete();
        }
        // A null result shows the empty layout and leaves the paging flags and page number
        // unchanged.
        if (result == null) {
            updataView();
            return;
        } else {
            mListView.setVisibility(View.VISIBLE);
            mRl_work_log_content_empty.setVisibility(View.GONE);
        }
        if (result instanceof Error) {
            // Only a load-more failure rolls back the page, for example from 3 to 2, so the next
            // load-more asks for page 3 again.
            if (mIsReadMore) {
                mIsReadMore = false;
                mPagerNum -= 1;
            }
            Toast.makeText(PracticeLogListActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_internLog_list:
                try {
                    // The response counts as successful only when result is "1". Within it, states
                    // 1 means records are present, and any other states value shows the empty
                    // layout.
                    if (result instanceof JSONObject && ((JSONObject) result).optString("result").equals("1")) {
                        Log.d("lklk", "result -> " + ((JSONObject) result).optInt("states"));
                        if (((JSONObject) result).optInt("states") == 1) {
                            Gson gson = new Gson();
                            List<WorkLogList> mListviewBeen = gson.fromJson(((JSONObject) result).optJSONArray("items").toString(), new TypeToken<List<WorkLogList>>() {
                            }.getType());
                            // More than pageSize - 1 items, which means a full page of 10, turns
                            // load-more on. For example, 10 items turns it on and 7 items turns it
                            // off.
                            if (mListviewBeen != null && mListviewBeen.size() > (mPageSize - 1)) {
                                mListView.setRemoreable(true);
                            } else {
                                mListView.setRemoreable(false);
                            }
                            // A refresh replaces the list and a load-more appends to it. If
                            // neither flag is set, the parsed page is dropped and the adapter gets
                            // the existing list.
                            if (mIsRefresh) {
                                mDatas_ = mListviewBeen;
                                mIsRefresh = false;
                            } else if (mIsReadMore) {
                                mIsReadMore = false;
                                mDatas_.addAll(mListviewBeen);
                            }
                        } else {
                            mListView.setRemoreable(false);
                            updataView();
                            return;
                        }
                    } else {
                        mListView.setRemoreable(false);
                        Toast.makeText(this, R.string.activity_common_service_get_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    // A parsing exception is printed, and the code then falls through to hand the
                    // current mDatas_ to the adapter.
                    e.printStackTrace();
                }
                if (mListViewAdapter != null) {
                    mListViewAdapter.setData(mDatas_);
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
}
