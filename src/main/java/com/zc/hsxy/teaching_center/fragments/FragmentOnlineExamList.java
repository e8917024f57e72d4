/*
 * Lists online exams as a paged pull-to-refresh list, either pending or finished depending on
 * mType. A refresh resets to page 1 and a load-more advances mPageNo. Both send the same request
 * through DataLoader, with this fragment as the callback. taskFinished then replaces or appends
 * the returned items in mDataList and enables load-more only after a full page of 20. It shows an
 * empty-state header when nothing is listed and redraws the adapter. mIsReadMore is the state that
 * links each request to its result, and it decides whether results are appended or replace the
 * list.
 */
package com.zc.hsxy.teaching_center.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOnlineExamList extends PageListViewPullFragment {
    ViewGroup mHeaderView;
    int mType = 1;//1:待考，否则已考

    int mPageNo = 1;
    static final int PageSize = 20;

    /**
     * mType is read each time a request is built and each time a row is drawn, so set it before
     * the first refresh.
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Load-more starts disabled; taskFinished turns it on only once a response shows a full page.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //和其他使用实例相比，自定义属性
        if (mListView != null) {
            mListView.setBackgroundColor(getResources().getColor(R.color.eeeeee));
            //读更多
            mListView.setRemoreable(false);
            //集成的默认下拉刷新，添加
            mListView.startRefresh();
        }
    }

    /**
     * The empty-state header is added as a non-selectable header and starts hidden; only
     * taskFinished shows it, when the list ends up empty.
     */
    public void getHeaderView() {
        mHeaderView = (ViewGroup) View.inflate(mActivity, R.layout.group_norecord_headerview, null);
        Utils.setViewStatus(mHeaderView, View.GONE);
        mListView.addHeaderView(mHeaderView, null, false);
    }

    public void getAdapter() {
        mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Also covers mDataList being null, which happens when a response has no "item"
                // array.
                if (mDataList != null && mDataList.length() > 0) {
                    return mDataList.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(mActivity, R.layout.listcell_online_exam_list, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                JSONObject jsonObject = mDataList.optJSONObject(position);
                if (jsonObject != null) {
                    holder.titleTV.setText(jsonObject.optString("title"));
                    holder.yearTV.setText(String.format(getString(R.string.online_exam_year), jsonObject.optString("year"), jsonObject.optString("semester")));
                    holder.dateTV.setText(String.format(getString(R.string.online_exam_date), jsonObject.optString("examDate")));
                    // Pending exams hide score and status. Finished ones show the score and a pass
                    // label in green when isPass is 1. Otherwise they show a fail label in the
                    // main tone color, which includes a missing isPass, since optInt gives 0.
                    if (mType == 1) {
                        holder.statusTV.setVisibility(View.GONE);
                        holder.scoreTV.setVisibility(View.GONE);
                    } else {
                        holder.scoreTV.setText(String.format(getString(R.string.online_exam_score), jsonObject.optString("score")));
                        if (jsonObject.optInt("isPass") == 1) {
                            holder.statusTV.setTextColor(Color.parseColor("#0db78a"));
                            holder.statusTV.setText(getString(R.string.online_exam_pass));
                        } else {
                            holder.statusTV.setTextColor(getResources().getColor(R.color.color_main_tone));
                            holder.statusTV.setText(getString(R.string.online_exam_fail));
                        }
                    }

                }
                return convertView;
            }
        };
    }


    @Override
    public void OnItemClickListener(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void OnRefreshListener() {
        // A refresh always asks for page 1 and clears mIsReadMore, so its result replaces the
        // list. The type parameter is always "1", and status is "0" for pending and "1" for
        // finished.
        mPageNo = 1;
        mIsReadMore = false;

        HashMap<String, Object> map = new HashMap<>();
        map.put("pageIndex", mPageNo);
        map.put("pageSize", PageSize);
        map.put("type", "1");
        map.put("status", mType == 1 ? "0" : "1");

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Teachingcenter_OnlineExamList, map, this);
    }

    @Override
    public void OnReMoreListener() {
        // The page counter moves before the request is sent. With pages 1 and 2 loaded, this asks
        // for pageIndex 3, and a failure brings it back to 2.
        mIsReadMore = true;
        mPageNo++;

        HashMap<String, Object> map = new HashMap<>();
        map.put("pageIndex", mPageNo);
        map.put("pageSize", PageSize);
        map.put("type", "1");
        map.put("status", mType == 1 ? "0" : "1");

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Teachingcenter_OnlineExamList, map, this);
    }

    /**
     * True only between a load-more request and the handling of its result.
     */
    boolean mIsReadMore = false;

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // Called on every result, before any early return, so the pull or load indicator finishes
        // even on failure.
        if (mListView != null) {
            mListView.complete();
        }
        // A failed load-more gives its page back, so the next one asks for it again.
        if (mIsReadMore && (result == null || result instanceof Error)) {
            mIsReadMore = false;
            mPageNo--;
        }
        // A null result leaves the list and the load-more state unchanged.
        if (result == null) {
            return;
        }
        // With no other Error imported this is java.lang.Error; its message is shown as a toast
        // and the list stays as it was.
        if (result instanceof Error) {
            Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            switch (taskType) {
                case TaskOrMethod_Teachingcenter_OnlineExamList: {
                    JSONArray dataList = null;
                    if (result instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) result;
                        if (jsonObject.has("item")) {
                            dataList = jsonObject.optJSONArray("item");
                        }
                    }
                    // PageSize - 1 is 19, so load-more is enabled only when at least 20 items came
                    // back. A page of 15 disables it, because it must be the last one.
                    if (dataList != null && dataList.length() > PageSize - 1) {
                        mListView.setRemoreable(true);
                    } else {
                        mListView.setRemoreable(false);
                    }
                    // A load-more result is joined onto the existing items; a refresh result
                    // replaces them, and a refresh that returned no "item" array leaves mDataList
                    // null.
                    if (mIsReadMore) {
                        mIsReadMore = false;
                        mDataList = DataLoader.getInstance().joinJSONArray(mDataList, dataList);
                    } else {
                        mDataList = dataList;
                    }
                    // Null and empty are both treated as no records, and both show the header.
                    if (mDataList == null || mDataList.length() == 0) {
                        Utils.setViewStatus(mHeaderView, View.VISIBLE);
                    } else {
                        Utils.setViewStatus(mHeaderView, View.GONE);
                    }
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
                }


                default:
                    break;
            }
        }
    }

    class ViewHolder {
        TextView yearTV, scoreTV, dateTV, statusTV, titleTV;

        public ViewHolder(View convertView) {
            titleTV = (TextView) convertView.findViewById(R.id.tv_title);
            statusTV = (TextView) convertView.findViewById(R.id.tv_status);
            yearTV = (TextView) convertView.findViewById(R.id.tv_year);
            dateTV = (TextView) convertView.findViewById(R.id.tv_date);
            scoreTV = (TextView) convertView.findViewById(R.id.tv_score);
        }

    }

    @Override
    protected void eventHandle(EventMessage eventMessage) {

    }
}
