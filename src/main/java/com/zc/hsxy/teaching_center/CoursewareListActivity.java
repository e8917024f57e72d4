/*
 * Paged courseware list. A refresh loads page 1 and replaces mDataList; load-more requests the
 * next page and appends it. Each row shows the course name and one sub-row per attachment. Tapping
 * a row opens the detail screen with the item's id, and the search icon opens the search screen.
 * Results from both requests reach taskFinished, which uses mIsReadMore and mPageNo to append or
 * replace and to roll back failed pages.
 */
package com.zc.hsxy.teaching_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareListActivity extends ListViewPullActivity{

    /**
     * Items from every page loaded since the last refresh.
     */
    JSONArray mDataList;

    /**
     * Page number of the latest request, starting at 1.
     */
    int mPageNo = 1;
    /**
     * True while a load-more request is outstanding.
     */
    boolean mIsReadMore = false;
    /**
     * A page of 20 is full. Only a full page keeps load-more enabled.
     */
    final static int PageSize = 20;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.courseware_list_title));
        initView();
        mListView.startRefresh();
    }

    private void initView(){
        // The search icon is hidden by default in the shared layout and shown here.
        findViewById(R.id.ico_search).setVisibility(View.VISIBLE);
        mListView.setBackgroundColor(getResources().getColor(R.color.eeeeee));
    }

    /**
     * Has the public void (View) signature that an XML onClick handler needs.
     */
    public void onSearchClick(View view){
        startActivity(new Intent(this, CoursewareSearchActivity.class));
    }

    @Override
    public void getHeaderView() {

    }

    @Override
    public void getAdapter() {

        mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Zero rows while the list is null or empty, so getView never reads a missing
                // list.
                return mDataList != null && mDataList.length() > 0 ? mDataList.length() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = View.inflate(CoursewareListActivity.this, R.layout.listcell_courseware, null);

                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                JSONObject data = mDataList.optJSONObject(position);

                if (data != null){
                    viewHolder.nameTV.setText(data.optString("name"));
                    // The course's createDate is formatted once and shown on every attachment
                    // sub-row of that course.
                    String uploadDate = Utils.getCurrentDate(CoursewareListActivity.this,data.optLong("createDate"));

                    JSONArray array = data.optJSONArray("attachmentPath");
                    // A recycled row still holds the previous item's sub-rows. Clearing them stops
                    // attachments from piling up across binds.
                    viewHolder.contentLL.removeAllViews();
                    if (array!=null&&array.length()>0){
                        for (int i=0;i<array.length();i++){
                            JSONObject jsonObject = array.optJSONObject(i);
                            if (jsonObject!=null){
                                // Null entries in the attachment array are skipped, but they still
                                // count toward the split-line check below.
                                ViewGroup layout = (ViewGroup) View.inflate(CoursewareListActivity.this,R.layout.listcell_courseware_content,null);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((TextView)layout.findViewById(R.id.tv_courseware_name)).setText(jsonObject.optString("name"));
                                ((TextView)layout.findViewById(R.id.tv_upload_date)).setText(String.format(getResources().getString(R.string.courseware_upload_date),uploadDate));
                                // Every sub-row except the last shows a separator. For example,
                                // with three attachments, rows 0 and 1 show it and row 2 does not.
                                layout.findViewById(R.id.split_line).setVisibility(i<array.length()-1?View.VISIBLE:View.GONE);
                                // Only the first attachment's sub-row shows the progress bar.
                                layout.findViewById(R.id.progressbar).setVisibility(i>0?View.GONE:View.VISIBLE);
                                viewHolder.contentLL.addView(layout);
                            }
                        }
                    }
                }

                return convertView;
            }
        };
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int pos, long id) {
        if (mDataList == null || mDataList.length() == 0) {
            return;
        }

        // The click position counts one leading row, so pos 1 opens item 0.
        JSONObject data = mDataList.optJSONObject(pos - 1);
        if (data == null) {
            return;
        }

        Intent intent = new Intent(this,CoursewareDetailActivity.class);
        // The id is passed as a string. optString gives an empty string when it is missing.
        intent.putExtra("id",data.optString("id"));
        startActivity(intent);
    }

    @Override
    public void OnRefreshListener() {
        // A refresh always restarts at page 1 in replace mode.
        mPageNo = 1;
        mIsReadMore = false;
        HashMap<String , Object> params = new HashMap<>();
        params.put("pageNo",mPageNo);
        params.put("pageSize",PageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Courseware_List,params,this);
    }

    @Override
    public void OnRemoreListener() {
        // The counter moves ahead before the request; taskFinished moves it back on failure.
        mIsReadMore = true;
        mPageNo++;
        HashMap<String , Object> params = new HashMap<>();
        params.put("pageNo",mPageNo);
        params.put("pageSize",PageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Courseware_List,params,this);
    }

    @Override
    public void taskFinished(TaskType arg0, Object arg1, boolean arg2) {
        super.taskFinished(arg0, arg1, arg2);
        if (mListView != null) {
            mListView.complete();
        }

        // Only a failed list load-more gives its page back. For example, a failed page 4 resets
        // mPageNo to 3, so the next attempt asks for page 4 again.
        if (arg0 == TaskType.TaskOrMethod_Courseware_List && mIsReadMore
                && (arg1 == null || arg1 instanceof Error || arg1 instanceof Exception || arg1 instanceof String)) {
            mIsReadMore = false;
            mPageNo--;
        }

        if (arg1 == null) {
            return;
        }
        if (arg1 instanceof Error) {
            Toast.makeText(CoursewareListActivity.this, ((Error) arg1).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (arg1 instanceof Exception) {
            Toast.makeText(CoursewareListActivity.this, ((Exception) arg1).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (arg1 instanceof String) {
            Toast.makeText(CoursewareListActivity.this, (String) arg1, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (arg0){
            case TaskOrMethod_Courseware_List:
                if (arg1 instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject)arg1;
                    // This reads as mIsReadMore || (non-empty data). So any JSON answer to a
                    // load-more takes this branch, even one with no data, and only an empty
                    // refresh reaches the dialog.
                    if (mIsReadMore||jsonObject.has("data") && jsonObject.optJSONArray("data") != null && jsonObject.optJSONArray("data").length() > 0) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        // More than 19 entries, i.e. a full page, keeps load-more on. A short or
                        // missing page turns it off.
                        if (array != null && array.length() > PageSize - 1) {
                            mListView.setRemoreable(true);
                        } else {
                            mListView.setRemoreable(false);
                        }

                        if (!mIsReadMore) {
                            // A refresh replaces every row with the new page.
                            mDataList = array;
                        } else {
                            mIsReadMore = false;
                            // A load-more joins the new page onto the rows already loaded, then
                            // leaves read-more mode.
                            mDataList = DataLoader.getInstance().joinJSONArray(mDataList, array);
                        }

                        if (mListAdapter != null) {
                            mListAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // An empty refresh shows a no-data dialog whose confirm button closes the
                        // screen.
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.no_data_inmediatery))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .create().show();
                    }
                }else {
                    // Any non-JSON result turns load-more off.
                    mListView.setRemoreable(false);
                }

                break;
        }
    }

    /**
     * Holds a row's name view and the container for attachment sub-rows. It is stored as the row's
     * tag so lookups run once per inflated view.
     */
    static class ViewHolder {

        TextView nameTV;
        TextView downloadTV;
        LinearLayout contentLL;

        ViewHolder(View view) {
            nameTV = (TextView) view.findViewById(R.id.tv_name);
            downloadTV = (TextView) view.findViewById(R.id.tv_download);
            contentLL = (LinearLayout) view.findViewById(R.id.ll_courseware);
        }
    }
}
