/*
 * Fetches the user's English exam score as soon as the screen opens, behind a loading dialog, and
 * fills the result layout from it. taskFinished parses the reply's item with Gson into
 * mScoreEntity and calls initData, which makes the layout visible. A reply whose result is not "1"
 * shows its msg and closes the screen. mScoreEntity also supplies the extras passed to the details
 * screen. Errors appear in a NoticeDialog that ends the activity when dismissed, and the share SDK
 * is sent activity results and released in onDestroy.
 */
package com.zc.hsxy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UMShareBuilder;
import com.umeng.socialize.UMShareAPI;
import com.util.Utils;
import com.zc.hsxy.entity.EnglishScoreEntity;
import com.zc.hsxy.view.CustomDialog;

import org.json.JSONObject;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class EnglishScoreQueryResultActivity extends BaseActivity {
    
    /**
     * Id of the loading dialog that onCreate shows and that removeDialogCustom closes in
     * taskFinished.
     */
    private final int DIALOG_QUERY = 0x0101;
    
    private EnglishScoreEntity mScoreEntity;
    
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_score_query_result);
        setTitleText(R.string.activity_english_score_query_result_title);

        showDialogCustom(DIALOG_QUERY);
        Utils.removeSoftKeyboard(this);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // No parameters are sent; the reply arrives in taskFinished under
        // TaskOrMethod_GetEnglishScore.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetEnglishScore, null, this);
    }
    
    private void initData(){
        // The result layout is made visible only here, once a score has been parsed.
        mainLayout.setVisibility(View.VISIBLE);
        Resources resources = getResources();
        Double.parseDouble(mScoreEntity.getPassScore());
        Double.parseDouble(mScoreEntity.getTotalScore());
        ((TextView) findViewById(R.id.english_result_pass_score)).setText(String.format(resources.getString(R.string.text_tgfs), mScoreEntity.getPassScore()));
        ((TextView) findViewById(R.id.english_result_my_score)).setText(mScoreEntity.getTotalScore());
        String type = mScoreEntity.getType();
        // Pass or fail picks one of two format strings; both are filled with the exam type.
        if(mScoreEntity.getIsPass()){
            ((TextView) findViewById(R.id.english_result_info)).setText(String.format(resources.getString(R.string.english_pass_info), type));
        }else{
            ((TextView) findViewById(R.id.english_result_info)).setText(String.format(resources.getString(R.string.english_not_pass_info), type));
        }
        ((TextView) findViewById(R.id.english_result_name)).setText(mScoreEntity.getXm());
        ((TextView) findViewById(R.id.english_result_numb)).setText(mScoreEntity.getZkzh());
        ((TextView) findViewById(R.id.english_result_class_avg)).setText(mScoreEntity.getBjAverage());
        ((TextView) findViewById(R.id.english_result_class_rank)).setText(mScoreEntity.getBjRanking());
        ((TextView) findViewById(R.id.english_result_school_avg)).setText(mScoreEntity.getXxAverage());
        ((TextView) findViewById(R.id.english_result_school_rank)).setText(mScoreEntity.getXxRanking());
    }
    
    public void onScoreDetailClick(View v){
        // mScoreEntity stays null until a successful reply, so a tap before that or after an error
        // does nothing.
        if(mScoreEntity == null){
            return;
        }
        // Every score travels as a string extra, and the details screen reads each one back by
        // these same keys.
        Intent intent = new Intent(this, EnglishScoreQueryResultDetailsActivity.class);
        intent.putExtra("stuName", mScoreEntity.getXm());
        intent.putExtra("schName", mScoreEntity.getXxmc());
        intent.putExtra("examType", mScoreEntity.getType());
        intent.putExtra("stuZkzh", mScoreEntity.getZkzh());
        intent.putExtra("totalScore", mScoreEntity.getTotalScore());
        intent.putExtra("listenScore", mScoreEntity.getListenScore());
        intent.putExtra("readScore", mScoreEntity.getReadScore());
        intent.putExtra("writeScore", mScoreEntity.getWriteScore());
        startActivity(intent);
    }
    
    public void onSharePkClick(View v){
        UMShareBuilder builder = new UMShareBuilder(this);
        builder.customSharePlatform(null, 4, 2);
    }
    
    @Override
    public void taskFinished(TaskType taskType, Object result,
            boolean isReflected) {
        // The loading dialog is closed before any check, so it goes away on null, error and
        // success alike.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if(result instanceof Error){
            final NoticeDialog noticeDialog = new NoticeDialog(this);
            // show is called first because tvMessage is assigned only in NoticeDialog.onCreate,
            // which runs on the first show; calling setMessage before it would hit a null view.
            noticeDialog.show();
            noticeDialog.setMessage(((Error) result).getMessage());
            noticeDialog.setOnCDClickListener(new CustomDialog.OnCDClickListener() {
                @Override
                public void onPositiveClick(View v) {
                    // This dismiss also finishes the activity, so an error always closes the
                    // screen once it is confirmed.
                    noticeDialog.dismiss();
                }
                @Override
                public void onNegativeClick(View v) {
                }
            });
            return;
        }
        switch (taskType) {
        case TaskOrMethod_GetEnglishScore:
            // The cast assumes that every reply to this task is a JSONObject.
            JSONObject jo = (JSONObject) result;
            String res = jo.optString("result").toString();
            // A result of "1" marks success; any other value shows msg and closes the screen.
            if("1".equals(res)){
                mScoreEntity = new Gson().fromJson(jo.optString("item"), EnglishScoreEntity.class);
                initData();
            }else{
                Toast.makeText(this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                finish();
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives activity results here so that share flows returning through
        // onActivityResult can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what the share SDK holds for this activity.
        UMShareAPI.get(this).release();
    }
    
    /**
     * Error dialog with a message and one positive button; closing it through dismiss also
     * finishes the enclosing activity.
     */
    class NoticeDialog extends Dialog implements View.OnClickListener{

        private Button btnPos;
        private CustomDialog.OnCDClickListener listener;
        private TextView tvMessage;

        public NoticeDialog(Context context) {
            super(context, R.style.custom_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The no-title feature has to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_english_score_result_notice_dialog);
            btnPos = (Button)findViewById(R.id.btn_positive);
            btnPos.setOnClickListener(this);
            
            tvMessage = (TextView)findViewById(R.id.message);
        }
        
        public void setMessage(String message){
            tvMessage.setText(message);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            EnglishScoreQueryResultActivity.this.finish();
        }

        @Override
        public void onClick(View v) {
            // A listener, when one is set, replaces the default dismiss; the listener installed in
            // taskFinished calls dismiss anyway.
            if(v.getId() == R.id.btn_positive){
                if(listener != null){
                    listener.onPositiveClick(v);
                }else{
                    dismiss();
                }
            }
        }
        
        public void setOnCDClickListener(CustomDialog.OnCDClickListener listener) {
            this.listener = listener;
        }
    }
}
