/*
 * Runs the first recovery step. It checks that a name and an ID number were entered and not left
 * blank, then sends them as a TaskOrMethod_UserCheckName request. A JSON reply opens
 * PasswordAuthCodeActivity with the reply text in the "data" extra. The screen joins PlatformApp's
 * activity list in onCreate and leaves it in onDestroy.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回密码：校验姓名和身份证号
 */
public class PasswordFindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivity(this);
		setContentView(R.layout.activity_passwordfind);
		setTitleText(R.string.passwordfind_title);
	}

	/**
	 * <b>功能描述：</b>onclickListener注册 <br>
	 */
	public void onTipBtnClick(View v) {
		switch (v.getId()) {
		case R.id.textview_next:// 下一步

			String name = ((EditText) findViewById(R.id.editview_name))
					.getText().toString();

			// The second test catches input made only of spaces: "   " becomes "" after
			// replaceAll, whose length is 0. Spaces inside a real name are still sent.
			if (name.length() == 0
					|| name.replaceAll(" ", "").length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.passwordfind_hint4), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			String idNo = ((EditText) findViewById(R.id.editview_card))
					.getText().toString();

			if (idNo.length() == 0
					|| idNo.replaceAll(" ", "").length() == 0) {
				Toast.makeText(this,getResources().getString(R.string.passwordfind_hint5), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// 检查用户信息
			showDialogCustom(1001);
			// The map keys are the parameter names the check-name task is sent with.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("name", name);
			params.put("sfzh", idNo);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserCheckName, params, this);

			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivity(this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object response, boolean success) {
		super.taskFinished(taskType, response, success);
		removeDialogCustom();
		if (response == null)
			return;
		// An Error reply shows its message and opens no next screen.
		if (response instanceof Error) {
			Toast.makeText(this, ((Error) response).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserCheckName:
			// Only a JSONObject reply moves on; any other non-null type is ignored.
			if (response instanceof JSONObject) {
				Intent codeIntent = new Intent(this,
						PasswordAuthCodeActivity.class);
				codeIntent.putExtra("data",
						((JSONObject) response).toString());
				startActivity(codeIntent);
			}

			break;

		default:
			break;
		}

	}
}
