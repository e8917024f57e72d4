/*
 * Shows the leave-school service entries for one id passed in the launching Intent, and opens a
 * web page when a tapped entry has a URL. onCreate sets the title and layout, builds the list
 * adapter, then starts a load request. The response arrives in taskFinished, which parses the JSON
 * with Gson into serviceEntity. serviceEntity is the state the adapter reads, and the list is then
 * refreshed. A response with a missing or empty "items" array shows a dialog that closes the
 * screen once confirmed.
 */
package com.zc.hsxy.leave_school;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.leave_school.entity.LeaveSchoolServiceEntity;

import java.util.HashMap;

import org.json.JSONObject;

public class LeaveSchoolServiceListActivity extends BaseActivity {
    public static final String TITLE_TAG = "title";
    public static final String ID_TAG = "id";
    private LeaveSchoolServiceEntity serviceEntity;
    private ListView mListView;
    private ContentAdapter mAdapter;


    /**
     * Because id is a boxed Long, Java picks the Serializable overload of putExtra, yet
     * getLongExtra in loadData still reads it back as a long. A null id is read back as the
     * default 0.
     */
    public static void startActivity(Activity mActivity, String title , Long id ) {
        Intent mIntent = new Intent(mActivity, LeaveSchoolServiceListActivity.class);
        mIntent.putExtra(TITLE_TAG, title);
        mIntent.putExtra(ID_TAG, id);
        mActivity.startActivity(mIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRedBackIcon();
        //获取数据
        initData();
        //初始化控件
        initListView();
        loadData();
    }

    /**
     * Shows the loading dialog with id 1001, which taskFinished removes, then requests the service
     * info for the intent's id with type "2". The result comes back through taskFinished.
     */
    private void loadData(){
        showDialogCustom(1001);
        HashMap<String, Object> mParams = new HashMap<>();
        // 0 is sent when the intent carries no id.
        mParams.put("id", this.getIntent().getLongExtra(ID_TAG,0));
        mParams.put("type", "2");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo, mParams, this);
    }

    private void initData() {
        if (getIntent() != null) {
            setTitleText(getIntent().getStringExtra(TITLE_TAG));
        }
        setContentView(R.layout.activity_leave_school_service_list);
    }

    /**
     * The adapter reads serviceEntity lazily, so the list stays empty until taskFinished assigns
     * it and calls notifyDataSetChanged.
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Returns 0 while serviceEntity is null, so getView never indexes into a null
                // entity before the data arrives.
                return serviceEntity != null && serviceEntity.getItems().size() > 0 ?
                        serviceEntity.getItems().size() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // Inflates a row only when there is no recycled view, and keeps its child lookups
                // in a ViewHolder stored as the view tag, so reused rows skip findViewById.
                if (convertView == null) {
                    convertView = View.inflate(LeaveSchoolServiceListActivity.this, R.layout.listcell_leaveschool_service, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                LeaveSchoolServiceEntity.ServiceInfo item = serviceEntity.getItems().get(position);
                if (item != null) {
                    // The item color must be a string Color.parseColor accepts, such as "#FF8800";
                    // any other value throws IllegalArgumentException.
                    viewHolder.bgView.setBackgroundColor(Color.parseColor(item.getColor()));
                    viewHolder.titleTextView.setText(item.getName());
                    ImageLoader.getInstance().displayImage(item.getIcon(), viewHolder.iconImageView, ImageLoaderConfigs.displayImageOptionsRoundServices);
                }
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startWebViewActivity(position);
            }
        });
    }

    /**
     * Opens WebViewActivity with the entry's "url" extra; taps on entries whose url is empty are
     * ignored.
     */
    private void startWebViewActivity(int position) {
        String url = serviceEntity.getItems().get(position).getUrl();
        if (!Utils.isTextEmpty(url)){
            Intent intent = new Intent(this , WebViewActivity.class);
            intent.putExtra("url" , url);
            startActivity(intent);
        }
    }

    /**
     * Caches the row's background, icon and title views so getView can fill a recycled row
     * directly.
     */
    static class ViewHolder {
        public View bgView;
        public ImageView iconImageView;
        public TextView titleTextView;

        public ViewHolder(View view) {
            bgView = view.findViewById(R.id.ll_layout);
            iconImageView = (ImageView) view.findViewById(R.id.iv_icon);
            titleTextView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCancel) {
        super.taskFinished(taskType, result, isCancel);
        // The dialog is removed before any early return, so it closes on null, error and success
        // alike.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:
                if (result instanceof JSONObject) {
                    JSONObject mJSONObject = null;
                    mJSONObject = (JSONObject) result;
                    // The raw items array is checked first; only a non-empty array is parsed and
                    // shown, anything else falls to the no-data dialog.
                    if (mJSONObject.has("items") && mJSONObject.optJSONArray("items") != null
                            && mJSONObject.optJSONArray("items").length() > 0) {
                        // Gson parses the whole response string into the entity whose items the
                        // adapter reads.
                        serviceEntity = new Gson().fromJson(result.toString(), LeaveSchoolServiceEntity.class);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //没有数据提示
                        new AlertDialog.Builder(this).setMessage(getString(R.string.no_data_inmediatery)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the no-data dialog also closes this screen, since
                                // there is nothing to list.
                                LeaveSchoolServiceListActivity.this.finish();
                            }
                        }).create().show();
                    }
                }
                break;
        }
    }
}
