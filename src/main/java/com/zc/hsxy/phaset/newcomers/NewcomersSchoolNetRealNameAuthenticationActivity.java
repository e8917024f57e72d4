/*
 * Runs a campus network real-name step in which the user enters a phone number and the picture
 * code shown in an image, requests an SMS code, and submits the phone number with that code.
 * onTipBtnClick validates the input and starts the requests through DataLoader, and taskFinished
 * receives each reply, shows any error text or starts the countdown, and finally closes with
 * RESULT_OK. The countdown timer and mAuthCodeObj are shared between the phone-field watcher, the
 * reply handler and onDestroy. Editing the phone number cancels any running countdown so that a
 * new code can be requested for the new number.
 */
package com.zc.hsxy.phaset.newcomers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 校园网注册（实名）界面
 */
public class NewcomersSchoolNetRealNameAuthenticationActivity extends BaseActivity {
    /**
     * Holds the "item" object from the last send-code reply, and its "seconds" value sets the
     * countdown length; it is set back to null whenever the phone text changes.
     */
    JSONObject mAuthCodeObj;
    JSONObject mDataObj;
    /**
     * Timer that stops the send-code button from being used while a sent code is still valid; it
     * is null until the first successful send.
     */
    CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_schoolnet_realname_authentication);

        setTitleText(R.string.enrol_school_net_register_btn_no_finish);
        EditText edtPhone = (EditText) findViewById(R.id.edt_phone);
        // A code belongs to the number it was sent to, so any edit here drops the typed SMS code
        // and the countdown and re-enables the send button at once.
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAuthCodeObj = null;
                ((EditText) findViewById(R.id.editview_authcode)).setText("");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                findViewById(R.id.textview_seconds).setEnabled(true);
                ((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Loads the picture code shown to the user; its typed value is sent along with the
        // SMS-code request.
        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
        // Tapping the image loads a fresh picture code from the same URL, so the user can replace
        // one that is hard to read.
        findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
            }
        });
    }

    /**
     * Handles both the send-code button and the submit button; each path checks the phone number
     * first, first for empty and then for mobile format, and shows one toast for the first check
     * that fails.
     */
    public void onTipBtnClick(View view) {
        String account = ((EditText) findViewById(R.id.edt_phone)).getText().toString();
        switch (view.getId()) {
            case R.id.textview_seconds:
                if (Utils.isTextEmpty(account)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
                } else if (!Utils.isMobileNO(account)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
                } else {
                    // The picture code must be filled in before an SMS code can be requested; the
                    // literal "4" is passed as given to getUserSendPhoneCodeParams.
                    String authcode = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();
                    if (Utils.isTextEmpty(authcode)) {
                        Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT).show();
                    } else {
                        // The progress dialog shown here is closed at the top of taskFinished,
                        // whatever the reply.
                        showDialogCustom(1001);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams(authcode, account, "4"), this);
                    }
                }
                break;
            case R.id.textview_done:
                if (Utils.isTextEmpty(account)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
                } else if (!Utils.isMobileNO(account)) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
                } else {
                    // Submission needs the SMS code the user typed from the message; the reply is
                    // handled by the TaskOrMethod_EnrolRealNamePhone case in taskFinished.
                    String authCode = ((EditText) findViewById(R.id.editview_authcode)).getText().toString();
                    if (Utils.isTextEmpty(authCode)) {
                        Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint2), Toast.LENGTH_SHORT).show();
                    } else {
                        showDialogCustom(1001);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("phone", account);
                        map.put("smscode", authCode);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolRealNamePhone, map, this);
                    }
                }
                break;
        }
    }

    /**
     * Receives the replies to both requests started in onTipBtnClick. A null result ends silently,
     * and an Exception, Error or String result is shown as a toast. Only other results reach the
     * per-task switch below.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isDataComeDirctly) {
        super.taskFinished(taskType, result, isDataComeDirctly);
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Exception) {
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            // The user-get-code task shares this handling with the send-code task; a JSON reply
            // without "item" leaves the screen unchanged.
            case TaskOrMethod_UserGetCode:
            case TaskOrMethod_UserSendPhoneCode:
                if ((result instanceof JSONObject)) {
                    JSONObject jsonobject = (JSONObject) result;
                    if (jsonobject.has("item")) {
                        mAuthCodeObj = jsonobject.optJSONObject("item");


                        ((EditText) findViewById(R.id.editview_authcode)).setFocusable(true);
                        ((EditText) findViewById(R.id.editview_authcode)).setCursorVisible(true);
                        ((EditText) findViewById(R.id.editview_authcode)).requestFocus();
                        // The countdown runs for "seconds" times 1000 ms and ticks once per
                        // second; for example 60 gives 60000 ms and a label that counts down from
                        // about 60s. A missing "seconds" gives 0 ms, so the timer ends at once and
                        // onFinish resets the button.
                        mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Disabling the label on every tick keeps the user from requesting
                                // another code while the countdown runs.
                                findViewById(R.id.textview_seconds).setEnabled(false);
                                ((TextView) findViewById(R.id.textview_seconds)).setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                // When time runs out both codes are cleared and a new picture is
                                // loaded, so the next request needs a freshly typed picture code.
                                findViewById(R.id.textview_seconds).setEnabled(true);
                                ((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
                                ((EditText) findViewById(R.id.editview_authcode)).setText("");
                                ((EditText) findViewById(R.id.editview_image_authcode)).setText("");
                                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
                            }
                        };
                        if (mCountDownTimer != null) {
                            mCountDownTimer.start();
                        }
                    }
                }
                break;
            case TaskOrMethod_EnrolRealNamePhone:
                // The dialog cannot be dismissed by back or outside taps, so the only way on is
                // its confirm button.
                new AlertDialog.Builder(this).setCancelable(false).setMessage(getResources().getString(R.string.enrol_school_net_register_btn_finish)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK tells the calling screen that real-name registration finished
                        // before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer update this screen's views after it is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
