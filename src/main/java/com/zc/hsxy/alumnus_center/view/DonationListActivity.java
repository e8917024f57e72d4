/*
 * Shows a paged donor list in a pull-to-refresh view and requests pages of 20 through the data
 * loader. Pulling down resets to page 1, while load-more sets mIsReadMore and increments mPageNo
 * before it sends its request. Results arrive in taskFinished, which stops the refresh indicator,
 * rolls back the page number if a load-more fails, then either appends the page to mDataList or
 * replaces it. Load-more is enabled only when a full page comes back. onCreate starts the first
 * refresh itself.
 */
package com.zc.hsxy.alumnus_center.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.adapter.DonationAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节约资助Activity  捐赠芳名录
 */
public class DonationListActivity extends BaseActivity {
    private Context mContext;

    private PullToRefreshListView mListView;//捐赠芳名录
    private DonationAdapter mListViewAdapter;
    /**
     * Page size sent with each request, and also the threshold for deciding whether more pages may
     * exist.
     */
    static final int PageSize = 20;
    int mPageNo = 1;
    /**
     * Set by load-more and cleared in taskFinished; it tells the result handler whether to append
     * the page or replace the list.
     */
    boolean mIsReadMore = false;//是否加载更多
    private JSONArray mDataList;//数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_list);
        mContext = this;
        setTitleText(R.string.school_donation_lv_name);
        initListView();
        // Fires the refresh listener registered in initListView, so the first page loads without
        // user action; initListView must run first.
        mListView.startRefresh();//首次自动加载数据
    }

    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pullToListView_donation_lists);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, and its result replaces the list whenever
                // mIsReadMore is false.
                mPageNo = 1;
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("pageNumber", mPageNo);
                maps.put("pageSize", PageSize);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DonationDirectories, maps, DonationListActivity.this);//接口类型，map参数
            }
        });
        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
            @Override
            public void onRemore() {
                mIsReadMore = true;
                // The page number advances before the request is sent; if the request fails,
                // taskFinished decrements it, so a failed page 3 returns mPageNo to 2 and the next
                // load-more asks for page 3 again.
                mPageNo++;
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("pageNumber", mPageNo);
                maps.put("pageSize", PageSize);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DonationDirectories, maps, DonationListActivity.this);//接口类型，map参数
            }
        });
        mListView.setAdapter(mListViewAdapter = new DonationAdapter(mContext));
    }


    @Override
    public void taskFinished(TaskType taskType, Object result, boolean outline) {
        super.taskFinished(taskType, result, outline);

        if (mListView != null) {
            // The indicator is completed first, so it stops even when the result is null or an
            // error.
            mListView.complete();
        }
        // A null result returns here without changing mIsReadMore or mPageNo.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            if (mIsReadMore) {
                mIsReadMore = false;
                mPageNo--;
            }
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_DonationDirectories//获取捐赠芳名录接口
                    :
                if (result instanceof JSONObject) {
                    JSONArray list = null;
                    if (result instanceof JSONObject) {
                        JSONObject json = (JSONObject) result;
                        if (json.has("items")) {
                            list = json.optJSONArray("items");
                        }
                    }
                    //返回数据不足一页时，不能加载更多
                    if (list != null && list.length() > PageSize - 1) {
                        mListView.setRemoreable(true);
                    } else {
                        mListView.setRemoreable(false);
                    }
                    if (mIsReadMore) {   // 分页加载更多
                        mIsReadMore = false;
                        // Appends the new page to the accumulated list using the data loader's
                        // join helper.
                        mDataList = DataLoader.getInstance().joinJSONArray(mDataList, list);
                    } else {
                        // A refresh replaces the list; this value is null when the response has no
                        // items array, and that null is passed on to the adapter.
                        mDataList = list;
                    }
                    if (mListViewAdapter != null) {
                        mListViewAdapter.setData(mDataList);
                    }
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
        // Redraws the rows when the screen returns, without fetching again.
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
