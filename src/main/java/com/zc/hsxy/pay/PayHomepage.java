/*
 * Shows the payment home screen. Each time it resumes, it requests TaskOrMethod_PayHomePage, keeps
 * the response's "item" object and fills a banner image and two badge counts from it. The pay tile
 * opens WaitPayCenterNewList, and the refund tile opens the same list with "isRefund" set to true.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONObject;

public class PayHomepage extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_headquarters);
		setTitleText(R.string.pay_homepage_title);
		findViewById(R.id.framelayout_my_pay).setOnClickListener(this);
		findViewById(R.id.framelayout_my_refund).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the counts after the user returns from the list
		// screens.
		initData();
	}

	private void initView() {
		findViewById(R.id.framelayout_my_pay).setOnClickListener(this);
		findViewById(R.id.framelayout_my_refund).setOnClickListener(this);
		// Before the first successful response mJSONObj is null, so only the listeners are set.
		if (mJSONObj == null) {
			return;
		}
		if (mJSONObj.has("image")) {
			ImageLoader.getInstance().displayImage(mJSONObj.optString("image"), (ImageView) findViewById(R.id.image_pay_home),
					ImageLoaderConfigs.displayImageOptionsBg);
		}
		// The badge is hidden when the key is missing or optInt gives 0, which also covers a value
		// that is not a number.
		if (mJSONObj.has("pay_count") && mJSONObj.optInt("pay_count") != 0) {
			((TextView) findViewById(R.id.tv_pay_count)).setText(mJSONObj.optString("pay_count"));
			findViewById(R.id.tv_pay_count).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_pay_count).setVisibility(View.GONE);
		}
		if (mJSONObj.has("refund_count") && mJSONObj.optInt("refund_count") != 0) {
			((TextView) findViewById(R.id.tv_refund_count)).setText(mJSONObj.optString("refund_count"));
			findViewById(R.id.tv_refund_count).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_refund_count).setVisibility(View.GONE);
		}
	}

	/**
	 * Replaced only when a response contains "item"; otherwise the previous data stays in place.
	 */
	private JSONObject mJSONObj;

	private void initData() {
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayHomePage, null, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// The dialog is removed before the null and error checks, so it goes away on every
		// outcome.
		removeDialogCustom();
		if(result==null) return;
		if(result instanceof Error){
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_PayHomePage:
			if (result instanceof JSONObject) {
				final JSONObject jsonObject = (JSONObject) result;
				// A response without "item" leaves the current view unchanged.
				if (jsonObject.has("item")) {
					mJSONObj = jsonObject.optJSONObject("item");
					initView();
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.framelayout_my_pay:
			startActivity(new Intent(this, WaitPayCenterNewList.class));
			break;
		case R.id.framelayout_my_refund:
			startActivity(new Intent(this, WaitPayCenterNewList.class).putExtra("isRefund", true));
			break;
		default:
			break;
		}
	}
}
