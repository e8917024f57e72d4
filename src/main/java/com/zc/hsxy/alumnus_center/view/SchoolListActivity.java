/*
 * Fetches the school organization list through the data loader, shows it sorted, and opens an
 * organization's resource when its row is tapped. onCreate sets the title from the intent's title
 * extra when present, builds the list view, then starts the request behind the progress dialog
 * with id 1001. taskFinished closes the dialog and shows a toast for an Error, Exception or String
 * result. Otherwise it parses the data array with Gson into mListData, sorts it and hands it to
 * the adapter. A missing or empty array instead shows a dialog whose confirm button closes the
 * screen.
 */
package com.zc.hsxy.alumnus_center.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.adapter.SchoolListAdapter;
import com.zc.hsxy.alumnus_center.entity.SchoolListData;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//学校组织列表
public class SchoolListActivity extends BaseActivity {
    private Context mContext;
    private ListView mListView;
    private SchoolListAdapter mListViewAdapter;
    /**
     * Stays null until the first successful response; the click handler reads from this list.
     */
    private List<SchoolListData> mListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_list);
        mContext = this;
        // The title extra, when present, overrides the default string resource.
        if (getIntent() != null && getIntent().getStringExtra("title") != null) {
            setTitleText(getIntent().getStringExtra("title"));
        } else {
            setTitleText(R.string.school_organization_title);
        }

        initView();
        loadData();

    }


    private void loadData() {
        // Dialog 1001 is removed by taskFinished before it examines the result.
        showDialogCustom(1001);
        // No parameters are sent; the result comes back through taskFinished.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SchoolmatecenterSchoolorganization, null, SchoolListActivity.this);//接口类型，map参数
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.pullToListView_school_organization_lists);
        mListView.setAdapter(mListViewAdapter = new SchoolListAdapter(mContext));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is shifted by one before indexing, so position 1 reads
                // element 0 of mListData.
                SchoolListData schoolListData = mListData.get(position - 1);
                if (schoolListData != null) {
                    try {
                        JSONObject json = new JSONObject();
                        // The owner id is sent as a string under the key id, and the fixed value 4
                        // is passed to openResource unchanged.
                        json.put("id", "" + schoolListData.getOwnerId());
                        DataLoader.getInstance().openResource(SchoolListActivity.this, 4, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean outline) {
        super.taskFinished(taskType, result, outline);
        // The dialog is dismissed before any early return, so it closes on null and failed results
        // as well.
        removeDialogCustom();

        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // An Error, an Exception and a plain message string each end handling with a toast showing
        // their text.
        if (result instanceof Exception) {
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_SchoolmatecenterSchoolorganization: {
                if (result instanceof JSONObject) {

                    JSONObject json = (JSONObject) result;

                    //获取列表数据
                    if (json.has("data") && json.optJSONArray("data").length() > 0) {
                        mListData = new Gson().fromJson(json.optJSONArray("data").toString(), new TypeToken<List<SchoolListData>>() {
                        }.getType());

                        // Sorting relies on SchoolListData's natural ordering, so that class must
                        // implement Comparable; the adapter is given the sorted list itself.
                        Collections.sort(mListData);

                        //初始化adapter数据源
                        mListViewAdapter.setDataList(mListData);

                        // Returning here has the same effect as the break below.
                        return;
                    } else {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.no_data_inmediatery))
                                .setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog , int which) {
                                                dialog.dismiss();
                                                // Confirming the dialog closes the activity, because
                                                // there is nothing to show.
                                                finish();
                                            }
                                        }).create().show();
                    }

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
        // Redraws the rows on resume without requesting the data again.
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
