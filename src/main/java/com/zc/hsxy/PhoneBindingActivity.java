/*
 * Binds or changes the user's phone number with an SMS code that is only sent after an image
 * captcha is entered. Tapping textview_seconds checks the phone and captcha and requests a code.
 * The "item" of that response sets a countdown that disables the send button. Tapping
 * textview_done sends the phone and code. On success, a dialog returns the phone in the result
 * intent with RESULT_OK. Editing the phone cancels the countdown and clears the entered code.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.HashMap;

import org.json.JSONObject;

public class PhoneBindingActivity extends BaseActivity {
	/**
	 * The "item" of the latest send-code response, whose "seconds" sets the countdown length; the
	 * phone watcher clears it.
	 */
	JSONObject mAuthCodeObj;
	JSONObject mDataObj;
	/**
	 * Countdown for the current code; it is cancelled when the phone text changes and in
	 * onDestroy.
	 */
	CountDownTimer mCountDownTimer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebinding);
		
		String phone = getIntent().getStringExtra("phone");
		// The "isBangding" extra picks the change-phone title over the bind-phone title.
		this.setTitleText(getIntent().getBooleanExtra("isBangding", false)?R.string.my_homepage_changephone:R.string.my_homepage_bindingphone);
		((EditText)findViewById(R.id.editview_pahone)).setText(phone);
		
		((EditText)findViewById(R.id.editview_pahone)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Added after the initial setText, so filling in the passed phone does not trigger
				// a reset; any later edit drops the code state and re-enables the send button.
				mAuthCodeObj = null;
				((EditText)findViewById(R.id.editview_authcode)).setText("");
				
				if(mCountDownTimer!=null){
					mCountDownTimer.cancel();
				}
				findViewById(R.id.textview_seconds).setEnabled(true);
				((TextView)findViewById(R.id.textview_seconds)).setText(PhoneBindingActivity.this.getResources().getString(R.string.passwordauthcode_hint1));
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		/**
		 * 显示图形验证码的初始化
		 */
		// 加载图形验证码
		ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), 
					(ImageView)findViewById(R.id.imageview_authcode) ,ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
		// Tapping the captcha image loads it again from the verify-image URL.
		findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), 
							(ImageView)findViewById(R.id.imageview_authcode) ,ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super so no tick or finish callback touches views after destroy.
		if(mCountDownTimer!=null){
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Both buttons first require a non-empty phone that passes Utils.isMobileNO; each check that
	 * fails shows a toast and stops.
	 */
	public void onTipBtnClick(View view){
		String phone = ((EditText)findViewById(R.id.editview_pahone)).getText().toString();
		
		switch (view.getId()) {
		case R.id.textview_seconds:
			if (Utils.isTextEmpty(phone)) {
				Toast.makeText(this,getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isMobileNO(phone)) {
				Toast.makeText(this,getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
				return;
			}
			
			String imageAuthCode = ((EditText)findViewById(R.id.editview_image_authcode)).getText().toString();
			if (Utils.isTextEmpty(imageAuthCode)) {
				Toast.makeText(this,getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The dialog is removed at the start of taskFinished, whether the send succeeds or
			// fails.
			showDialogCustom(1001);
			
			// 获取验证码
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserSendPhoneCode,
					DataLoader.getInstance().getUserSendPhoneCodeParams(imageAuthCode, phone,"2"), this);
			
			
			break;
		case R.id.textview_done:
			if (Utils.isTextEmpty(phone)) {
				Toast.makeText(this,getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isMobileNO(phone)) {
				Toast.makeText(this,getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
				return;
			}
			
			String authcode = ((EditText)findViewById(R.id.editview_authcode)).getText().toString();
			if (Utils.isTextEmpty(authcode)) {
				Toast.makeText(this,getResources().getString(R.string.passwordauthcode_hint2), Toast.LENGTH_SHORT).show();
				return;
			}
			
			showDialogCustom(1001);
			
			// 绑定手机号
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone);
			params.put("code", authcode);
			// Binding needs only the phone and SMS code; the captcha was only used to get the
			// code.
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserBangdingPhone, params, this);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);
		
		this.removeDialogCustom();
		// A null result only closes the dialog; an Error result shows its message as a toast.
		if (result == null) {
			return;
		}
		
		if (result instanceof Error) {
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch(taskType) {

		case TaskOrMethod_UserGetCode:
		case TaskOrMethod_UserSendPhoneCode:
			if (result instanceof JSONObject) {
				JSONObject resultJo = (JSONObject)result;
		
				// Without an "item" the code field gets no focus and no countdown starts, so the
				// send button stays enabled.
				if(resultJo.has("item")){
					mAuthCodeObj = resultJo.optJSONObject("item");
					
					((EditText)findViewById(R.id.editview_authcode)).setFocusable(true);
					((EditText)findViewById(R.id.editview_authcode)).setCursorVisible(true);
					((EditText)findViewById(R.id.editview_authcode)).requestFocus();
					
					// Duration is seconds × 1000 ms, ticking each second. For example, 60 gives
					// 60000 ms and labels counting down from "60s" by integer division. A missing
					// "seconds" gives 0, so the timer finishes at once.
					mCountDownTimer=new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
        				@Override
        				public void onTick(long millisUntilFinished) {
        					findViewById(R.id.textview_seconds).setEnabled(false);
        					((TextView)findViewById(R.id.textview_seconds)).setText((millisUntilFinished / 1000) + "s");
        				}
        				@Override
        				public void onFinish() {
        					// When time runs out, both code fields are cleared and the captcha
        					// reloads, so another send needs a fresh captcha.
        					findViewById(R.id.textview_seconds).setEnabled(true);
        					((TextView)findViewById(R.id.textview_seconds)).setText(PhoneBindingActivity.this.getResources().getString(R.string.passwordauthcode_hint1));
        					
        					((EditText)findViewById(R.id.editview_authcode)).setText("");
        					((EditText)findViewById(R.id.editview_image_authcode)).setText("");
        					ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), 
        								(ImageView)findViewById(R.id.imageview_authcode) ,ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
        				}
        			};
        			if(mCountDownTimer!=null){
        				mCountDownTimer.start();
        			}
				}
			}

			break;
		case TaskOrMethod_UserBangdingPhone:
			// The dialog cannot be cancelled, so confirming is the only way out; it returns the
			// phone as it is in the field at that moment.
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(getResources().getString(R.string.my_homepage_changephone_authsuccess))
					.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("phone", ((EditText) findViewById(R.id.editview_pahone)).getText().toString());
							PhoneBindingActivity.this.setResult(RESULT_OK, intent);
							PhoneBindingActivity.this.finish();
						}
					}).show();

			break;
		default:
			break;
		}
	}
}
