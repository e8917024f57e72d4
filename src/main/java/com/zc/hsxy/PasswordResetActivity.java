/*
 * Runs the last recovery step. It reads the new password twice, checks length, spaces and that the
 * two match, then hashes it. The hash is sent with the key and code taken from the launching
 * intent as a TaskOrMethod_UserResetPwd request. On a JSON reply it shows a success toast. After
 * 800 ms it finishes the activities PlatformApp tracks, then this screen.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.MD5;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/** 找回密码 */
public class PasswordResetActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordreset);
		setTitleText(R.string.passwordreset_title);

		((EditText) findViewById(R.id.editview_new)).setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		((EditText) findViewById(R.id.editview_newmore)).setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
	}

	/**
	 * <b>功能描述：</b>onclickListener注册 <br>
	 */
	public void onTipBtnClick(View v) {
		switch (v.getId()) {
		case R.id.textview_confirm:// 提交
			String newPwd = ((EditText) findViewById(R.id.editview_new))
					.getText().toString();

			String newPwdMore = ((EditText) findViewById(R.id.editview_newmore))
					.getText().toString();

			// The checks run in order: first entry empty, length and spaces, second entry empty,
			// then match. Only the first failure is reported.
			if (Utils.isTextEmpty(newPwd)) {
				Toast.makeText(this, getResources().getString(R.string.passwordreset_hint4), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The length is checked on the raw text. "abc12" (5) fails and "abcdef" (6) passes; a
			// 15-character entry fails, and so does "abc def" because of the space.
			if (newPwd.length() < 6 || newPwd.length() > 14
					|| newPwd.contains(" ")) {// 密码长度为 6-14 位，且不含空格
				Toast.makeText(this,getResources().getString(R.string.registerpage_password_hint), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (Utils.isTextEmpty(newPwdMore)) {
				Toast.makeText(this, getResources().getString(R.string.passwordreset_hint5), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The match is an exact, case-sensitive string compare, so "Abc123" and "abc123"
			// differ.
			if (!newPwd.equals(newPwdMore)) {
				Toast.makeText(this, getResources().getString(R.string.passwordreset_hint6), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The password gets a fixed prefix and is MD5-hashed, then that hex result is hashed
			// again. Only the final hash is put in the request.
			try {// 两次MD5加密散列
				params.put("password", MD5
						.getStringMD5String(MD5
								.getStringMD5String("jw134#%pqNLVfn"
										+ newPwd)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("tag", 1);
			// key and code are the extras from PasswordAuthCodeActivity; getStringExtra gives null
			// if they were not supplied.
			params.put("key", getIntent().getStringExtra("key"));
			params.put("code",
					getIntent().getStringExtra("code"));
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserResetPwd, params, this);

			break;
		}

	}

	@Override
	public void taskFinished(TaskType taskType, Object response, boolean success) {
		super.taskFinished(taskType, response, success);
		removeDialogCustom();
		if (response == null)
			return;
		if (response instanceof Error) {
			Toast.makeText(this, ((Error) response).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserResetPwd:// 修改密码
			if (response instanceof JSONObject) {
				Toast.makeText(this, getResources().getString(R.string.passwordreset_hint7), Toast.LENGTH_SHORT)
						.show();
				// The Handler posts to the main thread. The 800 ms delay lets the toast show
				// before the recovery screens close.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						((PlatformApp) getApplication())
								.finishActivityList();
						finish();
					}
				}, 800);
			}
			break;

		default:
			break;
		}

	}
}
