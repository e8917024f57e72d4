/*
 * A fragment showing a paged pull-to-refresh list of OneCardSolutionEntity items for one code. A
 * pull refresh resets to page 1 and a load-more advances the page; both call loadData, which asks
 * DataLoader for that page, and the answer arrives in taskFinished. The flags mIsRefresh and
 * mIsReadMore tell taskFinished whether to replace the list or append to it, and mPageNo holds the
 * last page requested. setCode should be called before a refresh starts, since every request sends
 * the current code.
 */
package com.zc.hsxy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.OneCardSolutionAdapter;
import com.zc.hsxy.entity.OneCardSolutionEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentRefreshListView extends BaseFragment {

    private PullToRefreshListView mListView;
    private OneCardSolutionAdapter mCardSolutionAdapter;

    private boolean mIsRefresh;
    private boolean mIsReadMore;// 是否正在加载更多

    /**
     * Also the load-more cutoff after a refresh: a page of fewer than 20 entries turns load-more
     * off.
     */
    private int mPageSize = 20;// 分页大小
    private int mPageNo = 1;// 当前页数

    /**
     * Replaced by each refresh result and extended by each load-more; it stays null until a
     * refresh succeeds, and a load-more while it is null adds nothing.
     */
    private List<OneCardSolutionEntity> mAllEntities;

    /**
     * Sent as the code parameter with every page request, and 0 if setCode is never called.
     */
    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_layout_refrashlistview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mListView = (PullToRefreshListView) getView().findViewById(R.id.pull_to_refresh_listview);
        mCardSolutionAdapter = new OneCardSolutionAdapter(getActivity());
        mListView.setAdapter(mCardSolutionAdapter);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;
                mPageNo = 1;
                loadData();
            }
        });
        // Load-more starts off; a full refresh page or a load-more result with entries switches it on.
        mListView.setRemoreable(false);
        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
            @Override
            public void onRemore() {
                mIsReadMore = true;
                mPageNo++;
                loadData();
            }
        });
        mListView.startRefresh();
    }

    public void refreshList() {
        if (mListView != null) {
            mListView.startRefresh();
        }
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", mPageNo);
        params.put("pageSize", mPageSize);
        params.put("code", code);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OneCardSolutionList, params, this);
    }

    @Override
    public void taskFinished(TaskType task, Object obj, boolean isSucceed) {
        // Stops the refresh or load-more indicator first, so it ends even when the result below is
        // thrown away.
        mListView.complete();
        // A failed load-more gives its page back, so the next one asks for it again.
        if (mIsReadMore && (obj == null || obj instanceof Error)) {
            mIsReadMore = false;
            mPageNo--;
        }
        if (obj == null) {
            return;
        }

        if (obj instanceof Error) {
            return;
        }

        switch (task) {
        case TaskOrMethod_OneCardSolutionList:
            // The TypeToken keeps the element type of the generic List, which Gson needs to parse
            // the items array into entities.
            Type collectionType = new TypeToken<List<OneCardSolutionEntity>>() {}.getType();
            List<OneCardSolutionEntity> entities = new Gson().fromJson(((JSONObject) obj).optString("items"),
                    collectionType);
            if (mIsRefresh) {
                mIsRefresh = false;
                // Example: 20 entries back with a page size of 20 turns load-more on, while 19
                // entries or a null list turns it off.
                mListView.setRemoreable(entities != null && entities.size() >= mPageSize);
                mAllEntities = entities;
            } else {
                if (mIsReadMore) {
                    // Only an empty page turns load-more off; a short but non-empty page leaves it
                    // on, so the next attempt may come back empty.
                    if (entities == null || entities.size() == 0) {
                        mListView.setRemoreable(false);
                    } else {
                        mListView.setRemoreable(true);
                    }
                    mIsReadMore = false;
                    if (entities != null && mAllEntities != null) {
                        mAllEntities.addAll(entities);
                    }
                }
            }
            // Runs even when a refresh parsed to null, which hands the adapter a null list.
            mCardSolutionAdapter.setData(mAllEntities);
            break;
        default:
            break;
        }
    }
}
