/*
 * Shows a verification request from intent extras and lets the user agree to it or reject it. A
 * `verifyStatus` of 2 or 3 means the request was already decided, so only the status text is
 * shown. Otherwise the buttons appear. `onIdentifyClick` sends `id`, `fromId` and the chosen
 * status (2 agree, 3 reject). `taskFinished` then reloads the user unless the `fromRegister` extra
 * is true, and shows a confirmation whose button returns `RESULT_OK`. `mStatu` carries the choice
 * from the click to that confirmation.
 */
package com.zc.hsxy.phaset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

public class IdentifyRequestActivity extends BaseActivity {
    /**
     * The status is 0 until a button is clicked, and the result dialog reads it.
     */
    int mStatu = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_request);

        setTitleText(R.string.identify_msg);
        ((TextView) findViewById(R.id.tv_msg)).setText(getIntent()
                .getStringExtra("content"));
        // A missing extra defaults to 1, which shows the buttons.
        int status = getIntent().getIntExtra("verifyStatus", 1);
        if (status == 2 || status == 3) {
            // Status 2 shows `agree_already` and status 3 shows `ignore_already`.
            findViewById(R.id.group_btn).setVisibility(View.GONE);
            findViewById(R.id.tv_statu).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_statu))
                    .setText(getIntent().getIntExtra("verifyStatus", 1) == 2 ? R.string.agree_already
                            : R.string.ignore_already);
        } else {
            findViewById(R.id.tv_statu).setVisibility(View.GONE);
            findViewById(R.id.group_btn).setVisibility(View.VISIBLE);

        }
    }

    public void onIdentifyClick(View v) {
        // This dialog is removed in `taskFinished`.
        showDialogCustom(1002);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("fromId", getIntent().getStringExtra("fromId"));
        // 2 = agreed, 3 = rejected
        switch (v.getId()) {
            // A view id other than these two leaves `mStatu` unchanged, so its current value is
            // sent.
            case R.id.tv_agree:
                mStatu = 2;
                break;
            case R.id.tv_reject:
                mStatu = 3;
                break;
        }
        params.put("verifyStatus", mStatu);
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_UserVerifyPatriarch, params, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean isUI) {
        super.taskFinished(taskType, obj, isUI);
        // The dialog is removed before the checks so it also closes on null or error results.
        removeDialogCustom();
        // A null result leaves the activity open with no message.
        if (obj == null) {
            return;
        }
        if (obj instanceof java.lang.Error) {
            Toast.makeText(this,
                    ((java.lang.Error) obj).getMessage(), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_UserVerifyPatriarch:
                // When `fromRegister` is true the user is not reloaded. Otherwise
                // `TaskOrMethod_UserGetUser` starts with no params and no listener, so its result
                // is not handled here.
                if (getIntent().getBooleanExtra("fromRegister", false)) {
                } else {
                    DataLoader
                            .getInstance()
                            .startTaskForResult(
                                    TaskType.TaskOrMethod_UserGetUser,
                                    null, null);
                }
                // Any `mStatu` other than 2 shows `ignore_already`. The dialog cannot be
                // cancelled, so the confirm button is its only way out, and that button sets
                // `RESULT_OK` and finishes.
                new AlertDialog.Builder(this)
                        .setMessage(
                                mStatu == 2 ? R.string.agree_already
                                        : R.string.ignore_already)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }).show();
                break;
            default:
                break;
        }
    }
}
