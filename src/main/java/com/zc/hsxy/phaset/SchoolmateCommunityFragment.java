/*
 * Shows a paged list of group types and opens the chosen type's group list when a row is tapped.
 * Pull-to-refresh and load-more both set mPageNo and call loadData. The reply arrives in
 * taskFinished, which parses it with Gson and either replaces or extends mGroupTypeList.
 * GroupTypeAdapter reads that same list, so each change is followed by notifyDataSetChanged.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.GroupTypeAdapter;
import com.zc.hsxy.entity.GroupTypeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolmateCommunityFragment extends com.zc.hsxy.BaseFragment {
    private PullToRefreshListView mLv;
    private GroupTypeAdapter mAdapter;
    /**
     * The adapter is built on this exact list object, so it is only changed in place with clear
     * and addAll and is never reassigned.
     */
    private List<GroupTypeEntity.ItemsBean> mGroupTypeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schoolmate_community, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        mLv = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Going back to page 1 makes taskFinished replace the list instead of adding to it.
        mLv.setOnRefreshListener(() -> {
            mPageNo = 1;
            loadData();
        });
        // The page number is raised before the request; taskFinished lowers it again if the
        // request fails.
        mLv.setOnRemoreListener(() -> {
            mPageNo++;
            loadData();
        });
        mLv.setOnItemClickListener((parent, view1, position, id) ->
                GroupListActivity.StartAct(mActivity, mGroupTypeList.get(position - 1).getName(), mGroupTypeList.get(position - 1).getId()));
        // Load-more stays off until a reply brings a full page of 20.
        mLv.setRemoreable(false);
        mAdapter = new GroupTypeAdapter(mActivity, mGroupTypeList);
        mLv.setAdapter(mAdapter);
        mLv.startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for page mPageNo with a fixed page size of 20; the reply comes back through
     * taskFinished because this is passed as the callback.
     */
    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNo", mPageNo);
        params.put("pageSize", 20);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_GetTypeList, params, this);
    }

    @Override
    public void taskFinished(final TaskType type, final Object result, final boolean success) {
        super.taskFinished(type, result, success);
        switch (type) {
            case TaskOrderMethod_GetTypeList:
                // The refresh indicator is stopped first, so it also stops on error, empty or
                // unparsable replies.
                mLv.complete();
                if (result instanceof Error) {
                    Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
                    // Only a failed load-more is rolled back, so page 3 failing returns to 2 and
                    // the next load-more asks for 3 again; page 1 never drops to 0.
                    if (mPageNo > 1) mPageNo--;
                    break;
                }
                if (result == null) {
                    break;
                }
                Gson gson = new Gson();
                GroupTypeEntity entity;
                try {
                    // A null or unparsable reply leaves the list and the load-more state
                    // unchanged.
                    entity = gson.fromJson(result.toString(), GroupTypeEntity.class);
                } catch (JsonParseException e) {
                    break;
                }
                // An empty page changes nothing, not even the load-more flag.
                if (entity != null && entity.getItems() != null && !entity.getItems().isEmpty()) {
                    if (mPageNo == 1) {
                        mGroupTypeList.clear();
                        mGroupTypeList.addAll(entity.getItems());
                        mAdapter.notifyDataSetChanged();

                    } else {
                        mGroupTypeList.addAll(entity.getItems());
                        mAdapter.notifyDataSetChanged();
                    }
                    // The size is compared with the requested page size: 20 items turns load-more
                    // on, while 7 means the last page and turns it off.
                    if (entity.getItems().size() == 20) {
                        mLv.setRemoreable(true);
                    } else {
                        mLv.setRemoreable(false);
                    }
                }
                break;
        }
    }
}
