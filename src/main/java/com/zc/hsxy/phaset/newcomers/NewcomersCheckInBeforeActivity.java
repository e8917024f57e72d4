/*
 * Shows a new student's pre-arrival checklist: a profile card plus two lists of enrolment steps,
 * reloaded by pull-to-refresh. The list's adapter is empty, so everything visible sits in the
 * header view. A refresh hides the header, clears both step containers and requests the step list
 * through DataLoader. taskFinished stores the items array and the next-step object, then initView
 * fills the card and rebuilds the rows before the header is shown. Tapping a row opens a screen
 * chosen by the step's code, and coming back with RESULT_OK starts another refresh.
 */
package com.zc.hsxy.phaset.newcomers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.priledor.PullToRefreshListView;
import com.model.Configs;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.activity.AccountHandleActivity;
import com.zc.hsxy.phaset.enrollment.activity.EntranceEducationActivity;
import com.zc.hsxy.phaset.enrollment.activity.FileManagementActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewcomersCheckInBeforeActivity extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Read again from DataLoader on each rebuild; it fills the card and decides which payment-step
	 * screen opens.
	 */
	private JSONObject mUserInfoObj;
	/**
	 * Replaced only when a response has an "items" key, so a response without it rebuilds the
	 * previous list.
	 */
	private JSONArray mJsonArrLive;
	private NewcomersInformation information;
	private View headView;
	/**
	 * The "nextTache" object, read for its "finish" flag and "name" to label the card's left
	 * button.
	 */
	private JSONObject nextObj;

	/**
	 * True until one row has been given the arrow during the current rebuild.
	 */
	private boolean isfirst_handle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrol_list_before);

		initListView();
		setTitleText(R.string.enrol_enroll_step_handle);
	}

	private void initListView() {
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv);
		// getCount returns 0, so the list has no rows and works only as a pull-to-refresh
		// container for the header.
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 0;
			}
		};

		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The header is hidden and emptied here, so stale steps do not show while the
				// request is running.
				headView.findViewById(R.id.all_view).setVisibility(View.GONE);
				((LinearLayout)headView.findViewById(R.id.layout_live_step)).removeAllViews();
				((LinearLayout)headView.findViewById(R.id.layout_other_step)).removeAllViews();
				// Page 1 is requested; the result comes back through taskFinished with this
				// activity as the receiver.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_NewcomersEnrollist,
						DataLoader.getInstance().getNewcomersEnrollist(1),NewcomersCheckInBeforeActivity.this);
			}
		});

		// headView must be set before startRefresh below, because onRefresh uses it.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before, null);
		headView.findViewById(R.id.all_view).setVisibility(View.GONE);
		pullToRefreshListView.addHeaderView(headView);
		// Starts the first load as soon as the screen is built.
		pullToRefreshListView.startRefresh();
	}

	/**
	 * Runs only after a successful load, because it reads the fresh mJsonArrLive and nextObj.
	 */
	private void initView() {
		information = (NewcomersInformation)headView.findViewById(R.id.information);
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();

		if (mUserInfoObj != null) {
			information.setFirstText(mUserInfoObj.optString("xm"));
			information.setSecondText(String.format(getString(R.string.enrol_inform_book_number), mUserInfoObj.optString("lqh")));
			information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));

			if (mUserInfoObj.has("gktx")) {
				information.setPicture(mUserInfoObj.optString("gktx"));
			}

			// Picks the report-time setting from the school code: "3" selects z_report_time, while
			// "2" or any other value selects report_time.
			String reportTimeKey;
			String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
			if (xxdm.equalsIgnoreCase("2")) {
				reportTimeKey = "report_time";
			} else if (xxdm.equalsIgnoreCase("3")) {
				reportTimeKey = "z_report_time";
			} else {
				reportTimeKey = "report_time";
			}

			information.setFourthText(String.format(getString(R.string.enrol_inform_time),
			DataLoader.getInstance().getSettingConfigKey(reportTimeKey)));
			information.setFifthTextVisibility(View.GONE);
			information.setLeftButtonVisibility(View.VISIBLE);
			// A missing "finish" counts as false, so the button shows the next step's name in the
			// default style.
			if (nextObj.optBoolean("finish", false)) {
				information.setLeftButtonText(getString(R.string.enrol_enroll_finish));
				information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
				information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
			}else {
				information.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next),nextObj.optString("name")));
			}

		}

		((LinearLayout)headView.findViewById(R.id.layout_other_step)).removeAllViews();
		((LinearLayout)headView.findViewById(R.id.layout_live_step)).removeAllViews();
		// the arrow marks the first unfinished step of each loaded list
		isfirst_handle = true;
		// Rows are added in array order, so each container lists its steps in the order the server
		// sent them.
		for (int i = 0; i < mJsonArrLive.length(); i++){
			final JSONObject jsonObject = mJsonArrLive.optJSONObject(i);
			if (jsonObject == null){
				// A null entry ends the whole rebuild, so the entries after it get no rows.
				return;
			}
			View view = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before_item, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remains null for unmatched codes, and for a payment step whose user code is
					// neither 2 nor 3, so the tap then does nothing.
					Intent intent = null;
					switch (DefineHandler.getNewcomersType(jsonObject.optString("code"))) {
						case Type_ZDY_001:
							 intent = new Intent(NewcomersCheckInBeforeActivity.this, NewcomersInformBookActivity.class);
							intent.putExtra("type", 8);
							intent.putExtra("title", getString(R.string.enrol_title1));
							break;
						case Type_ZDY_014:
							 intent = new Intent(NewcomersCheckInBeforeActivity.this, NewcomersDormitoryCheckInActivity.class);
							intent.putExtra("title", getString(R.string.enrol_title4));
							intent.putExtra("id",jsonObject.optString("id"));
							break;
						case Type_ZDY_008:
							// Code 2 opens the finance payment screen with the step id, and code 3
							// opens the inform-book screen with type 8.
							if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2){
								intent = new Intent(NewcomersCheckInBeforeActivity.this, NewcomersFinancePayActivity.class);
								intent.putExtra("id",jsonObject.optString("id"));
							}
							if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 3){
								intent = new Intent(NewcomersCheckInBeforeActivity.this, NewcomersInformBookActivity.class);
								intent.putExtra("type", 8);
								intent.putExtra("title", getString(R.string.enrol_title1));
							}
							break;
						case Type_HS_001:
							 intent = new Intent(NewcomersCheckInBeforeActivity.this, NewcomersInformationReportActivity.class);
							 intent.putExtra("id",jsonObject.optString("id"));
							 break;
						case Type_DGCS_004:
							 intent = new Intent(NewcomersCheckInBeforeActivity.this,EntranceEducationActivity.class);
							 intent.putExtra("title",jsonObject.optString("name"));
							 intent.putExtra("id",jsonObject.optString("id"));
							 intent.putExtra("code",jsonObject.optString("code"));
							 break;
						case Type_DGCS_002:
							 intent = new Intent(NewcomersCheckInBeforeActivity.this,FileManagementActivity.class);
							 intent.putExtra("title",jsonObject.optString("name"));
							 intent.putExtra("id",jsonObject.optString("id"));
							 intent.putExtra("code",jsonObject.optString("code"));
							 break;
						case Type_DGCS_001:
							 intent = new Intent(NewcomersCheckInBeforeActivity.this, AccountHandleActivity.class);
							 intent.putExtra("title",jsonObject.optString("name"));
							 intent.putExtra("id",jsonObject.optString("id"));
							 intent.putExtra("code",jsonObject.optString("code"));
							 break;
						case Type_GD_004:
							 intent = new Intent(NewcomersCheckInBeforeActivity.this, NewcomersCollegeRegisterForDormitoryActivity.class);
							 intent.putExtra("id",jsonObject.optString("id"));
							 break;
						default:
							break;
					}
					// Every step screen is started with the same request code, and
					// onActivityResult refreshes the list when it returns RESULT_OK.
					if (intent != null) {
						startActivityForResult(intent, Configs.Newcomers_Request);
					}
				}
			});
			// The flag is reset once per pass and shared by both containers, so at most one arrow
			// appears, on the first incomplete entry of type 1 or 2 in array order.
			if (isfirst_handle == true && jsonObject.optInt("completeStatus") == 0
					&& (jsonObject.optInt("transactType") == 1 || jsonObject.optInt("transactType") == 2)){
				view.findViewById(R.id.left_jiantou).setVisibility(View.VISIBLE);
				isfirst_handle = false;
			} else {
				view.findViewById(R.id.left_jiantou).setVisibility(View.GONE);
			}

			// Both dormitory codes share the dormitory icon. Unmatched codes keep the item
			// layout's own background.
			switch (DefineHandler.getNewcomersType(jsonObject.optString("code"))) {
				case Type_ZDY_001:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaowuchu);
					break;
				case Type_ZDY_014:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
					break;
				case Type_ZDY_008:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei);
					break;
				case Type_HS_001:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_xinxi);
					break;
				case Type_DGCS_004:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_ruxue);
					break;
				case Type_DGCS_002:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_dangan);
					break;
				case Type_DGCS_001:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_huji);
					break;
				case Type_GD_004:
					view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
					break;
				default:
					break;
			}

			// Only types 1 and 2 are added. A row of another type is dropped and never takes the
			// arrow.
			switch (jsonObject.optInt("transactType")) {
				case 1:
					if (jsonObject.has("name")) {
						((TextView)view.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
					}
					// Status 0 shows the grey not-finished text, status 1 shows the teal finished
					// text, and any other value keeps the layout's default text.
					switch (jsonObject.optInt("completeStatus")) {
						case 0:
							((TextView)view.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
							((TextView)view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));
							break;
						case 1:
							((TextView)view.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
							((TextView)view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));
							break;
						default:
							break;
					}
					((LinearLayout)headView.findViewById(R.id.layout_live_step)).addView(view);
					break;
				case 2:
					if (jsonObject.has("name")) {
						((TextView)view.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
					}
					switch (jsonObject.optInt("completeStatus")) {
						case 0:
							((TextView)view.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
							((TextView)view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));
							break;
						case 1:
							((TextView)view.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
							((TextView)view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));
							break;
						default:
							break;
					}
					((LinearLayout)headView.findViewById(R.id.layout_other_step)).addView(view);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Any request code counts here, so RESULT_OK from any launched screen reloads the steps.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			pullToRefreshListView.startRefresh();
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean cache) {
		super.taskFinished(type, result, cache);
		// Null and Error results call complete() but return before the header is shown again.
		if (result == null) {
			pullToRefreshListView.complete();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			pullToRefreshListView.complete();
			return;
		}
		switch (type) {
			case TaskOrMethod_NewcomersEnrollist:
				// A non-JSONObject result skips both reads, and the rebuild then uses the values
				// kept from the last load.
				if (result instanceof JSONObject){
					JSONObject jsonObject = (JSONObject)result;
					if (jsonObject.has("items")){
						mJsonArrLive = jsonObject.optJSONArray("items");
					}
				}
				if (result instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) result;
					if (jsonObject.has("nextTache")) {
						nextObj = jsonObject.optJSONObject("nextTache");
					}
				}

				// The rows are rebuilt before the header is made visible, so the user never sees a
				// half-built list.
				initView();
				initData();
				headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
				// Ends the refresh indicator on success as well, matching the null and Error paths
				// above.
				pullToRefreshListView.complete();
				break;
			default:
				break;
		}
	}

	private void initData() {
	}
}
