/*
 * Shows one entrance-education step. The id and code from the launching intent fetch the step's
 * detail; its explain HTML fills a web view, and the bottom area shows either learn actions or a
 * finished state depending on completeStatus. Start-learn opens an external app if it is
 * installed, or otherwise asks to open a web page. Already-learned asks for confirmation and then
 * saves recieveStatus 1. After a successful save the cached item is marked complete locally, the
 * view is redrawn, and RESULT_OK is set for the caller.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入学教育
 */
public class EntranceEducationActivity extends BaseActivity {

	CustomWebView mCustomWebView;
	/**
	 * Caches the item from the get reply. It is null until that reply arrives, and updateData does
	 * nothing while it is null.
	 */
	JSONObject resultData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_entrance_education);
		if (getIntent() != null) {
			setTitleText(getIntent().getStringExtra("title"));
			String id = getIntent().getStringExtra("id");
			String code = getIntent().getStringExtra("code");
			// The loading dialog shown here is dismissed in taskFinished, whether the reply
			// succeeds or fails.
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ApiGetEnrol,
					DataLoader.getInstance().getEnrolGetEnrolParams(id, code),
					this);
		}
		initViews();
	}

	private void initViews() {
		mCustomWebView = (CustomWebView) findViewById(R.id.webView);

		// Both bottom areas stay hidden until updateData decides which one to show.
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		findViewById(R.id.ll_finished).setVisibility(View.GONE);
		findViewById(R.id.tv_start_learn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onStartLearnClick();
			}
		});
		findViewById(R.id.tv_already_learn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAlreadyLearnClick();
			}
		});
	}

	private void updateData() {
		if (resultData == null) {
			return;
		}
		// A value of 1 shows the finished area; any other or missing value shows the action
		// buttons.
		if (resultData.optInt("completeStatus") == 1) { //完成
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			findViewById(R.id.ll_finished).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_finished).setVisibility(View.GONE);
		}
		mCustomWebView.loadUrlHtml(this, resultData.optString("explain"));
	}
	
	private void onStartLearnClick() {
		if (Utils.checkApkExist(this,
				"com.yiban.app")) {
			Utils.forwardOtherApp(this, "com.yiban.app");
		} else {
			showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
		}
	}

	private void onAlreadyLearnClick() {
		showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_confirm));
	}

	/**
	 * One dialog serves both prompts. The yes action is chosen by comparing the title text with
	 * the confirm string: a match saves, anything else opens the browser.
	 */
	private void showConfirmDialog(final String title) {
		final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(this, R.style.common_dialog);
		View contentview = View.inflate(this, R.layout.dialog_comfirm_donation, null);
		((TextView) contentview.findViewById(R.id.tv_tips_content)).setText(title);
		contentview.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmdialog.dismiss();
				if (title.equalsIgnoreCase(getString(R.string.entroll_entrance_education_dialog_confirm))) {
					startSaveDataTask(1);
				} else {
					Utils.startBrowser(EntranceEducationActivity.this, "http://www.yiban.cn/mobile/index.html");
				}
			}
		});
		contentview.findViewById(R.id.tv_no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmdialog.dismiss();
					}
				});
		confirmdialog.setCanceledOnTouchOutside(false);
		confirmdialog.setView(contentview);
		confirmdialog.show();
	}
	
	/**
	 * Sends {"recieveStatus": value} together with the intent's id and code. Only the put can
	 * throw here, and then no request is sent.
	 */
	private void startSaveDataTask(int recieveStatus) {
		try {
			JSONObject json = new JSONObject();
			json.put("recieveStatus", recieveStatus);
			showDialogCustom(1001);
			DataLoader
					.getInstance()
					.startTaskForResult(
							TaskType.TaskOrMethod_ApiSaveData,
							DataLoader
									.getInstance()
									.getSaveEnrolParams(
											getIntent().getStringExtra("id"),
											getIntent()
													.getStringExtra("code"), json),
							this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object resultData,
			boolean isSuccess) {
		super.taskFinished(taskType, resultData, isSuccess);
		removeDialogCustom();
		// A null reply is ignored silently, after the dialog has already been dismissed.
		if (resultData == null) {
			return;
		} else if (resultData instanceof Error) {
			Toast.makeText(this, ((Error) resultData).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}else if (resultData instanceof Exception) {
			Toast.makeText(this, ((Exception) resultData).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		} else if (resultData instanceof String) {
			Toast.makeText(this, ((String) resultData), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_ApiGetEnrol:
			if (resultData instanceof JSONObject) {
				JSONObject data = (JSONObject) resultData;
				if (data.has("item")) {
					this.resultData = data.optJSONObject("item");
					updateData();
				}
			}
			break;
		case TaskOrMethod_ApiSaveData:
			try {
				// Marks the cached item complete locally instead of fetching it again, so
				// updateData switches to the finished area.
				this.resultData.put("completeStatus", 1);
				updateData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// EnrolStepActivity opens this screen with startActivityForResult, so it receives this
			// result.
			setResult(RESULT_OK);
			Toast.makeText(this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mCustomWebView != null) {
			mCustomWebView.onCusResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCustomWebView != null) {
			mCustomWebView.onCusPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCustomWebView != null) {
			// The web view is hidden and removed from mMainLayout before it is destroyed.
			mCustomWebView.setVisibility(View.GONE);
			if (mMainLayout != null) {
				mMainLayout.removeView(mCustomWebView);
			}
			mCustomWebView.removeAllViews();
			mCustomWebView.destroy();
		}
	}
}
