/*
 * Registration screen: it checks the form fields, asks the server to send an SMS code to a phone
 * number, and then submits the new account. A tap on the send button validates the phone and image
 * code and starts a `DataLoader` task. `taskFinished` receives the result, stores the returned
 * code object and runs a countdown that blocks resending until it ends. Editing the phone number
 * cancels that countdown and clears the SMS code, because a sent code applies only to the number
 * it went to. A successful registration saves the user id and hands the phone and password to
 * `IdentitySelectActivity`.
 */
package com.zc.hsxy.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.Utils;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;

import org.json.JSONObject;

public class RegisterPageActivity extends BaseActivity {
    /**
     * Holds the "item" object from the last successful send-code response, whose "seconds" value
     * sets the countdown length. It is reset to null whenever the phone text changes.
     */
    JSONObject mAuthCodeObj;
    /**
     * Replaced on each successful send-code response, and cancelled when the phone text changes or
     * registration succeeds, so a stale countdown can't re-enable the button or wipe fields later.
     */
    CountDownTimer mCountDownTimer;
    AppCompatCheckBox mCbAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newphast_registerpage);
        setTitleText(R.string.login_welcome);

        EditText edt_nickname   = (EditText)findViewById(R.id.edt_nickname);
        edt_nickname.setFilters(new InputFilter[]{new MaxTextLengthFilter(this,R.string.login_register_nickname_max,7)});
        // Applied after `setFilters`, to the same nickname field that received the length filter
        // on the previous line.
        Utils.editFilterSpace((EditText)findViewById(R.id.edt_nickname));

        // Image code loaded on start without caching, so reloading the same URL on tap and when the
        // countdown ends shows a new code.
        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), ((ImageView) findViewById(R.id.img_authcode)), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);


        EditText edt_phone = (EditText)findViewById(R.id.edt_phone);
        // Every edit to the phone number invalidates any sent code: the stored object and SMS code
        // field are cleared, the countdown stops, and the send button is re-enabled with its
        // original label.
        edt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAuthCodeObj=null;
                ((EditText)findViewById(R.id.edt_authcode)).setText("");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                findViewById(R.id.tv_seconds).setEnabled(true);
                ((TextView) findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCbAgree = (AppCompatCheckBox)  findViewById(R.id.cb_agree);
        UIHelper.setUserAgreement(this, ((TextView) findViewById(R.id.tv_user_agreement)));
    }
    /**
     * Handles taps on the send-SMS button and on the image code. Sending needs a non-empty, valid
     * phone and a non-empty image code, and stops at the first failing check with a toast. The
     * request result comes back through `taskFinished`.
     */
    public void onAuthcodeClick(View v){
        switch (v.getId()) {
            case R.id.tv_seconds://获取短信验证码
                String phone=((EditText)findViewById(R.id.edt_phone)).getText().toString();
                if (com.util.Utils.isTextEmpty(phone)){
                    Toast.makeText(this,R.string.registerpage_phone_hint,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!com.util.Utils.isMobileNO(phone)){
                    Toast.makeText(this,R.string.login_register_is_mobile_phone,Toast.LENGTH_SHORT).show();
                    return;
                }
                String authCode=((EditText)findViewById(R.id.edt_image_authcode)).getText().toString();
                if (com.util.Utils.isTextEmpty(authCode)){
                    Toast.makeText(this,getResources().getString(R.string.registerpage_authcode_hint),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dialog 1001 stays up until `taskFinished` removes it.
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode,DataLoader.getInstance().getUserSendPhoneCodeParams(authCode,phone,"1"),this);
                break;
            case R.id.img_authcode://刷新图形验证码
                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), ((ImageView) findViewById(R.id.img_authcode)), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
                break;
        }
    }
    /**
     * Checks the form in a fixed order and shows the toast for the first failure only: agreement,
     * nickname, phone, phone format, image code, SMS code, password, confirmation, spaces, match.
     * The password must be 6 to 14 characters with no spaces, so "abc12" (5) and "abc 1234" are
     * both rejected.
     */
    public void onCommitClick(View v){
        if (!mCbAgree.isChecked()){
            Toast.makeText(this,getResources().getString(R.string.privacy_register_tip3),Toast.LENGTH_SHORT).show();
            return;
        }
        String nickname=((EditText)findViewById(R.id.edt_nickname)).getText().toString();
        if (com.util.Utils.isTextEmpty(nickname)){
            Toast.makeText(this, getResources().getString(R.string.registerpage_nickname_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        String phone=((EditText)findViewById(R.id.edt_phone)).getText().toString();
        if (com.util.Utils.isTextEmpty(phone)){
            Toast.makeText(this,R.string.registerpage_phone_hint,Toast.LENGTH_SHORT).show();
            return;
        }
        if (!com.util.Utils.isMobileNO(phone)){
            Toast.makeText(this,R.string.login_register_is_mobile_phone,Toast.LENGTH_SHORT).show();
            return;
        }
        // The image code must be filled in at this step, though only phone, nickname, password and
        // SMS code go into the register request.
        String authCode=((EditText)findViewById(R.id.edt_image_authcode)).getText().toString();
        if (com.util.Utils.isTextEmpty(authCode)){
            Toast.makeText(this,getResources().getString(R.string.registerpage_authcode_hint),Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneCode=((EditText)findViewById(R.id.edt_authcode)).getText().toString();
        if (com.util.Utils.isTextEmpty(phoneCode)){
            Toast.makeText(this,getResources().getString(R.string.registerpage_phonecode_hint),Toast.LENGTH_SHORT).show();
            return;
        }
        String password=((EditText)findViewById(R.id.edt_password)).getText().toString();
        if (com.util.Utils.isTextEmpty(password) || password.length() < 6 || password.length()>14 || password.contains(" ")){
            Toast.makeText(this,getResources().getString(R.string.registerpage_password_hint),Toast.LENGTH_SHORT).show();
            return;
        }
        String password2=((EditText)findViewById(R.id.edt_password_more)).getText().toString();
        if (com.util.Utils.isTextEmpty(password2)){
            Toast.makeText(this,getResources().getString(R.string.registerpage_password_more_hint),Toast.LENGTH_SHORT).show();
            return;
        }
        // `password` was already space-checked above, so this check matters for the confirmation
        // field. A space there gives the password-hint message rather than the mismatch one.
        if (password.contains(" ") || password2.contains(" ")){
            Toast.makeText(this,getResources().getString(R.string.registerpage_password_hint),Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(password2)){
            Toast.makeText(this,getResources().getString(R.string.registerpage_password_more_fail),Toast.LENGTH_SHORT).show();
            return;
        }
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserNewregister,DataLoader.getInstance().getNewRegisterParams(phone,nickname,password,phoneCode),this);
    }
    @Override
    public void taskFinished(TaskType method, Object data, boolean isLocal) {
        super.taskFinished(method, data, isLocal);
        removeDialogCustom();
        if (data==null)
            return;
        if (data instanceof Error){
            Toast.makeText(this,((Error)data).getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }
        switch (method){
            case TaskOrMethod_UserSendPhoneCode://发送短信验证码
            // Both code tasks share one handler; only a `JSONObject` with an "item" key starts the
            // countdown.
            case TaskOrMethod_UserGetCode://获取短信验证码
                if (data instanceof JSONObject){
                    JSONObject obj=(JSONObject)data;
                    if (obj.has("item")){
                        mAuthCodeObj=obj.optJSONObject("item");
                        ((EditText)findViewById(R.id.edt_authcode)).setFocusable(true);
                        ((EditText)findViewById(R.id.edt_authcode)).setCursorVisible(true);
                        ((EditText)findViewById(R.id.edt_authcode)).requestFocus();
                        // Length is item.seconds times 1000 with one-second ticks, and the label
                        // shows whole seconds by integer division: 45500 ms left shows "45s". A
                        // missing "seconds" gives 0, so the timer finishes at once and runs the
                        // reset below.
                        mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Keeps the send button disabled for the whole countdown, so no
                                // second code can be requested until `onFinish`.
                                findViewById(R.id.tv_seconds).setEnabled(false);
                                ((TextView) findViewById(R.id.tv_seconds)).setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                findViewById(R.id.tv_seconds).setEnabled(true);
                                ((TextView) findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
                                ((EditText)findViewById(R.id.edt_authcode)).setText("");
                                ((EditText)findViewById(R.id.edt_image_authcode)).setText("");
                                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), ((ImageView) findViewById(R.id.img_authcode)), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
                            }
                        };
                        if (mCountDownTimer!=null){
                            mCountDownTimer.start();
                        }
                    }
                }
                break;
            case TaskOrMethod_UserNewregister://用户的注册
                // The result is cast to `JSONObject` here and its "userId" stored. The phone and
                // password are read from the fields, which passed validation when the request was
                // sent.
                SharedPreferenceHandler.saveXPSUserId(this,((JSONObject)data).optString("userId"));
                Intent intent=new Intent(this,IdentitySelectActivity.class);
                intent.putExtra("fromRegister",true);
                intent.putExtra("phone",((EditText)findViewById(R.id.edt_phone)).getText().toString());
                intent.putExtra("password",((EditText)findViewById(R.id.edt_password)).getText().toString());
                // Stops the countdown so its `onFinish` won't touch the views of this finishing
                // screen.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                startActivity(intent);
                // Removes the registration page from the back stack once `IdentitySelectActivity`
                // is started.
                finish();
                break;
        }
    }
}
