/*
 * Completes registration: collects nickname, phone, email, the password twice and an SMS code, and
 * sends them with the id from the first step. Requesting the SMS code needs the image code shown
 * in imageview_authcode. The reply to that request starts a countdown that disables the resend
 * button. When the countdown ends, both codes are cleared and a new image is loaded. Editing the
 * phone cancels the countdown and drops the stored reply, so code and timer restart for the new
 * number. On a successful register reply, a dialog finishes the activities tracked by PlatformApp
 * and this one, then posts event 11 with phone and password.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.MD5;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRegisterSecondActivity extends BaseActivity
{
	/**
	 * The resend countdown that is running, or null before any code is sent; it is cancelled on
	 * phone edits and in onDestroy.
	 */
	CountDownTimer mCountDownTimer;
	/**
	 * mAuthCodeObj holds the "item" object of the last send-code reply and is cleared whenever the
	 * phone text changes.
	 */
	JSONObject mAuthCodeObj, mDataObj;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_second);
		setTitleText(R.string.login_register_title);
		((EditText) findViewById(R.id.editview_password)).setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
				| EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE | EditorInfo.TYPE_CLASS_TEXT);
		((EditText) findViewById(R.id.editview_password_more)).setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
				| EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE | EditorInfo.TYPE_CLASS_TEXT);
		// A phone passed from the first step (type 2) is filled in, disabled and greyed, so it
		// stays the number that step sent.
		if (getIntent().hasExtra("phone"))
		{
			((EditText) findViewById(R.id.editview_pahone)).setText(getIntent().getStringExtra("phone"));
			findViewById(R.id.editview_pahone).setEnabled(false);
			((EditText) findViewById(R.id.editview_pahone)).setTextColor(Color.GRAY);
		}
		((EditText) findViewById(R.id.editview_pahone)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any phone change clears the stored reply and the typed SMS code, stops the
				// countdown, and re-enables the resend button with its default text.
				mAuthCodeObj = null;
				((EditText) findViewById(R.id.editview_authcode)).setText("");
				if (mCountDownTimer != null)
				{
					mCountDownTimer.cancel();
				}
				findViewById(R.id.textview_seconds).setEnabled(true);
				((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(
						R.string.passwordauthcode_hint1));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// Loads the image code on open; tapping the image repeats the same call to fetch a new
		// one.
		ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
				(ImageView) findViewById(R.id.imageview_authcode),
				ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
		findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
						(ImageView) findViewById(R.id.imageview_authcode),
						ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
			}
		});
	}

	public void onTipBtnClick(View v)
	{
		// Phone is read once up front because both buttons validate it.
		String phone = ((EditText) findViewById(R.id.editview_pahone)).getText().toString();
		switch (v.getId())
		{
			case R.id.textview_loginwelcome_done:
				String nickName = ((EditText) findViewById(R.id.editview_nickname)).getText().toString();
				// Checks run in order: nickname, phone present, phone format, password, repeat
				// present, match, SMS code; the first failure shows a toast and stops.
				if (nickName == null || nickName.length() == 0 || nickName.replaceAll(" ", "").length() == 0)
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_nickname_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (Utils.isTextEmpty(phone))
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_phone_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Utils.isMobileNO(phone))
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_phone_valid),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Email is sent as typed, with no check.
				String email = ((EditText) findViewById(R.id.editview_email)).getText().toString();
				String password = ((EditText) findViewById(R.id.editview_password)).getText().toString();
				if (Utils.isTextEmpty(password))
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_password_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String password_more = ((EditText) findViewById(R.id.editview_password_more)).getText().toString();
				if (Utils.isTextEmpty(password_more))
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_password_more_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Compared exactly, so leading or trailing spaces must match too.
				if (!password.equals(password_more))
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_password_more_same),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String code = ((EditText) findViewById(R.id.editview_authcode)).getText().toString();
				if (Utils.isTextEmpty(code))
				{
					Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint8), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				showDialogCustom(1001);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("nickName", nickName);
				params.put("phone", phone);
				params.put("email", email);
				// The password is prefixed with a fixed string and MD5-hashed twice; only the hash
				// goes into params.
				String pwStr = "jw134#%pqNLVfn" + password;
				try
				{
					params.put("password", MD5.getStringMD5String(MD5.getStringMD5String(pwStr)));
				}
				catch (Exception e)
				{
					// If hashing throws, "password" is left out of params and the request is still
					// sent.
					e.printStackTrace();
				}
				params.put("tag", 1);
				// The id returned by the first step's reply links the two steps.
				params.put("id", getIntent().getStringExtra("id"));
				// sign 2 here against 1 in the first step, on the same register task.
				params.put("sign", 2);
				params.put("isBangding", true);
				params.put("code", code);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserRegister, params, this);
				break;
			case R.id.textview_seconds:
				if (Utils.isTextEmpty(phone))
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_phone_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Utils.isMobileNO(phone))
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_phone_valid),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A send-code request needs the image code; it is passed with the phone and "1" to
				// build the params.
				String authCode = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();
				if (Utils.isTextEmpty(authCode))
				{
					Toast.makeText(this, getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_UserSendPhoneCode,
						DataLoader.getInstance().getUserSendPhoneCodeParams(authCode, phone, "1"), this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops further ticks from updating views after destroy.
		if (mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isFromCache)
	{
		super.taskFinished(taskType, result, isFromCache);
		removeDialogCustom();
		if (result == null)
			return;
		// Errors appear here as a toast, not as the alert the first step uses.
		if (result instanceof Error)
		{
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType)
		{
			// Both code task types are handled the same way.
			case TaskOrMethod_UserGetCode:
			case TaskOrMethod_UserSendPhoneCode:
				if (result instanceof JSONObject)
				{
					JSONObject obj = (JSONObject) result;
					// A reply without "item" leaves the timer and fields unchanged.
					if (obj.has("item"))
					{
						mAuthCodeObj = obj.optJSONObject("item");

						((EditText) findViewById(R.id.editview_authcode)).setFocusable(true);
						((EditText) findViewById(R.id.editview_authcode)).setCursorVisible(true);
						((EditText) findViewById(R.id.editview_authcode)).requestFocus();
						// Length comes from "seconds" in the item: 60 gives 60000 ms with a tick
						// each second showing whole seconds left, such as 59s; a missing value
						// gives 0 and the timer finishes at once.
						mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000)
						{
							@Override
							public void onTick(long millisUntilFinished)
							{
								findViewById(R.id.textview_seconds).setEnabled(false);
								((TextView) findViewById(R.id.textview_seconds)).setText(millisUntilFinished / 1000
										+ "s");
							}

							@Override
							public void onFinish()
							{
								// When time runs out, both codes are cleared and a new image is
								// loaded, so the next send needs a fresh image code.
								findViewById(R.id.textview_seconds).setEnabled(true);
								((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(
										R.string.passwordauthcode_hint1));
								((EditText) findViewById(R.id.editview_authcode)).setText("");
								((EditText) findViewById(R.id.editview_image_authcode)).setText("");
								ImageLoader.getInstance().displayImage(
										DataLoader.getInstance().getUserVerifyimageUrl(),
										(ImageView) findViewById(R.id.imageview_authcode),
										ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
							}
						};
						if (mCountDownTimer != null)
						{
							mCountDownTimer.start();
						}
					}
				}
				break;
			case TaskOrMethod_UserRegister:
				if (result instanceof JSONObject)
				{
					new AlertDialog.Builder(this).setMessage(R.string.login_register_success)
							.setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									((PlatformApp) getApplication()).finishActivityList();
									// finishActivityList closes the activities added to
									// PlatformApp, including the first step; finish closes this
									// screen as well.
									finish();
									// Event 11 carries the phone and the plain password as typed,
									// not the hash.
									EventManager.getInstance().sendMessage(
											11,
											((EditText) findViewById(R.id.editview_pahone)).getText().toString(),
											((EditText) findViewById(R.id.editview_password)).getText().toString());
								}
							}).show();
				}
				break;
			default:
				break;
		}
	}
}
