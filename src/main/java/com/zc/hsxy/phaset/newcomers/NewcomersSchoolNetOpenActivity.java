/*
 * Shows the campus network opening step for the enrolment item given by the "id" intent extra. The
 * apply button changes with the item's state. Online payment runs two chained tasks, one to get
 * the pay URL and one for GetWay, and then opens a web view. Another state opens a real-name
 * authentication screen instead. When either opened screen returns RESULT_OK, the item is fetched
 * again and RESULT_OK is passed on to the caller.
 */
package com.zc.hsxy.phaset.newcomers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import org.json.JSONObject;

@Deprecated
public class NewcomersSchoolNetOpenActivity extends BaseActivity {
	/**
	 * Both launched screens use this request code, so onActivityResult reloads after either one.
	 */
	private final int REQUEST_CODE = 0x1001;
	/**
	 * itemJsonObj and JsonObj are set together. JsonObj keeps the full reply because
	 * onlinePayNetwork sits at its top level, not inside "item".
	 */
	private JSONObject itemJsonObj;
	// 接口返回的完整数据
	private JSONObject JsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_newcomers_finance_pay);

        findViewById(R.id.all_view).setVisibility(View.GONE);
        setTitleText(R.string.enrol_school_net_open_title);
        // The button is visible by default. init hides it in some states once data arrives.
        findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
        showDialogCustom(1001);

		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_EnrolGetEnrol,
				DataLoader.getInstance().getEnrolGetEnrolParams(
						getIntent().getStringExtra("id")), this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
        removeDialogCustom();
		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(NewcomersSchoolNetOpenActivity.this,
					((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case TaskOrMethod_EnrolGetEnrol:
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				if (json.has("item")) {
					itemJsonObj = json.optJSONObject("item");
					JsonObj = json;
				}
			}
			init();
			findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			break;
		// The pay URL reply's "items" object supplies the sign, pay_type and request_xml values
		// for the GetWay request. The new dialog is closed when the GetWay reply reaches
		// taskFinished.
		case TaskOrMethod_CommonGetPayUrl:
			if (result instanceof JSONObject) {
				JSONObject obj = (JSONObject) result;
				if (obj.has("items")) {
					obj = obj.optJSONObject("items");
					showDialogCustom(1001);
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_GetWay,
							DataLoader.getInstance()
									.getWay(obj.optString("sign"),
											obj.optString("pay_type"),
											obj.optString("request_xml")), this);
				}
			}
			break;
		// The GetWay reply is passed to the web view as a string. It is opened for a result so
		// that a successful return reloads the status.
		case TaskOrMethod_GetWay:
			Intent intent = new Intent(NewcomersSchoolNetOpenActivity.this,
					WebViewActivity.class);
			intent.putExtra("result", result.toString());
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		if (itemJsonObj == null)
			return;
		// optInt defaults to 0, so a missing status is treated as payment not done.
		int type = itemJsonObj.optInt("completeStatus");
		switch (type) {
		// If onlinePayNetwork is "0" the button is hidden. Any other value, including a missing
		// key, shows it.
		case 0:
			((TextView) findViewById(R.id.tv_first_line))
					.setText(R.string.enrol_school_net_register_no_finish_text1);
			((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_hint_info11);
			// 由参数控制
			if (JsonObj.optString("onlinePayNetwork").equals("0"))// 不可缴费
				findViewById(R.id.btn_apply).setVisibility(View.GONE);
			else
				findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_apply))
                    .setText(R.string.enrol_school_net_register_btn_pay_online);
			findViewById(R.id.btn_apply).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// No progress dialog is shown for this request. The dialog appears
							// only once the pay URL reply starts the GetWay task.
							DataLoader.getInstance().startTaskForResult(
									TaskType.TaskOrMethod_CommonGetPayUrl,
									DataLoader.getInstance().getPayUrl("0"),
									NewcomersSchoolNetOpenActivity.this);
						}

					});
			break;
		// A true isOpen hides the button. Otherwise finishStatus decides whether the button starts
		// authentication or shows a disabled finished label.
		case 1:
			((TextView) findViewById(R.id.tv_first_line))
					.setText(R.string.enrol_school_net_register_no_finish_text3);
			((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_hint_info13);
			if (itemJsonObj.optBoolean("isOpen", false))
				findViewById(R.id.btn_apply).setVisibility(View.GONE);
			else
				findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
			if (itemJsonObj.optInt("finishStatus") == 0) {
                ((Button) findViewById(R.id.btn_apply))
                        .setText(R.string.enrol_school_net_register_btn_no_finish);
				findViewById(R.id.btn_apply).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										NewcomersSchoolNetOpenActivity.this,
										NewcomersSchoolNetRealNameAuthenticationActivity.class);
								startActivityForResult(intent, REQUEST_CODE);
							}
						});
			} else {
				// The button stays visible but cannot be clicked and uses the unable drawable, so
				// it reads as a finished label.
				findViewById(R.id.btn_apply).setClickable(false);
				findViewById(R.id.btn_apply).setBackgroundResource(
						R.drawable.shape_newcomers_button_unable);
                ((Button) findViewById(R.id.btn_apply))
                        .setText(R.string.enrol_school_net_register_btn_finish);
			}
			break;
		case 2:
			((TextView) findViewById(R.id.tv_first_line))
					.setText(R.string.enrol_school_net_register_no_finish_text2);
			((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_hint_info12);
			// This state offers no action.
			findViewById(R.id.btn_apply).setVisibility(View.GONE);
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The content is hidden again while reloading, and the button is made visible because the
        // earlier render may have hidden it. init then sets its state from the fresh data.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            findViewById(R.id.all_view).setVisibility(View.GONE);
            findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
            setResult(RESULT_OK);
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_EnrolGetEnrol,
                    DataLoader.getInstance().getEnrolGetEnrolParams(
                            getIntent().getStringExtra("id")), this);
        }
    }
}
