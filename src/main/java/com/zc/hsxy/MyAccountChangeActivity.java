/*
 * Lets the user edit one profile field, chosen by the integer "type" extra: 0 nickname, 1
 * self-introduction, 2 speciality, 3 declaration. onCreate reads the cached user info from
 * DataLoader, fills the edit box and sets a length filter for that field. It also wires a watcher
 * that enables the confirm text only when the input differs from a baseline. onRightBtnClick shows
 * a progress dialog and submits the profile update through DataLoader. taskFinished closes the
 * dialog, reports the outcome and, on success, returns RESULT_OK.
 */
package com.zc.hsxy;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.phaset.deals.Utils;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;

import java.util.HashMap;

import org.json.JSONObject;

public class MyAccountChangeActivity extends BaseActivity {

    /**
     * Baseline the watcher compares edits against. It first holds the stored field value, but is
     * replaced by the "content" intent extra once the edit box is filled.
     */
    String mLastContent;
    /**
     * Cached profile JSON. It supplies the initial text, and for types 1 to 3 it supplies the
     * untouched fields that are resent with the edited one.
     */
    JSONObject mUserInfoObj;

    /**
     * The switches below also handle 2 for speciality and 3 for declaration.
     */
    int mChangeType = 0;//编辑项：0我的昵称  1自我介绍
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_usermsg);
        setTitleText(R.string.myaccount_change_title);

        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        // Without cached user info the screen stops here. The text is not filled, the confirm text
        // is not shown and no watcher is attached.
        if (mUserInfoObj == null) {
            return ;
        }

        // A missing extra falls back to 0, so the nickname is edited.
        mChangeType = this.getIntent().getIntExtra("type", 0);
        switch (mChangeType) {
            case 0 : // nickname
                mLastContent = mUserInfoObj.optString("nickName");
                ((EditText)findViewById(R.id.edittext)).setFilters(new InputFilter[] {new MaxTextLengthFilter(this, R.string.login_register_nickname_max, 7)});
                Utils.editFilterSpace((EditText)findViewById(R.id.edittext));
                break;
            case 1 :// selfIntroduction
                mLastContent = mUserInfoObj.optString("selfIntroduction");
                ((EditText)findViewById(R.id.edittext)).setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case 2 :// speciality
                mLastContent = mUserInfoObj.optString("speciality");
                ((EditText)findViewById(R.id.edittext)).setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case 3 :// declaration
                mLastContent = mUserInfoObj.optString("declaration");
                ((EditText)findViewById(R.id.edittext)).setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
        }

        ((EditText)findViewById(R.id.edittext)).setText(mLastContent);
        ((EditText)findViewById(R.id.edittext)).setHint(getIntent().getStringExtra("hint"));
        // From here the baseline is the caller-supplied "content" extra, not the stored value just
        // placed in the edit box.
        mLastContent = getIntent().getStringExtra("content");

        findViewById(R.id.textview_right_text).setVisibility(View.VISIBLE);
        // Starts disabled and grey, because setText ran before the watcher was attached, so no
        // change event evaluated the initial text.
        findViewById(R.id.textview_right_text).setEnabled(false);
        ((TextView)findViewById(R.id.textview_right_text)).setText(this.getResources().getString(R.string.confirm));
        ((TextView)findViewById(R.id.textview_right_text)).setTextColor(Color.parseColor("#999999"));

        ((EditText) findViewById(R.id.edittext)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = ((EditText)findViewById(R.id.edittext)).getText().toString();
                // The button stays disabled for empty text, and for text that matches the baseline
                // exactly. Changing only the letter case counts as an edit and can be
                // submitted.
                if (com.util.Utils.isTextEmpty(content)) {
                    findViewById(R.id.textview_right_text).setEnabled(false);
                    ((TextView)findViewById(R.id.textview_right_text)).setTextColor(Color.parseColor("#999999"));
                }
                else if (content.equals(mLastContent)) {
                    findViewById(R.id.textview_right_text).setEnabled(false);
                    ((TextView)findViewById(R.id.textview_right_text)).setTextColor(Color.parseColor("#999999"));
                } else {
                    findViewById(R.id.textview_right_text).setEnabled(true);
                    ((TextView)findViewById(R.id.textview_right_text)).setTextColor(Color.parseColor("#d74f51"));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void onRightBtnClick(View view) {
        // Dialog 1001 stays up until taskFinished removes it.
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<String, Object>();

        switch (mChangeType) {
            case 0 : // nickname
                // For the nickname, only nickName goes into the request.
                params.put("nickName", ((EditText)findViewById(R.id.edittext)).getText().toString());
                break;
            case 1 :// selfIntroduction
                // For types 1 to 3, all four fields are sent. The three not being edited are
                // copied from the cached profile, so the update carries the whole set.
                params.put("nickName", mUserInfoObj.optString("nickName"));
                params.put("speciality", mUserInfoObj.optString("speciality"));
                params.put("declaration", mUserInfoObj.optString("declaration"));
                params.put("selfIntroduction", ((EditText)findViewById(R.id.edittext)).getText().toString());
                break;
            case 2 :// speciality
                params.put("nickName", mUserInfoObj.optString("nickName"));
                params.put("declaration", mUserInfoObj.optString("declaration"));
                params.put("selfIntroduction", mUserInfoObj.optString("selfIntroduction"));
                params.put("speciality", ((EditText)findViewById(R.id.edittext)).getText().toString());
                break;
            case 3 :// declaration
                params.put("nickName", mUserInfoObj.optString("nickName"));
                params.put("speciality", mUserInfoObj.optString("speciality"));
                params.put("selfIntroduction", mUserInfoObj.optString("selfIntroduction"));
                params.put("declaration", ((EditText)findViewById(R.id.edittext)).getText().toString());
                break;
        }

        // The result comes back through taskFinished on this activity.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSetProfile, params, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean isLocalData) {
        super.taskFinished(taskType, object, isLocalData);
        // Removed before any checks, so the dialog closes on every outcome, including a null
        // result.
        removeDialogCustom();
        if (object == null) {
            return ;
        }

        // On an Error result, its message is shown as a toast and the screen stays open with the
        // text unchanged.
        if (object instanceof Error) {
            Toast.makeText(this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
            return ;
        }

        switch (taskType) {
            case TaskOrMethod_UserSetProfile:
                Toast.makeText(this, R.string.myaccount_change_success, Toast.LENGTH_SHORT).show();
                // The success toast is shown first. RESULT_OK is set and the activity is finished
                // 500 ms later on a Handler created on the current thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MyAccountChangeActivity.this.setResult(RESULT_OK);
                        MyAccountChangeActivity.this.finish();
                    }
                }, 500L);
                break;
        }

    }
}
