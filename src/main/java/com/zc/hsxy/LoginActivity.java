/*
 * Validates the account and password fields, then sends a UserLogin request with a hashed
 * password. On success it stores the login parameters, sets the push alias and announces the
 * change before returning RESULT_OK. mParams is built in login and read in taskFinished, so the
 * stored parameters are those of the last attempt. A Handler registered with EventManager lets a
 * finished registration fill both fields and log in at once; it is unregistered in onDestroy.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.EventMessage;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.obsalor.JPushUtil;
import com.util.MD5;
import com.util.Utils;
import com.zc.hsxy.phaset.register.RegisterPageActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录：帐号+密码，成功后保存登录参数供自动登录
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Holds the account, user type 1 and hashed password of the latest attempt.
	 */
	private LoginParamsItem mParams;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleText(R.string.login_title);
		// 注册完成(11: 手机号, 密码)后直接登录
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 11) {
					Object[] arr = (Object[]) msg.obj;
					((EditText) findViewById(R.id.edittext_account)).setText((String) arr[0]);
					((EditText) findViewById(R.id.edittext_password)).setText((String) arr[1]);
					login();
				}
			}
		});
	}

	public void onLoginClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, PasswordFindActivity.class));
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterPageActivity.class));
			break;
		}
	}

	private void login() {
		String account = ((EditText) findViewById(R.id.edittext_account)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.edittext_password)).getText().toString();
		// The account is trimmed before the check; the password is used exactly as typed, spaces
		// included.
		if (Utils.isTextEmpty(account)) {
			Toast.makeText(this, R.string.login_account_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.isTextEmpty(password)) {
			Toast.makeText(this, R.string.login_password_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		mParams = new LoginParamsItem();
		mParams.userAccount = account;
		mParams.userType = 1;
		try {
			// A fixed prefix is added to the password and the result is hashed with MD5 twice, the
			// second pass over the string the first returns. If hashing throws, login stops with
			// no message and no dialog shown.
			mParams.userPassword = MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + password));
		} catch (Exception e) {
			return;
		}
		Utils.removeSoftKeyboard(this);
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", mParams.userPassword);
		// The sign field carries userType, which is always 1 here.
		params.put("sign", mParams.userType);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		super.taskFinished(taskType, result, success);
		removeDialogCustom();
		// A null result only closes the dialog and leaves the screen open.
		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// A failed save is only logged, and login still completes.
		try {
			SharedPreferenceHandler.saveLoginParams(this, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JPushUtil.setAlias(this);
		// Other screens learn of the login through the "LoginStateChange" broadcast and
		// EventMessage type 2.
		sendBroadcast(new Intent("LoginStateChange"));
		EventBus.getDefault().post(new EventMessage(null, 2, false));
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		EventManager.getInstance().removeHandlerListenner(mHandler);
		super.onDestroy();
	}
}
