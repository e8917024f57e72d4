/*
 * Shows the logged-in user's profile and opens an editor for each field, then reloads or saves the
 * user when the editor returns. Parallel arrays tie fields to views: index i in KEYS, VALUE_IDS,
 * ROW_IDS and LABELS describes the same field, and that index is passed to MyAccountChangeActivity
 * as type. Request 1 (text fields) refetches the user with UserGetUser, and request 2 (phone)
 * writes the returned phone into the cached JSON. Both paths end in save, which stores the JSON
 * with SharedPreferenceHandler and redraws.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;

import org.json.JSONObject;

/**
 * 我的资料：昵称、自我介绍、特长、个性宣言(MyAccountChangeActivity type 0-3)，手机号(PhoneBindingActivity)
 */
public class MyAccountActivity extends BaseActivity {

	/**
	 * KEYS has five entries but ROW_IDS and LABELS have four. Phone is shown through VALUE_IDS but
	 * edited through PhoneBindingActivity, not the generic editor.
	 */
	private static final String[] KEYS = { "nickName", "selfIntroduction", "speciality", "declaration", "phone" };
	private static final int[] VALUE_IDS = { R.id.tv_account_nickname, R.id.tv_account_intro, R.id.tv_account_speciality,
			R.id.tv_account_declaration, R.id.tv_account_phone };
	private static final int[] ROW_IDS = { R.id.group_account_nickname, R.id.group_account_intro, R.id.group_account_speciality,
			R.id.group_account_declaration };
	private static final int[] LABELS = { R.string.myaccount_nickname, R.string.myaccount_intro, R.string.myaccount_speciality,
			R.string.myaccount_declaration };

	private JSONObject mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = DataLoader.getInstance().getUserInfoObj();
		// Without cached user info the screen closes at once, before any layout is set.
		if (mUserInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_my_account);
		setTitleText(R.string.myaccount_title);
		showUser();
	}

	private void showUser() {
		ImageLoader.getInstance().displayImage(mUserInfo.optString("headImage"), (ImageView) findViewById(R.id.img_account_head),
				ImageLoaderConfigs.displayImageOptionsRound);
		for (int i = 0; i < KEYS.length; i++)
			((TextView) findViewById(VALUE_IDS[i])).setText(mUserInfo.optString(KEYS[i]));
	}

	public void onAccountItemClick(View v) {
		String phone = mUserInfo.optString("phone");
		if (v.getId() == R.id.group_account_phone) {
			Intent intent = new Intent(this, PhoneBindingActivity.class);
			intent.putExtra("phone", phone);
			// isBangding is true when a phone is already stored, meaning a non-empty string.
			intent.putExtra("isBangding", phone.length() > 0);
			startActivityForResult(intent, 2);
			return;
		}
		for (int i = 0; i < LABELS.length; i++) {
			// Matching the row id gives the field index. Example: the speciality row is index 2,
			// so type 2 is sent with the speciality label and current text.
			if (ROW_IDS[i] == v.getId()) {
				Intent intent = new Intent(this, MyAccountChangeActivity.class);
				intent.putExtra("type", i);
				intent.putExtra("hint", getString(LABELS[i]));
				intent.putExtra("content", mUserInfo.optString(KEYS[i]));
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		// A phone result with no data intent is ignored.
		if (requestCode == 2 && data != null) {
			try {
				// If put fails, the error is ignored and the unchanged JSON is still saved.
				mUserInfo.put("phone", data.getStringExtra("phone"));
			} catch (Exception e) {
			}
			save(mUserInfo);
		} else if (requestCode == 1) {
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, this);
		}
	}

	private void save(JSONObject user) {
		mUserInfo = user;
		try {
			SharedPreferenceHandler.saveUserInfo(this, user.toString());
		} catch (Exception e) {
		}
		showUser();
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		super.taskFinished(taskType, result, success);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a reply carrying an item object replaces the cached user.
		if (result instanceof JSONObject && ((JSONObject) result).optJSONObject("item") != null)
			save(((JSONObject) result).optJSONObject("item"));
	}
}
