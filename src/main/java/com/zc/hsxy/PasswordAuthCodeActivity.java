/*
 * Runs the SMS-code step of password recovery. It shows a captcha image that reloads on tap,
 * checks the phone number and captcha text, and asks DataLoader to send an SMS code. The reply
 * comes back through taskFinished. There, an "item" object sets the length of a countdown that
 * locks the resend button, and a "key" is stored for later. Moving on needs that stored key plus
 * the code the user typed, and both are handed to PasswordResetActivity. mAuthCodeObj,
 * mCountDownTimer and key are written in taskFinished and read by the timer and the click handler.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import org.json.JSONObject;

/** 找回密码 */
public class PasswordAuthCodeActivity extends BaseActivity {
	/** 验证码信息 json 对象 */
	JSONObject mAuthCodeObj;
	/** 倒记时 */
	CountDownTimer mCountDownTimer;

	/**
	 * Token from the send-code reply. It stays null until a reply carrying "key" arrives, and the
	 * next step refuses to go on while it is empty.
	 */
	String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivity(this);
		setContentView(R.layout.activity_password_authcode);
		setTitleText(R.string.passwordreset_title);

		// 验证码图片
		ImageLoader.getInstance().displayImage(
				DataLoader.getInstance().getUserVerifyimageUrl(),
				(ImageView) findViewById(R.id.imageview_authcode),
				ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
		// Each tap asks for the captcha URL again and loads a fresh image into the same view.
		findViewById(R.id.imageview_authcode).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ImageLoader.getInstance()
								.displayImage(
										DataLoader.getInstance()
												.getUserVerifyimageUrl(),
										(ImageView) findViewById(R.id.imageview_authcode),
										ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
					}
				});
	}

	/**
	 * Builds the timer but does not start it; taskFinished starts it. The length is item.seconds ×
	 * 1000 ms with a tick every second, so seconds = 60 gives a 60000 ms countdown shown as whole
	 * seconds. A missing "seconds" makes optInt return 0, and the timer finishes almost at once.
	 * mAuthCodeObj must already be set.
	 */
	private void createTimer() {

		mCountDownTimer = new CountDownTimer(
				mAuthCodeObj
						.optInt("seconds") * 1000,
				1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The button is disabled again on every tick, so it stays locked for the whole
				// countdown.
				findViewById(R.id.textview_seconds).setEnabled(false);
				((TextView) findViewById(R.id.textview_seconds))
						.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the resend button comes back, both code fields are
				// cleared and a new captcha is loaded, so the next send needs a freshly read
				// captcha.
				findViewById(R.id.textview_seconds).setEnabled(true);
				((TextView) findViewById(R.id.textview_seconds))
						.setText(getResources().getString(
								R.string.passwordauthcode_hint1));
				((EditText) findViewById(R.id.editview_authcode)).setText("");
				((EditText) findViewById(R.id.editview_image_authcode))
						.setText("");

				// 验证码图片
				ImageLoader
						.getInstance()
						.displayImage(
								DataLoader.getInstance()
										.getUserVerifyimageUrl(),
								(ImageView) findViewById(R.id.imageview_authcode),
								ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);

			}
		};

	}

	/**
	 * <b>功能描述：</b>onclickListener注册 <br>
	 */
	public void onTipBtnClick(View v) {
		switch (v.getId()) {
		case R.id.textview_seconds:// 获取验证码
			String imgcode = ((EditText) findViewById(R.id.editview_image_authcode))
					.getText().toString();

			String phone = ((EditText) findViewById(R.id.et_number)).getText()
					.toString();

			// The checks run in order: phone empty, phone format, then captcha empty. The first
			// one that fails shows its toast and stops the request.
			if (Utils.isTextEmpty(phone)) {
				Toast.makeText(this,
						getResources().getString(R.string.passwordauthcode_hint9), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (!Utils.isMobileNO(phone)) {
				Toast.makeText(this,
						getResources().getString(R.string.passwordauthcode_hint10), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (Utils.isTextEmpty(imgcode)) {
				Toast.makeText(this,
						getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// This progress dialog is closed in taskFinished when the send-code task returns.
			showDialogCustom(1001);
			// The reply arrives through this activity's taskFinished, which starts the countdown
			// and stores key.
			DataLoader.getInstance()
					.startTaskForResult(
							TaskType.TaskOrMethod_UserSendPhoneCode,
							DataLoader.getInstance()
									.getUserSendPhoneCodeParams(imgcode, phone,
											"3"), this);

			break;

		case R.id.textview_next:// 下一步

			String code = ((EditText) findViewById(R.id.editview_authcode))
					.getText().toString();

			if (Utils.isTextEmpty(code)) {
				Toast.makeText(this,
						getResources().getString(R.string.passwordauthcode_hint8), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// An empty key means no send-code reply has supplied one yet, so the reset screen
			// would have nothing to send.
			if(Utils.isTextEmpty(key)){
				Toast.makeText(this,
						getResources().getString(R.string.passwordauthcode_hint11), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// These two extras are read back by PasswordResetActivity when the new password is
			// submitted.
			Intent resetIntent = new Intent(this, PasswordResetActivity.class);
			resetIntent.putExtra("key", key);
			resetIntent.putExtra("code", code);
			startActivity(resetIntent);

			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null if no code was ever sent. Cancelling it stops ticks from touching
		// views after the screen is destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		((PlatformApp) getApplication()).removeActivity(this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object response, boolean success) {
		super.taskFinished(taskType, response, success);
		// The dialog is closed before any early return, so it goes away even on a null or error
		// reply.
		removeDialogCustom();
		if (response == null)
			return;
		if (response instanceof Error) {
			Toast.makeText(this, ((Error) response).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (taskType) {
		// Both code-request task types fall through to the same handling.
		case TaskOrMethod_UserGetCode:// 获取验证码
		case TaskOrMethod_UserSendPhoneCode:// 短信获取验证码
			if (response instanceof JSONObject) {
				if (((JSONObject) response)
						.has("item")) {
					mAuthCodeObj = ((JSONObject) response)
							.optJSONObject("item");
					createTimer();
					if (mCountDownTimer != null) {
						mCountDownTimer.start();
					}
				}
			}
			// The key is read on its own, apart from "item", so a reply with a key but no item
			// still lets the user go on without a countdown.
			if (response instanceof JSONObject) {
				if(((JSONObject) response).has("key")){
					key=((JSONObject) response).optString("key");
				}
			}
			break;

		default:
			break;
		}

	}
}
