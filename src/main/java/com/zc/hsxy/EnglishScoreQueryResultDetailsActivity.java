/*
 * Shows the score breakdown that the result screen passes as string extras, one text view per
 * extra.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class EnglishScoreQueryResultDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_score_query_result_details);
        setTitleText(R.string.activity_english_score_query_result_details_title);
        initData();
    }
    
    private void initData(){
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.details_stu_name)).setText(intent.getStringExtra("stuName"));
        ((TextView) findViewById(R.id.details_school_name)).setText(intent.getStringExtra("schName"));
        // english_grade needs at least two entries: an examType of "4" picks index 0, and any
        // other value, a missing extra included, picks index 1.
        String[] strings = getResources().getStringArray(R.array.english_grade);
        String text;
        if("4".equalsIgnoreCase(intent.getStringExtra("examType"))){
            text = strings[0];
        }else{
            text = strings[1];
        }
        ((TextView) findViewById(R.id.details_exam_type)).setText(text);
        ((TextView) findViewById(R.id.details_exam_numb)).setText(intent.getStringExtra("stuZkzh"));
        ((TextView) findViewById(R.id.details_total_score)).setText(intent.getStringExtra("totalScore"));
        ((TextView) findViewById(R.id.details_listen_score)).setText(intent.getStringExtra("listenScore"));
        ((TextView) findViewById(R.id.details_read_score)).setText(intent.getStringExtra("readScore"));
        ((TextView) findViewById(R.id.details_write_score)).setText(intent.getStringExtra("writeScore"));
    }
}
