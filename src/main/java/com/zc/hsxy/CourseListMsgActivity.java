/*
 * Shows one course entry that arrives as a JSON string in the "data" intent extra, copying five of
 * its fields into text views; optString writes an empty string for any missing key.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

public class CourseListMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseist_msg);
        setTitleText(R.string.kcb_details_title);
        JSONObject jo = null;
        try {
            jo = new JSONObject(getIntent().getStringExtra("data"));
        } catch (Exception e) {
        }
        // If the extra is absent or not valid JSON, parsing throws, jo stays null, and only the
        // title is set.
        if (jo == null) {
            return;
        }
        ((TextView) findViewById(R.id.textview_kc)).setText(jo.optString("kcmc"));
        ((TextView) findViewById(R.id.textview_jiaos)).setText(jo.optString("skdd"));
        ((TextView) findViewById(R.id.textview_ls)).setText(jo.optString("rkls"));
        ((TextView) findViewById(R.id.textview_jies)).setText(jo.optString("ksj"));
        ((TextView) findViewById(R.id.textview_zs)).setText(jo.optString("qsz"));

    }
}
