/*
 * Shows one courseware record. On creation it requests the detail for the "id" intent extra behind
 * a progress dialog. taskFinished removes the dialog, reports failures as toasts, and passes a
 * "data" object to updateData. updateData fills the text fields and lists the attachments, and
 * each attachment opens a preview page in the in-app web view.
 */
package com.zc.hsxy.teaching_center;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareDetailActivity extends BaseActivity{

    /**
     * Set only from the "data" object of a successful detail response; updateData reads it.
     */
    JSONObject resultData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.detail));
        setContentView(R.layout.activity_courseware_detail);
        if (getIntent()!=null){
            loadData();
        }
    }

    private void loadData(){
        // Dialog 1001 stays up until taskFinished removes it.
        showDialogCustom(1001);
        // The id extra is passed as read; it is null if the caller did not supply one.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Courseware_Detail, DataLoader.getInstance().coursewareDetail(getIntent().getStringExtra("id")), this);
    }

    private void updateData(){
        ((TextView)findViewById(R.id.tv_title)).setText(resultData.optString("title"));
        ((TextView)findViewById(R.id.tv_desc)).setText(resultData.optString("name"));
        ((TextView)findViewById(R.id.tv_introductions)).setText(resultData.optString("intro"));
        ((TextView)findViewById(R.id.tv_upload_person)).setText(resultData.optString("author"));
        ((TextView)findViewById(R.id.tv_upload_time)).setText(Utils.getCurrentDate(this,resultData.optLong("createDate")));

        // Attachments come as objects with "name" and "path".
        JSONArray fileArray = resultData.optJSONArray("attachmentPath");
        if (fileArray!=null&&fileArray.length()>0){
            LinearLayout layout = (LinearLayout) findViewById(R.id.ll_file);
            for (int i=0;i<fileArray.length();i++){
                // filePath is final so each click listener captures its own attachment's path.
                final JSONObject jsonObject = fileArray.optJSONObject(i);
                final String filePath = jsonObject.optString("path");
                // The first attachment reuses the name view already in the layout. Each later one
                // adds a new row to ll_file. For example, three attachments give the built-in row
                // plus two inflated rows.
                if (i>0){
                    View view = View.inflate(this,R.layout.item_courseware_detail_file,null);
                    TextView tv = (TextView) view.findViewById(R.id.tv_file_name);
                    tv.setText(jsonObject.optString("name"));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFilePriview(filePath);
                        }
                    });
                    layout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                }else {
                    TextView tv = (TextView) findViewById(R.id.tv_file_name);
                    tv.setText(jsonObject.optString("name"));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFilePriview(filePath);
                        }
                    });
                }
            }
        }else {
            // With no attachments, the whole files section is hidden. Note that ll_files is a
            // different id from the ll_file container.
            findViewById(R.id.ll_files).setVisibility(View.GONE);
        }
    }

    private void startFilePriview(String url){
        Intent intent = new Intent(this, WebViewActivity.class);
        // Uri.encode keeps ':' and '/' but escapes other reserved characters such as '?', '&' and
        // spaces. This lets the attachment address travel as one query parameter.
        String filePreviewUrl = "http://dcsapi.com/?k=YOUR_DCS_API_KEY&url="+Uri.encode(url, ":/");
        intent.putExtra("title", "文件预览");
        intent.putExtra("url", filePreviewUrl);
        startActivity(intent);
    }

    @Override
    public void taskFinished(TaskType arg0, Object arg1, boolean arg2) {
        super.taskFinished(arg0, arg1, arg2);
        // The dialog is removed before any result check, so failures clear it too.
        removeDialogCustom();
        // A null result ends silently, and the fields keep their layout defaults.
        if (arg1 == null){
            return;
        }

        if (arg1 instanceof Error) {
            Toast.makeText(CoursewareDetailActivity.this, ((Error) arg1).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (arg1 instanceof Exception) {
            Toast.makeText(CoursewareDetailActivity.this, ((Exception) arg1).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (arg1 instanceof String) {
            Toast.makeText(CoursewareDetailActivity.this, (String) arg1, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (arg0){
            case TaskOrMethod_Courseware_Detail:
                if (arg1 instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject) arg1;
                    // The screen is filled only when the response has a "data" object; otherwise the
                    // views keep their layout defaults.
                    if (jsonObject.optJSONObject("data")!=null){
                        resultData = jsonObject.optJSONObject("data");
                        updateData();
                    }
                }
                break;
        }
    }
}
