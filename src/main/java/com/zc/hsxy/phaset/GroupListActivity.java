/*
 * Shows a paged list of communities for the type id and title passed in the intent, and opens a
 * community's details when it is tapped. A pull-down resets `mPageNo` to 1 and a pull-up
 * increments it. Both then call `loadData`, which sends `pageNo`, `pageSize` and `typeId`.
 * `taskFinished` parses the reply with Gson and either replaces or extends `mGroupList`, the same
 * list object the adapter displays. It then turns loading more on only when the page came back
 * full.
 */
package com.zc.hsxy.phaset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.CommunitydetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.GroupAdapter;
import com.zc.hsxy.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    private GroupAdapter mAdapter;
    private PullToRefreshListView mLv;
    /**
     * This is a 1-based page index. A failed later page moves it back by one.
     */
    private int mPageNo = 1;
    /**
     * A page of exactly this size (10) turns on loading more.
     */
    private int mPageSize = 10;
    private List<GroupEntity.ItemsBean> mGroupList = new ArrayList<>();
    private Context mContext;
    private int mId;

    /**
     * Builds the launch intent with the `id` and `name` extras that `init` reads.
     */
    public static void StartAct(Context ctx, String name, int id) {
        Intent it = new Intent(ctx, GroupListActivity.class);
        it.putExtra("id", id);
        it.putExtra("name", name);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        mContext = this;
        init();
    }

    private void init() {
        mLv = (PullToRefreshListView) this.findViewById(R.id.listview);
        Intent it = getIntent();
        // If the `id` extra is missing, `typeId` 0 is sent.
        mId = it.getIntExtra("id", 0);
        String name = it.getStringExtra("name");
        setTitleText(name);
        loadData();
        mLv.setOnRefreshListener(() -> {
            mPageNo = 1;
            loadData();
        });
        mLv.setOnRemoreListener(() -> {
            mPageNo++;
            loadData();
        });
        // Position is offset by one for the list header
        mLv.setOnItemClickListener((parent, view, position, id) -> {
            Intent it1 = new Intent(mContext, CommunitydetailsActivity.class);
            // The entity id is passed as a string extra named `id`.
            it1.putExtra("id", String.valueOf(mGroupList.get(position - 1).getId()));
            mContext.startActivity(it1);
        });
        // Loading more stays off until a full page arrives.
        mLv.setRemoreable(false);
        // The adapter gets `mGroupList` itself, so `clear`/`addAll` followed by
        // `notifyDataSetChanged` is enough to update the view.
        mAdapter = new GroupAdapter(this, mGroupList);
        mLv.setAdapter(mAdapter);
        mLv.startRefresh();
    }


    private void loadData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", mPageNo);
        map.put("pageSize", mPageSize);
        map.put("typeId", mId);
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrderMethod_ListCommunities, map, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean isUI) {
        super.taskFinished(taskType, obj, isUI);
        switch (taskType) {
            case TaskOrderMethod_ListCommunities:
                // `complete` runs before any result check, so the refresh indicator stops in every
                // outcome.
                mLv.complete();
                if (obj instanceof Error) {
                    Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
                    // Moving back keeps the next pull-up on the failed page. For example, if page
                    // 3 fails, `mPageNo` drops to 2 and the next pull-up asks for 3 again.
                    if (mPageNo > 1) mPageNo--;
                    break;
                }
                if (obj == null) {
                    break;
                }
                GroupEntity groupEntity;
                try {
                    // The result is turned into a string and parsed. A parse failure is ignored
                    // and the list is left as it was.
                    groupEntity = new Gson().fromJson(obj.toString(), GroupEntity.class);
                } catch (JsonParseException e) {
                    break;
                }
                if (groupEntity == null) break;
                // Missing or empty `items` leave the list and the load-more setting unchanged,
                // even after a page-1 refresh.
                if (groupEntity.getItems() == null) break;
                if (groupEntity.getItems().isEmpty()) break;
                // Page 1 replaces the list and later pages append to it.
                if (mPageNo == 1) {
                    mGroupList.clear();
                    mGroupList.addAll(groupEntity.getItems());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mGroupList.addAll(groupEntity.getItems());
                    mAdapter.notifyDataSetChanged();
                }
                // For example, 10 items returned enables loading more, and 7 disables it.
                if (groupEntity.getItems().size() == mPageSize) {
                    mLv.setRemoreable(true);
                } else {
                    mLv.setRemoreable(false);
                }
                break;
            default:
                break;
        }
    }
}
