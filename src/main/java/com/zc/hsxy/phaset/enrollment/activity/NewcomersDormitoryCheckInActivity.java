/*
 * Shows one dormitory check-in step. onCreate requests the step's details by id and/or code from
 * the intent, and shows the user's barcode straight away from cached user info. When taskFinished
 * stores the response's "item", init sets the hint text from completeStatus, finishStatus and the
 * xxdm extra, and loads the step's "explain" HTML. The jump button opens dormitory selection using
 * dormMess, or fallback extras, and then closes this screen.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewcomersDormitoryCheckInActivity extends BaseActivity {
	private Context mContext;
	private LinearLayout mLlBarcodeTitle;
	private LinearLayout mLlBarcode;
	private ImageView mIvBarcode;
	private CustomWebView mCustomWebView;
	/**
	 * The "item" object of the latest response; init does nothing while it is null.
	 */
	private JSONObject itemJsonObj; // 当前信息对象
	private JSONObject mUserInfoObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_enrollment_dormitory_check_in);
		initView();
		findViewById(R.id.all_view).setVisibility(View.GONE);
		setTitleText(getIntent().getStringExtra("title"));

		// taskFinished removes this dialog on every path.
		showDialogCustom(1001);

		// Both id and code use the combined params, code alone uses the code-only params, and
		// otherwise the id-only params are used even if id is null.
		if (getIntent().getStringExtra("code") != null
				&& getIntent().getStringExtra("id") != null) {
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ApiGetEnrol,
					DataLoader.getInstance().getEnrolGetEnrolParams(
							getIntent().getStringExtra("id"),
							getIntent().getStringExtra("code")), this);
		} else if (getIntent().getStringExtra("code") != null) {
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ApiGetEnrol,
					DataLoader.getInstance().getEnrolGetEnrolParamsCode(
							getIntent().getStringExtra("code")), this);
		} else {
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ApiGetEnrol,
					DataLoader.getInstance().getEnrolGetEnrolParams(
							getIntent().getStringExtra("id")), this);
		}

		// Filled from cached user info before the request returns, so the barcode section shows
		// even if the request fails.
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		ImageLoader.getInstance().displayImage(
				mUserInfoObj.optString("barcodeByLqh"), mIvBarcode,
				ImageLoaderConfigs.displayImageOptions);
		mLlBarcode.setVisibility(View.VISIBLE);
		mLlBarcodeTitle.setVisibility(View.VISIBLE);
	}

	private void initView() {
		mLlBarcodeTitle = (LinearLayout) findViewById(R.id.ll_barcode_title);
		mLlBarcode = (LinearLayout) findViewById(R.id.ll_barcode);
		mIvBarcode = (ImageView) findViewById(R.id.image_code);
		mCustomWebView = (CustomWebView) findViewById(R.id.webView);
	}

	private void init() {
		if (itemJsonObj == null) {
			return;
		}
		setTitleText(itemJsonObj.optString("name"));
		// Within either status, an xxdm extra of 3 replaces the usual text. A missing extra reads
		// as -1 and takes the usual path.
		switch (itemJsonObj.optInt("completeStatus")) { // 完成状态 0 没完成 1 完成
		case 0:
			// 学校代码为 3 时使用单独的提示
			if (getIntent().getIntExtra("xxdm", -1) == 3) {
				((TextView) findViewById(R.id.tv_info))
						.setText(R.string.enrol_dormitory_check_in_info13);
			} else {
				// finishStatus 0 also shows the jump button. For 2, floor, room and ch are joined,
				// e.g. floor 3, room 201, ch 2 gives "3-201-2床，" after the info8 text.
				switch (itemJsonObj.optInt("finishStatus")) {
				case 0:
					((TextView) findViewById(R.id.tv_info))
							.setText(R.string.enrol_dormitory_check_in_info3);
					findViewById(R.id.btn_dorm_checkin_jump).setVisibility(
							View.VISIBLE);
					break;
				case 1:
					((TextView) findViewById(R.id.tv_info))
							.setText(R.string.enrol_dormitory_check_in_info5);

					break;
				case 2:
					((TextView) findViewById(R.id.tv_info))
							.setText(getString(R.string.enrol_dormitory_check_in_info8)+itemJsonObj.optString("floor") + "-"
									+ itemJsonObj.optString("room") + "-"
									+ itemJsonObj.optString("ch") + "床，");
					findViewById(R.id.tv_info1).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_info1))
							.setText(R.string.enrol_dormitory_check_in_info6);
					break;
				}
			}
			findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
			break;
		case 1:
			// 学校代码为 3 时使用单独的提示
			if (getIntent().getIntExtra("xxdm", -1) == 3) {
				((TextView) findViewById(R.id.tv_info))
						.setText(R.string.enrol_dormitory_check_in_info12);
			} else {
				((TextView) findViewById(R.id.tv_info))
						.setText(R.string.enrol_dormitory_check_in_info4);
			}
			findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
			break;
		}

		mCustomWebView.loadUrlHtml(mContext, itemJsonObj.optString("explain"));

		findViewById(R.id.btn_dorm_checkin_jump).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ArrayList<String> dormMess = getIntent()
								.getStringArrayListExtra("dormMess");
						Intent i = new Intent(NewcomersDormitoryCheckInActivity.this,NewcomersDormitorySelectActivity.class);
								
						// dormMess's index 0 is the id and index 1 is the code, the order in which
						// the step list adds them. Without it, the ssxzcodeId and ssxzcode extras
						// are sent.
						if ( dormMess == null
								|| dormMess.size() == 0) {
							i.putExtra("id",getIntent().getStringExtra("ssxzcodeId"));
							i.putExtra("code",getIntent().getStringExtra("ssxzcode"));
						} else {
	
							i.putExtra("id", dormMess.get(0));
							i.putExtra("code", dormMess.get(1));
						}

						startActivity(i);
						// Closes this screen, so going back from dorm selection skips it.
						finish();
					}
				});

	}

	@Override
	public void taskFinished(TaskType taskType, Object object, boolean isMessage) {
		super.taskFinished(taskType, object, isMessage);
		removeDialogCustom();
		// A null result removes only the dialog; all_view stays hidden.
		if (object == null) {
			return;
		}
		if (object instanceof Error) {
			Toast.makeText(this, ((Error) object).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_ApiGetEnrol: // 信息
			if (object instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) object;
				if (jsonObject.has("item")) {
					itemJsonObj = jsonObject.optJSONObject("item");
				}
			}

			// Runs even when "item" was missing; init then returns early, but the view is still
			// made visible.
			init();
			findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			break;

		}

	}

}
