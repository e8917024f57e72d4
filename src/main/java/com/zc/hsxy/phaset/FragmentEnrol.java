/*
 * Runs the new-student enrollment page: a list whose header shows the logged-in user's admission
 * details and the next enrollment step, plus click handling for the page's entry buttons. A
 * refresh requests the newcomers enroll-list task. taskFinished stores the response in mDataObj
 * and redraws the header through setHeaderViewData, which also switches between the list and the
 * returning-student group by login state and the user's "isNew" flag. The flag mIsNeedRefresh is
 * set on creation and after a login change; while it is set, onResume starts a delayed refresh,
 * and setColumn clears it when it starts one. onEnrolClick maps each button id to a target screen,
 * and sends most buttons to login first when the user is logged out.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.data.Definds;
import com.zc.hsxy.phaset.newcomers.NewComersApplyforActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersCheckInBeforeActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersCheckInLiveActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersDormitoryCheckInActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;

import org.json.JSONObject;

public class FragmentEnrol extends PageListViewPullFragment {

	/**
	 * Inflated in getHeaderView and kept hidden until the first task result arrives.
	 */
	View mHeaderView;
	/**
	 * Re-read from DataLoader on each header redraw; onEnrolClick reads its "xxdm" for the
	 * dormitory screen.
	 */
	JSONObject mUserInfoObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		// Makes the first onResume start a load.
		mIsNeedRefresh = true;
	}

	/**
	 * Starts a refresh 300 ms later unless no refresh is pending and data has already loaded. For
	 * example, with the flag cleared and mDataObj set, the call returns at once.
	 */
	public void setColumn(JSONObject obj) {
		if (!mIsNeedRefresh && mDataObj != null) return;
		mIsNeedRefresh = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListView != null) mListView.startRefresh();
			}
		}, 300);
	}

	/**
	 * Redraws the header from login state, user info and mDataObj, and does nothing until
	 * getHeaderView has created the header.
	 */
	public void setHeaderViewData() {
		if (mHeaderView == null) return;
		// Logged-out users see the list with a login prompt and never the returning-student group.
		if (!DataLoader.getInstance().isLogin()) {
			mListView.setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
			mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.GONE);
			return;
		}
		mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.GONE);
		mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.VISIBLE);
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		if (mUserInfoObj != null) {
			// Users not marked "isNew" see the returning-student group instead of the list; a
			// missing key counts as false.
			if (!mUserInfoObj.optBoolean("isNew", false)) {
				mListView.setVisibility(View.GONE);
				mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage("", (ImageView) mHeaderView.findViewById(R.id.img_user), ImageLoaderConfigs.displayImageOptions);
			// The avatar URL comes from the user info key "gktx".
			ImageLoader.getInstance().displayImage(mUserInfoObj.optString("gktx"), (ImageView) mHeaderView.findViewById(R.id.img_user), ImageLoaderConfigs.displayImageOptions);
			((TextView) mHeaderView.findViewById(R.id.tv_name)).setText(mUserInfoObj.optString("xm"));
			((TextView) mHeaderView.findViewById(R.id.tv_number)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_number), mUserInfoObj.optString("lqh")));
			((TextView) mHeaderView.findViewById(R.id.tv_major)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_major), mUserInfoObj.optString("zymc")));
			String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
			// school code 3 uses its own report time setting
			String key = "report_time";
			// An xxdm of "2", or any code other than "3", keeps "report_time".
			if (!xxdm.equalsIgnoreCase("2")) if (xxdm.equalsIgnoreCase("3")) key = "z_report_time";
			((TextView) mHeaderView.findViewById(R.id.tv_time)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_time), DataLoader.getInstance().getSettingConfigKey(key)));
		}
		((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next), ""));
		// The next-step label starts with an empty name and changes only when the response holds a
		// "nextTache" object.
		if (mDataObj != null && mDataObj.has("nextTache")) {
			JSONObject object = mDataObj.optJSONObject("nextTache");
			if (object != null) {
				// A finished next step hides the transact button and turns the label into a finish
				// button; otherwise the label names the next step and tapping it does nothing.
				if (object.optBoolean("finish", false)) {
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_finish);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#2cc0bb"));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(mActivity.getResources().getString(R.string.enrol_enroll_finish));
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, NewcomersCheckInBeforeActivity.class);
							if (mDataObj != null && mDataObj.has("nextTache")) {
								JSONObject object = mDataObj.optJSONObject("nextTache");
								// The click re-reads mDataObj at tap time, so the latest load
								// decides the screen: the live check-in screen when "isOpen" is
								// true, otherwise the before screen.
								if (object != null && object.optBoolean("isOpen", false)) intent = new Intent(mActivity, NewcomersCheckInLiveActivity.class);
							}
							intent.putExtra("finish", true);
							startActivity(intent);
						}
					});
				} else {
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_next);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#de504f"));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next), object.optString("name")));
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {}
					});
				}
			}
		}
	}

	@Override
	public void getHeaderView() {
		// The header stays hidden until taskFinished shows it on the first result, even a failed
		// one.
		mHeaderView = ViewGroup.inflate(mActivity, R.layout.group_newphase_enrol_header, null);
		mHeaderView.setVisibility(View.GONE);
		((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(Definds.getNotifySpannable(mActivity, mActivity.getResources().getString(R.string.enrol_enroll_reminder)));
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter();
	}

	@Override
	public void OnReMoreListener() {}

	@Override
	public void OnRefreshListener() {
		// Request parameters come from DataLoader.getNewcomersEnrollist(2).
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_NewcomersEnrollist, DataLoader.getInstance().getNewcomersEnrollist(2), this);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// A login change only marks the page stale; the reload happens on the next onResume.
		if (action.equalsIgnoreCase("LoginStateChange")) {
			mIsNeedRefresh = true;
		}
	}

	public void onEnrolClick(View v) {
		// Only the subscribe and login buttons work while logged out; every other button opens the
		// login screen instead.
		if (v.getId() != R.id.group_subscribe && v.getId() != R.id.tv_login && !DataLoader.getInstance().isLogin()) {
			UIHelper.presentLoginActivity((BaseActivity) mActivity);
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_login:
			UIHelper.presentLoginActivity((BaseActivity) mActivity);
			return;
		// Notice opens a web page flagged as the inform book, while the map, instructions, guide
		// and flow buttons open one inform-book screen with types 4, 5, 2 and 3.
		case R.id.group_notice:
			intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("isInformBook", true);
			break;
		case R.id.group_map:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 4);
			break;
		case R.id.group_instructions:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 5);
			break;
		case R.id.group_guide:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 2);
			break;
		case R.id.group_flow:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 3);
			break;
		case R.id.group_transact:
			intent = new Intent(mActivity, NewcomersCheckInBeforeActivity.class);
			if (mDataObj != null && mDataObj.has("nextTache")) {
				JSONObject object = mDataObj.optJSONObject("nextTache");
				if (object != null) {
					// Opens the live check-in screen when the next step is open and the before
					// screen otherwise; the step name is passed either way.
					if (object.optBoolean("isOpen", false)) intent = new Intent(mActivity, NewcomersCheckInLiveActivity.class);
					intent.putExtra("nextName", object.optString("name"));
				}
			}
			break;
		case R.id.group_ip:
			// Without an "ipUrl" in the response the button does nothing.
			if (mDataObj == null || !mDataObj.has("ipUrl")) return;
			intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_ip));
			intent.putExtra("url", mDataObj.optString("ipUrl"));
			break;
		case R.id.group_onlineconsultant:
			intent = new Intent(mActivity, OnlineConsultActivity.class);
			intent.putExtra("resourceType", 13);
			intent.putExtra("typeNum", DefineHandler.QAType_RXBL);
			break;
		case R.id.group_subscribe:
			intent = new Intent(mActivity, EnrolReservationActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_subscribe));
			break;
		case R.id.group_apply:
			intent = new Intent(mActivity, NewComersApplyforActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
			break;
		case R.id.group_getkey:
			intent = new Intent(mActivity, NewcomersDormitoryCheckInActivity.class);
			// Step details, along with "outside" set to 1, are sent only when the response holds a
			// "nextTache" object.
			if(mDataObj!=null&&mDataObj.optJSONObject("nextTache")!=null){
				JSONObject object = mDataObj.optJSONObject("nextTache");
				intent.putExtra("isOpen", object.optBoolean("isOpen"));
				intent.putExtra("outside", 1);
				intent.putExtra("nextName", object.optString("name"));
			}
			
			intent.putExtra("title",getString(R.string.enrol_dormitory_check_in_title));
			// The school code picks the "code" extra: 2 gives "ZDY_014", 3 gives "ZDY_023", and
			// any other code sends none.
			if(mUserInfoObj.optInt("xxdm")==2){
				intent.putExtra("code","ZDY_014");
			}
			if(mUserInfoObj.optInt("xxdm")==3){
				intent.putExtra("code","ZDY_023");
			}
			break;
		default:
			break;
		}
		// Ids with no matching case leave intent null and open nothing.
		if (intent != null) mActivity.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is redrawn on every resume, so a login or logout done on another screen shows
		// when the page returns.
		setHeaderViewData();
		// A pending refresh starts 200 ms later; otherwise complete() is called to end the list's
		// pull state.
		if (mIsNeedRefresh) {
			if (mListView != null) new Handler().postDelayed(new Runnable() {
				public void run() {
					mListView.startRefresh();
				}
			}, 200);
		} else {
			if (mListView != null) mListView.complete();
		}
	}

	@Override
	protected void eventHandle(EventMessage message) {}

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isUpdate) {
		super.taskFinished(taskType, data, isUpdate);
		// The header is shown and the pull and dialog are closed before the result checks, so this
		// also happens for a null or Error result.
		if (mHeaderView != null) mHeaderView.setVisibility(View.VISIBLE);
		if (mListView != null) mListView.complete();
		removeDialogCustom();
		if (data == null) return;
		// Unlike the reservation page, an Error is dropped without a message and the previous data
		// stays.
		if (data instanceof Error) {
			return;
		}
		switch (taskType) {
		case TaskOrMethod_NewcomersEnrollist:
			if (data instanceof JSONObject) {
				// A result that is not a JSONObject keeps the old mDataObj, but the header is
				// still redrawn.
				mDataObj = (JSONObject) data;
			}
			setHeaderViewData();
			break;
		default:
			break;
		}
	}
}
