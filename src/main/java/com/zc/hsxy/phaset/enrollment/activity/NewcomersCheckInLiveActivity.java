/*
 * Shows a newcomer's enrollment steps, all inside one list header view. A pull-to-refresh asks the
 * data loader for page 1 of the enroll list, and taskFinished stores the response's "items" and
 * "nextTache". initView then fills the header with the user's details, a next-step button, a
 * barcode image and two groups of step rows, split by "isReport". Tapping a row goes through
 * handleClickListener, which picks a screen by step code and starts it for result. A RESULT_OK
 * return refreshes again, so the rows are rebuilt. While the rows are built, dormMess is filled
 * and later handed to the dormitory check-in screen.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.priledor.PullToRefreshListView;
import com.model.Configs;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新生现场录取信息
 */

public class NewcomersCheckInLiveActivity extends BaseActivity {

	/**
	 * Step array from the latest enroll-list response; if a response has no "items" key, the
	 * previous array is kept and rebuilt.
	 */
	private JSONArray mJsonArrLive;
	private PullToRefreshListView pullToRefreshListView;
	private View headView;
	private NewcomersInformation information;
	/**
	 * Counts rows built with isReport 1; initView sets it back to 0 on every rebuild.
	 */
	private int count = 0;
	/**
	 * Holds the id and then the code of the first dorm-related step met while building rows. It is
	 * filled only while empty, so later matches, and later refreshes, keep that first pair.
	 */
	private ArrayList<String> dormMess = new ArrayList<>();
	/**
	 * The "nextTache" object from the response; it decides the text and style of the left button
	 * in initView.
	 */
	private JSONObject nextObj; // 下一步任务
	private JSONObject mUserInfoObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrol_list_before);
		initListView();
		setTitleText(R.string.enrol_enroll_step_handle);
	}

	/**
	 * All content lives in the header, so the adapter reports zero rows. The refresh listener
	 * reloads data, and the first refresh is started at the end.
	 */
	private void initListView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);
		pullToRefreshListView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Hides the header and empties both step containers before reloading,
						// because initView only appends rows; without this every refresh would
						// duplicate the steps.
						headView.findViewById(R.id.all_view).setVisibility(
								View.GONE);
						((LinearLayout) headView
								.findViewById(R.id.layout_live_step))
								.removeAllViews();
						((LinearLayout) headView
								.findViewById(R.id.layout_other_step))
								.removeAllViews();
						// taskFinished receives the result, because this activity is passed as the
						// callback.
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_ApiEnrollist,
								DataLoader.getInstance()
										.getNewcomersEnrollist(1),
								NewcomersCheckInLiveActivity.this);
					}
				});
		// Inflated with no parent and kept hidden until a response has been applied.
		headView = LayoutInflater.from(this).inflate(
				R.layout.activity_newcomers_check_in_live, null);
		headView.findViewById(R.id.all_view).setVisibility(View.GONE);
		pullToRefreshListView.addHeaderView(headView);
		// Comes after headView is assigned, since the refresh listener reads headView.
		pullToRefreshListView.startRefresh();
	}

	/**
	 * 初始化信息
	 */

	private void initView(JSONObject JsonObj) {
		// 提示信息

		if (JsonObj.has("info")) {
			((TextView) headView.findViewById(R.id.tv_checkin_live_hint))
					.setText(JsonObj.optString("info"));
		}
		// 基本信息
		information = (NewcomersInformation) headView
				.findViewById(R.id.information);
		// If no user info is cached, the whole details block is skipped, but the step rows are
		// still built below.
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		if (mUserInfoObj != null) {
			information.setFirstText(mUserInfoObj.optString("xm"));
			information.setSecondText(String.format(
					getString(R.string.enrol_inform_book_number),
					mUserInfoObj.optString("lqh")));
			information.setThirdText(String.format(
					getString(R.string.enrol_inform_specialty),
					mUserInfoObj.optString("zymc")));

			if (mUserInfoObj.has("gktx")) {
				information.setPicture(mUserInfoObj.optString("gktx"));
			}
			// The school code chooses which setting key gives the report time: "3" reads
			// z_report_time, and "2" or any other value reads report_time.
			String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
			String key;
			if (xxdm.equalsIgnoreCase("2")) {
				key = "report_time";
			} else if (xxdm.equalsIgnoreCase("3")) {
				key = "z_report_time";
			} else {
				key = "report_time";
			}
			information.setFourthText(String.format(
					getString(R.string.enrol_inform_time), DataLoader
							.getInstance().getSettingConfigKey(key)));
			information.setFifthTextVisibility(View.GONE);

			// 下一步信息
			information.setLeftButtonVisibility(View.VISIBLE);
			// With finish true the button reads as finished, with a teal outline. Otherwise the
			// next step's name is formatted into the label. With no nextTache the button is shown
			// with its previous or layout text.
			if (nextObj != null && nextObj.optBoolean("finish", false)) {
				information.setLeftButtonText(getString(R.string.enrol_enroll_finish));
				information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
				information
						.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
			} else if (nextObj != null) {
				information.setLeftButtonText(String.format(
						getString(R.string.enrol_enroll_next),
						nextObj.optString("name")));
			}

			// 二维码
			ImageLoader
					.getInstance()
					.displayImage(
							mUserInfoObj.optString("barcodeByLqh"),
							(ImageView) headView.findViewById(R.id.image_code),
							ImageLoaderConfigs.displayImageOptions);
		}

		// Reset here because initView runs again on each successful response.
		count = 0;
		// 步骤列表
		for (int i = 0; mJsonArrLive != null && i < mJsonArrLive.length(); i++) {
			final JSONObject jsonObject = mJsonArrLive.optJSONObject(i);
			// A non-object entry ends the whole build at that point, so any steps after it get no
			// row.
			if (jsonObject == null) {
				return;
			}

			// isReport 0 adds a 40dp row with a code-based icon to layout_other_step. isReport 1
			// adds a 45dp row with a check mark to layout_live_step. Any other value adds no row.
			switch (jsonObject.optInt("isReport")) {
			case 0:
				View beforeView = LayoutInflater.from(this).inflate(
						R.layout.activity_newcomers_check_in_before_item, null);

				// jsonObject is final and captured per iteration, so each row opens its own step.
				beforeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleClickListener(jsonObject);
					}
				});

				// 名字
				if (jsonObject.has("name")) {
					((TextView) beforeView.findViewById(R.id.tv_title))
							.setText(jsonObject.optString("name"));
				}
				// icon
				switch (DefineHandler.getNewcomersType(jsonObject
						.optString("code"))) {
				case Type_HS_001:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_xinxi);
					break;
				case Type_DGCS_001:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_huji);
					break;
				case Type_DGCS_002:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_dangan);
					break;
				case Type_GD_004:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_sushe);
					// Only fills dormMess if nothing has been recorded yet in this or an earlier
					// build.
					if (dormMess.size() <= 0) {
						dormMess.add(jsonObject.optString("id"));
						dormMess.add(jsonObject.optString("code"));
					}

					break;
				case Type_DGCS_004:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_ruxue);
					break;
				case Type_ZDY_001:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_jiaowuchu);
					break;
				case Type_DGCS_005:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_shoujika);
					break;
				case Type_ZDY_014:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_sushe);
					break;
				case Type_ZDY_008:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_jiaofei);
					break;
				case Type_ZDY_016:
					beforeView.findViewById(R.id.image_icon)
							.setBackgroundResource(R.drawable.icon_wupin);
					break;
				}

				// 完成状态
				switch (jsonObject.optInt("completeStatus")) {
				// A completeStatus other than 0 or 1 leaves the status text and colour as the
				// layout defines them.
				case 0:
					((TextView) beforeView.findViewById(R.id.item_stutas))
							.setText(R.string.enrol_complete_status_no_finish);
					((TextView) beforeView.findViewById(R.id.item_stutas))
							.setTextColor(Color.parseColor("#de504f"));
					break;
				case 1:
					((TextView) beforeView.findViewById(R.id.item_stutas))
							.setText(R.string.enrol_complete_status_finish);
					((TextView) beforeView.findViewById(R.id.item_stutas))
							.setTextColor(Color.parseColor("#2cc0bb"));
					break;
				}
				beforeView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Utils
								.dipToPixels(this, 40)));
				((LinearLayout) headView.findViewById(R.id.layout_other_step))
						.addView(beforeView);
				break;
			case 1:
				count++;
				View liveView = LayoutInflater.from(this).inflate(
						R.layout.activity_newcomers_check_in_live_item, null);
				liveView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleClickListener(jsonObject);
					}
				});
				// 名字
				if (jsonObject.has("name")) {
					((TextView) liveView.findViewById(R.id.tv_title))
							.setText(jsonObject.optString("name"));
				}
				// 完成状态
				switch (jsonObject.optInt("completeStatus")) {
				case 0:
					((TextView) liveView.findViewById(R.id.tv_status))
							.setText(R.string.enrol_complete_status_no_finish);
					liveView.findViewById(R.id.View_gou).setBackgroundResource(
							R.drawable.icon_gouxuan);
					((TextView) liveView.findViewById(R.id.tv_status))
							.setTextColor(Color.parseColor("#de504f"));
					break;
				case 1:
					((TextView) liveView.findViewById(R.id.tv_status))
							.setText(R.string.enrol_complete_status_finish);
					liveView.findViewById(R.id.View_gou).setBackgroundResource(
							R.drawable.icon_gouxuan_p);
					((TextView) liveView.findViewById(R.id.tv_status))
							.setTextColor(Color.parseColor("#2cc0bb"));
					break;
				}
				// icon
				if(("GD_004".equalsIgnoreCase(jsonObject.optString("code")) || "GD_002".equalsIgnoreCase(jsonObject.optString("code")) ) && dormMess.size() <= 0){
					dormMess.add(jsonObject.optString("id"));
					dormMess.add(jsonObject.optString("code"));
				}
				// Only ZDY_016 gets its own icon among live rows; the others keep the layout's
				// icon.
				switch (DefineHandler.getNewcomersType(jsonObject
						.optString("code"))) {
				case Type_ZDY_016:
					liveView.findViewById(R.id.image_icon).setBackgroundResource(
							R.drawable.icon_ruxue);
					break;
				}
				liveView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Utils
								.dipToPixels(this, 45)));
				((LinearLayout) headView.findViewById(R.id.layout_live_step))
						.addView(liveView);

				break;
			}

		}
	}

	/**
	 * 其他步骤监听
	 */
	private void handleClickListener(JSONObject itemObj) {
		// Stays null for PhoneCardActivation and PurchaseGoods, which start themselves through
		// static helpers, and for codes with no case; nothing is started for result in those
		// cases.
		Intent i = null;
		switch (DefineHandler.getNewcomersType(itemObj.optString("code"))) {
		case Type_HS_001:
			i = new Intent(this, NewcomersInformationReportActivity.class);
			i.putExtra("id", itemObj.optString("id"));
			i.putExtra("code", itemObj.optString("code"));
			i.putExtra("completeStatus", itemObj.optInt("completeStatus"));
			break;
		case Type_DGCS_001:
			i = new Intent(this, AccountHandleActivity.class);
			i.putExtra("title", itemObj.optString("name"));
			i.putExtra("id", itemObj.optString("id"));
			i.putExtra("code", itemObj.optString("code"));
			break;
		case Type_DGCS_002:
			i = new Intent(this, FileManagementActivity.class);
			i.putExtra("title", itemObj.optString("name"));
			i.putExtra("id", itemObj.optString("id"));
			i.putExtra("code", itemObj.optString("code"));
			break;
		case Type_GD_004:
			i = new Intent(this, NewcomersDormitorySelectActivity.class);
			i.putExtra("id", itemObj.optString("id"));
			i.putExtra("code", itemObj.optString("code"));
			i.putExtra("completeStatus", itemObj.optInt("completeStatus"));
			break;
		case Type_DGCS_004:
			i = new Intent(this, EntranceEducationActivity.class);
			i.putExtra("title", itemObj.optString("name"));
			i.putExtra("id", itemObj.optString("id"));
			i.putExtra("code", itemObj.optString("code"));
			break;
		case Type_ZDY_001:
			i = new Intent(this, NewcomersInformBookActivity.class);
			i.putExtra("id", itemObj.optString("id"));
			i.putExtra("code", itemObj.optString("code"));
			i.putExtra("completeStatus", itemObj.optInt("completeStatus"));
			i.putExtra("title", getString(R.string.enrol_title1));
			break;
		case Type_DGCS_005:
			PhoneCardActivationActivity.startPhoneCardActivationActivity(this,itemObj.optString("name"),
					itemObj.optString("code"));
			break;
		case Type_ZDY_014:
			i = new Intent(this, NewcomersDormitoryCheckInActivity.class);
			i.putExtra("title", getString(R.string.enrol_title4));
			i.putExtra("id", itemObj.optString("id"));
			i.putExtra("code", itemObj.optString("code"));
			// Lets the dormitory check-in screen jump to dorm selection with the first recorded
			// dorm step.
			i.putStringArrayListExtra("dormMess", dormMess);
			i.putExtra("completeStatus", itemObj.optInt("completeStatus"));
			break;
		case Type_ZDY_008:
			// The payment step depends on the integer xxdm: 2 opens the finance pay screen, 3
			// opens the inform book screen, and any other value leaves i null, so the tap does
			// nothing.
			if (mUserInfoObj.optInt("xxdm") == 2) {
				i = new Intent(this, NewcomersFinancePayActivity.class);
				i.putExtra("id", itemObj.optString("id"));
				i.putExtra("code", itemObj.optString("code"));
				i.putExtra("title", itemObj.optString("name"));
			}
			if (mUserInfoObj.optInt("xxdm") == 3) {
				i = new Intent(this, NewcomersInformBookActivity.class);
				i.putExtra("id", itemObj.optString("id"));
				i.putExtra("code", itemObj.optString("code"));
				i.putExtra("title", getString(R.string.enrol_title1));
			}
			break;
		case Type_ZDY_016:
			PurchaseGoodsActivity.startPurchaseGoodsActivity(this,itemObj.optString("name"),itemObj.optString("code"));
			break;
		}

		if (i != null) {
			// Every screen started here gets xxdm; the dormitory check-in screen uses it to pick
			// its hint texts.
			i.putExtra("xxdm", mUserInfoObj.optInt("xxdm"));
			startActivityForResult(i, Configs.Newcomers_Request);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload; any other result leaves the current rows in place.
		if (resultCode == RESULT_OK) {
			pullToRefreshListView.startRefresh();
		}
	}

	/**
	 * 数据返回回调再初始化数据
	 */
	@Override
	public void taskFinished(TaskType taskType, Object object, boolean isMessage) {
		super.taskFinished(taskType, object, isMessage);
		// The dialog is removed before every early return, and each path below also stops the
		// refresh spinner.
		removeDialogCustom();
		// No result: stop the spinner and keep whatever is already shown.
		if (object == null) {
			pullToRefreshListView.complete();
			return;
		}
		if (object instanceof Error) {
			Toast.makeText(this, ((Error) object).getMessage(),
					Toast.LENGTH_SHORT).show();
			pullToRefreshListView.complete();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_ApiEnrollist: // 查询录取信息
			// Missing "items" or "nextTache" keys leave the previous values, so a partial response
			// is rebuilt from the old data.
			if (object instanceof JSONObject) {
				if (((JSONObject) object).has("items")) {
					mJsonArrLive = ((JSONObject) object)
							.optJSONArray("items");
				}
			}

			if (object instanceof JSONObject) {
				if (((JSONObject) object).has("nextTache")) {
					nextObj = ((JSONObject) object).optJSONObject("nextTache");
				}
			}
			// Casts without a check, so it relies on the enroll-list result being a JSONObject;
			// initView reads its "info" hint.
			initView((JSONObject) object);
			initData();
			// The header becomes visible only after the rows have been rebuilt.
			headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			pullToRefreshListView.complete();
			break;
		}
	}

	private void initData() {

	}

}
