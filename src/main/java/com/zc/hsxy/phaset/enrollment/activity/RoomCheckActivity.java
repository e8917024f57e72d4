/*
 * Lets staff look up a newcomer's room check by typed key or scanned QR code, then confirm it. On
 * creation it checks the account's permission, and an explicit false reStatus opens a dialog that
 * closes the screen. A typed or scanned key goes into mSearchKey, and loadData requests the
 * record. The reply's "data" object becomes mRestData, which updateData and initUserInfo display
 * and whose "lqh" value the submit button sends. A submit reply disables the button and marks it
 * complete.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.priledor.qrcode.QRcodeCaptureActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONObject;

public class RoomCheckActivity extends BaseActivity {

	/**
	 * Last key taken from the keyboard or a scan; loadData sends it.
	 */
	private String mSearchKey;
	/**
	 * The "data" object from the latest successful lookup; null until one arrives.
	 */
	private JSONObject mRestData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entroll_room_check);
		if(getIntent() != null)
		{
			setTitleText(getIntent().getStringExtra("title"));
		}
		// The permission check is sent without showDialogCustom; taskFinished still calls
		// removeDialogCustom for its reply.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DormStaff_CheckAccount, DataLoader.getInstance().dormStaffCheckAccount(), this);

		initView();
	}
	
	private void initView() {
		findViewById(R.id.ico_scan).setVisibility(View.VISIBLE);
		// The record area stays hidden until a lookup reply with "data" calls updateData.
		findViewById(R.id.rl_content).setVisibility(View.GONE);
		findViewById(R.id.btn_room_check_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogCustom(1001);
				// Sends the loaded record's "lqh" value, the same number shown as the book number
				// in initUserInfo.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiRoomCheckSubmit, DataLoader.getInstance().getEnrolRoomCheckParams(mRestData.optString("lqh")), RoomCheckActivity.this);
			}
		});
		((EditText) findViewById(R.id.editview)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Triggers on the IME search action or an Enter key event; event is null for plain
				// IME actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String key = ((EditText) findViewById(R.id.editview))
							.getText().toString();
					if (!Utils.isTextEmpty(key)) {
						mSearchKey = key;
						// Hides the previous record while the new lookup runs.
						findViewById(R.id.rl_content).setVisibility(View.GONE);
						Utils.removeSoftKeyboard(RoomCheckActivity.this);
						loadData();
					} else {
						Toast.makeText(
								RoomCheckActivity.this,
								getResources().getString(R.string.search_hint),
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				// Returns true for every other action too, so the listener consumes all editor
				// actions.
				return true;
			}

		});
	}

	private void loadData()
	{
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiRoomCheck, DataLoader.getInstance().getEnrolRoomCheckParams(mSearchKey), this);
	}
	public void onScanClick(View view) {

		Intent intent = new Intent();
		intent.putExtra("isActivityAuthCode", true);
		intent.setClass(this, QRcodeCaptureActivity.class);
		// REQUESTCODE_Qrcode must match the request code checked in onActivityResult.
		startActivityForResult(intent, Configs.REQUESTCODE_Qrcode);
	}
	
	/**
	 * Fills the information widget from mRestData and does nothing while no record has loaded.
	 */
	private void initUserInfo()
	{
		NewcomersInformation newcomersInformation = (NewcomersInformation) findViewById(R.id.information);
		if(mRestData != null)
		{
			newcomersInformation.setFirstText(mRestData.optString("name"));
			newcomersInformation.setSecondText(String.format(getString(R.string.enrol_inform_book_number), mRestData.optString("lqh")));
			newcomersInformation.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mRestData.optString("zymc")));
			// setPicture is called only when the record has "headImg"; otherwise the widget's
			// picture is left untouched.
			if(mRestData.has("headImg"))
			{
				newcomersInformation.setPicture(mRestData.optString("headImg"));
			}
			// The "xxdm" user value picks the config key for the report time: "3" gives
			// z_report_time, while "2" or any other value gives report_time.
			String code = DataLoader.getInstance().getUsetInfoKey("xxdm");
			String dateTime = "";
			if("2".equalsIgnoreCase(code))
			{
				dateTime = "report_time";
			}
			else if("3".equalsIgnoreCase(code))
			{
				dateTime = "z_report_time";
			}
			else
			{
				dateTime = "report_time";
			}
			
			newcomersInformation.setFourthText(String.format(getString(R.string.enrol_inform_time), DataLoader.getInstance().getSettingConfigKey(dateTime)));
			
			// Hides the widget's next-step area on this screen.
			newcomersInformation.findViewById(R.id.layout_next_step).setVisibility(View.GONE);
			
		}

	}
	
	private void updateData()
	{
		findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
		initUserInfo();
		TextView tvBtn = (TextView) findViewById(R.id.btn_room_check_submit);
		// optInt yields 0 when completeStatus is missing. A value outside 0 to 2, for example 5,
		// leaves the tips and button as they were.
		switch (mRestData.optInt("completeStatus")) {
		// 0表示未进入流程
		case 0:
		{
			((TextView) findViewById(R.id.tv_info)).setText(mRestData.optString("tips"));
			findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
			tvBtn.setEnabled(false);
			tvBtn.setTextColor(Color.parseColor("#909090"));
			tvBtn.setText(getString(R.string.yes));
			tvBtn.setBackgroundResource(R.drawable.bg_enrol_finish_go);
		}
			break;
		// 1表示进入流程并尚未完成
		case 1:
		{
			((TextView) findViewById(R.id.tv_info)).setText(mRestData.optString("tips"));
			findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
			tvBtn.setEnabled(true);
			tvBtn.setTextColor(Color.parseColor("#ffffff"));
			tvBtn.setText(getString(R.string.yes));
			tvBtn.setBackgroundResource(R.drawable.bg_enrol_go_seletor);
			
		}
			break;
		// 2表示进入流程并已完成
		case 2:
		{
			((TextView) findViewById(R.id.tv_info)).setText(mRestData.optString("tips"));
			findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
			tvBtn.setEnabled(false);
			tvBtn.setText(getString(R.string.activitysecendhand_lost_tab_complete));
			tvBtn.setTextColor(Color.parseColor("#909090"));
			tvBtn.setBackgroundResource(R.drawable.bg_enrol_finish_go);
			
		}
			break;
		}
	}
	

	@Override
	public void taskFinished(TaskType taskType, Object object, boolean result) {
		// Only Error replies are shown as a toast here; Exception and String replies fall through
		// to the switch.
		removeDialogCustom();
		if(object == null)
			return;
		if(object instanceof Error)
		{
			Error error = (Error) object;
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_DormStaff_CheckAccount:
		{
			if(object instanceof JSONObject)
			{
				JSONObject restData = (JSONObject) object;
				if(restData.has("reStatus"))
				{
					// Only an explicit false opens the dialog; a reply without "reStatus" leaves
					// the screen usable.
					if(!restData.optBoolean("reStatus"))
					{
						showNormalDialog();
					}
				}
			}
		}
			break;
		case TaskOrMethod_ApiRoomCheck:
		{
			if(object instanceof JSONObject)
			{
				JSONObject restData = (JSONObject) object;
				// Without a "data" object, mRestData and the content area stay as they were.
				if(restData.optJSONObject("data") != null)
				{
					mRestData = restData.optJSONObject("data");
					updateData();
				}
			}
		}
			break;
		case TaskOrMethod_ApiRoomCheckSubmit:
		{
			// This case does not check the reply's type, so any non-null, non-Error reply is shown
			// as a success and marks the button complete.
			Toast.makeText(this, getString(R.string.confirm_success), Toast.LENGTH_SHORT).show();

			TextView tvBtn = (TextView) findViewById(R.id.btn_room_check_submit);
			tvBtn.setEnabled(false);
			tvBtn.setText(getString(R.string.activitysecendhand_lost_tab_complete));
			tvBtn.setTextColor(Color.parseColor("#909090"));
			tvBtn.setBackgroundResource(R.drawable.bg_enrol_finish_go);
		}
			break;

		default:
			break;
		}
	}
	
	private void showNormalDialog(){
		AlertDialog.Builder normalDialog = 
		        new AlertDialog.Builder(this);
		// Not cancelable, so only the positive button can close the dialog, and it also closes the
		// activity.
		normalDialog.setCancelable(false);
		normalDialog.setMessage("您尚无权限，请联系管理员");

		normalDialog.setPositiveButton("确定", 
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        	finish();
		        }
		    });

		// 显示
		normalDialog.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scan results are used only on RESULT_OK for request REQUESTCODE_Qrcode, and an empty result is
		// ignored.
		if(resultCode == Activity.RESULT_OK && requestCode == Configs.REQUESTCODE_Qrcode)
		{
			// A scanned key triggers loadData directly; unlike the keyboard path, it does not hide
			// the record area or the soft keyboard first.
			String result = data.getStringExtra("result");
			if(!Utils.isTextEmpty(result))
			{
				mSearchKey = result;
				loadData();
			}
		}
	}

}
