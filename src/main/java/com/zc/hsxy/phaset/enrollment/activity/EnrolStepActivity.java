/*
 * Shows the enrollment steps as a pull-to-refresh list whose only content is one inflated header
 * view, since the adapter reports no rows. The list is requested through startTask, from the
 * pull-refresh listener and on each resume after the first load that returned items. taskFinished
 * empties the header's two step containers and, when the reply has an items array, setupStepIcon
 * rebuilds them: each item becomes a row in either the live-step or the other-step container.
 * Tapping a row goes to handleClickListener, which maps the item's code to a NewcomersType and
 * opens the matching screen. The dorm-selection step's id and code are kept in dormMess and passed
 * to the dorm check-in screen.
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
import com.model.NewcomersType;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.utils.CommonViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnrolStepActivity extends BaseActivity {

	protected PullToRefreshListView pullToRefreshListView;
	protected View content_vi;
	protected NewcomersInformation information_rl;
	/**
	 * Cleared only when a reply containing items arrives. Until then onResume does not reload, so
	 * the first request is left to the refresh started in initListView.
	 */
	private Boolean firstloading = true;
	/**
	 * Holds at most two strings, the id and then the code of the first Type_GD_004 item seen. It
	 * is filled once and never cleared in this class, so later refreshes keep those first values.
	 */
	private ArrayList<String> dormMess = new ArrayList<String>();
	
	// 设置头部信息的显示
	protected void setupHeaderView(JSONObject nextTache){
		// Example: for {"finish":false,"name":"X"} the button shows the enrol_enroll_next format
		// with X filled in. With finish true it shows the finished text, its own colour and an
		// outlined background.
		information_rl.setFifthTextVisibility(View.GONE);
		information_rl.setLeftButtonVisibility(View.VISIBLE);
		if(nextTache.optBoolean("finish", false)){
			information_rl.setLeftButtonText(getString(R.string.enrol_enroll_finish));
			information_rl.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
			information_rl.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
		}else{
			information_rl.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next), nextTache.optString("name")));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrol_step_list);
		setTitleText(R.string.enrol_enroll_step_handle);
		initListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume is skipped because nothing has loaded yet. After that, every return to
		// this screen, for example from a step screen it opened, fetches the list again.
		if(!firstloading){
			startTask();
		}
	}
	
	private void initListView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);
		// The adapter has zero rows; the list exists only to host the header view and the
		// pull-to-refresh gesture.
		pullToRefreshListView.setAdapter(new BaseAdapter() {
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
		});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						startTask();
					}
				});
		// The header is inflated once and reused on every refresh. Its all_view stays hidden until
		// setupStepIcon makes it visible.
		content_vi = LayoutInflater.from(this).inflate(
				R.layout.activity_enroll_step, null);
		content_vi.findViewById(R.id.all_view).setVisibility(View.GONE);
		pullToRefreshListView.addHeaderView(content_vi);
		information_rl = (NewcomersInformation) content_vi.findViewById(R.id.information);
		CommonViewUtil.setupUserInformation(this, information_rl, true);
		pullToRefreshListView.startRefresh();
	}

	// 请求数据的方法
	private void startTask() {
		// The reply arrives asynchronously in taskFinished under TaskOrMethod_ApiEnrollist.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_ApiEnrollist,
				DataLoader.getInstance().getNewcomersEnrollist(1), this);
	}
	
	// 创建单个流程项并加入指定布局
	private View setupLiveStepIcon(final JSONObject stepObj, NewcomersType type, LinearLayout layout){
		// Builds a 40dp row: title from name if present, icon chosen by type, status text for
		// completeStatus 0 or 1. Any other status value leaves the status view as the layout has
		// it. The row is appended to the given layout and returned so the caller can set its
		// arrow.
		View v = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before_item, null);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickListener(stepObj);
			}
		});
		if(stepObj.has("name")) {
			((TextView)v.findViewById(R.id.tv_title)).setText(stepObj.optString("name"));
		}
		// Types without a case keep the layout's default icon. Type_GD_004 and Type_ZDY_014 share
		// one icon, and Type_DGCS_004 and Type_ZDY_015 share another.
		switch (type) {
		case Type_ZDY_016: // 购买物品
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wupin);
			break;
		case Type_DGCS_001:
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_huji);
			break;
		case Type_DGCS_002: // 档案管理
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_dangan);
			break;
		case Type_ZDY_008: // 缴费
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei);
			break;
		case Type_GD_004: // 宿舍选择
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
			break;
		case Type_ZDY_014: // 宿舍 住宿
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
			break;
		case Type_ZDY_001:
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_yuanxi);
			break;
		case Type_HS_001: // 信息登记
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_xinxi);
			break;
		case Type_DGCS_004: // 入学教育
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_ruxue);
			break;
		case Type_DGCS_005: // 手机卡激活
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_shoujika);
			break;
		case Type_ZDY_015:
			v.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_ruxue);
			break;
		default:
			break;
		}
		// A missing completeStatus reads as 0 through optInt, so the row shows as not finished.
		switch (stepObj.optInt("completeStatus")) {
		case 0:
			((TextView)v.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
			((TextView)v.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#de504f"));
			break;
		case 1:
			((TextView)v.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
			((TextView)v.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));
			break;
		}
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this,
						40f)));
		layout.addView(v);
		return v;
	}
	
	// 设置整个流程的图标
	private void setupStepIcon(JSONObject data){
		// Must follow clearContentView, because rows are only ever appended.
		content_vi.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
		// 设置说明信息
		if (data.has("info")) {
			((TextView)content_vi.findViewById(R.id.tv_checkin_live_hint)).setText(data.optString("info"));
		}
		// nextTache drives both the header button and whether the barcode block is shown.
		JSONObject nextTache = data.optJSONObject("nextTache");
		// 设置头部信息
		setupHeaderView(nextTache);

		JSONArray items = data.optJSONArray("items");
		// 报到二维码的显示
		if(nextTache.optBoolean("isOpen")) {
			JSONObject obj = DataLoader.getInstance().getUserInfoObj();
			findViewById(R.id.my_bar_code).setVisibility(View.VISIBLE);
			if(obj.optString("barcode").length() > 0) {
				ImageLoader.getInstance().displayImage(obj.optString("barcode"), (ImageView)content_vi.findViewById(R.id.image_code));
			}
		} else {
			findViewById(R.id.my_bar_code).setVisibility(View.GONE);
		}
		// Stays true until the first closed, unfinished item is met. Only that item can get the
		// left arrow.
		Boolean first = true;
		// Items are placed in server order. A null entry returns from the method, so the rows and
		// dorm capture for every later item are skipped.
		for (int i = 0; i < items.length(); i++) {
			final JSONObject jsonObject = items.optJSONObject(i);
			if (jsonObject == null) {
				return;
			}
			NewcomersType type = DefineHandler.getNewcomersType(jsonObject.optString("code"));
			// Open items with isReport 1 become 45dp check rows in layout_live_step. Other open
			// items become icon rows in layout_other_step.
			if(jsonObject.optBoolean("isOpen")) {
				if(jsonObject.optInt("isReport") == 1){
					View v = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_live_item, null);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleClickListener(jsonObject);
						}
					});
					if(jsonObject.has("name")) {
						((TextView)v.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
					}
					switch (jsonObject.optInt("completeStatus")) {
					case 0:
						((TextView)v.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_no_finish);
						v.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan);
						((TextView)v.findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#de504f"));
						break;
					case 1:
						((TextView)v.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_finish);
						v.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan_p);
						((TextView)v.findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#2cc0bb"));
						break;
					}
					v.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this,
									45f)));
					LinearLayout l = (LinearLayout) content_vi.findViewById(R.id.layout_live_step);
					l.addView(v);
				} else {
					LinearLayout l = (LinearLayout) content_vi
							.findViewById(R.id.layout_other_step);
					setupLiveStepIcon(jsonObject, type, l);
				}
			} else {
				// Example: closed items with completeStatus 1, 0, 0 give last=true only to the
				// second. If that item's transactType is not 1, the arrow is still used up, so no
				// row shows it.
				Boolean last = false;
				if(jsonObject.optInt("completeStatus") == 0 && first) {
					last = true;
					first = false;
				}
				// Items with transactType 1 go to the live-step container and set its section
				// title; each such item rewrites the same title. All other closed items go to
				// layout_other_step with the arrow always hidden.
				if(jsonObject.optInt("transactType") == 1) {
					((TextView)content_vi.findViewById(R.id.step_title_one)).setText(R.string.enrol_ahead_of_schedule);
					LinearLayout l = (LinearLayout) content_vi
							.findViewById(R.id.layout_live_step);
					final View view = setupLiveStepIcon(jsonObject, type, l);
					view.findViewById(R.id.left_jiantou).setVisibility(last ? View.VISIBLE : View.GONE);
				} else {
					((TextView)content_vi.findViewById(R.id.step_title_two)).setText(R.string.enrol_work_site);
					LinearLayout l = (LinearLayout) content_vi
							.findViewById(R.id.layout_other_step);
					final View view = setupLiveStepIcon(jsonObject, type, l);
					view.findViewById(R.id.left_jiantou).setVisibility(View.GONE);
				}
			}
			
			// 获取宿舍信息
			if(type == NewcomersType.Type_GD_004) {
				if(dormMess.size() <= 0) {
					dormMess.add(jsonObject.optString("id"));
					dormMess.add(jsonObject.optString("code"));
				}
			}
		}
	}
	
	// 点击每个图标的监听
	private void handleClickListener(JSONObject obj) {
		// Stays null for types that start their own screen, so the closing block starts nothing
		// for them. A type with no case opens nothing at all.
		Intent intent = null;
		NewcomersType type = DefineHandler.getNewcomersType(obj.optString("code"));
		switch (type) {
		case Type_DGCS_005: // 手机卡激活
			PhoneCardActivationActivity.startPhoneCardActivationActivity(this, obj.optString("name"), obj.optString("code"));
			break;
		case Type_ZDY_016: // 购买物品
			PurchaseGoodsActivity.startPurchaseGoodsActivity(this, obj.optString("name"), obj.optString("code"));
			break;
		case Type_DGCS_001:
			intent = new Intent(this, AccountHandleActivity.class);
			intent.putExtra("title", obj.optString("name"));
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			break;
		case Type_DGCS_002: // 档案管理
			intent = new Intent(this, FileManagementActivity.class);
			intent.putExtra("title", obj.optString("name"));
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			break;
		case Type_DGCS_004:
			intent = new Intent(this, EntranceEducationActivity.class);
			intent.putExtra("title", obj.optString("name"));
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			break;
		case Type_ZDY_015:
			// The fully qualified newcomers-package class is started directly with type 6 and no
			// result. Resetting intent to null stops it from being started a second time below.
			intent = new Intent(this, com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity.class);
			intent.putExtra("type", 6);
			startActivity(intent);
			intent = null;
			break;
		case Type_GD_004: // 宿舍选择
			intent = new Intent(this, NewcomersDormitorySelectActivity.class);
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			intent.putExtra("completeStatus", obj.optInt("completeStatus"));
			break;
		case Type_ZDY_008: // 缴费
			intent = new Intent(this, NewcomersFinancePayActivity.class);
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			intent.putExtra("title", obj.optString("name"));
			break;
		case Type_ZDY_014: // 宿舍 住宿
			intent = new Intent(this, NewcomersDormitoryCheckInActivity.class);
			intent.putExtra("title", getString(R.string.enrol_title4));
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			intent.putExtra("completeStatus", obj.optInt("completeStatus"));
			// Passes the id and code captured from the dorm-selection step, or an empty list if no
			// such item has been seen yet.
			intent.putStringArrayListExtra("dormMess", dormMess);
			break;
		case Type_ZDY_001:
			// The unqualified name resolves to the class in this package, not the
			// newcomers-package class used for Type_ZDY_015.
			intent = new Intent(this, NewcomersInformBookActivity.class);
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			intent.putExtra("completeStatus", obj.optInt("completeStatus"));
			intent.putExtra("title", getString(R.string.enrol_title1));
			break;
		case Type_HS_001: // 信息登记
			intent = new Intent(this, NewcomersInformationReportActivity.class);
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("code", obj.optString("code"));
			intent.putExtra("completeStatus", obj.optInt("completeStatus"));
			break;
		}
		if(intent != null) {
			// The refresh after returning comes from onResume once firstloading is false.
			startActivityForResult(intent, Configs.Newcomers_Request);
		}
	}

	/**
	 * Without this, each refresh would append a second copy of every row, because setupStepIcon
	 * only calls addView.
	 */
	private void clearContentView() {
		content_vi.findViewById(R.id.all_view).setVisibility(View.GONE);
		((LinearLayout) content_vi.findViewById(R.id.layout_live_step))
				.removeAllViews();
		((LinearLayout) content_vi.findViewById(R.id.layout_other_step))
				.removeAllViews();
	}

	@Override
	public void taskFinished(TaskType taskType, Object resultData,
			boolean isSuccess) {
		super.taskFinished(taskType, resultData, isSuccess);
		removeDialogCustom();
		// A null or Error reply only stops the refresh indicator; the rows already shown stay on
		// screen.
		if (resultData == null) {
			pullToRefreshListView.complete();
			return;
		} else if (resultData instanceof Error) {
			pullToRefreshListView.complete();
			Toast.makeText(this, ((Error) resultData).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_ApiEnrollist:
			// Clears even when the reply lacks items, which leaves the header content hidden.
			clearContentView();
			pullToRefreshListView.complete();
			if (resultData instanceof JSONObject) {
				JSONObject data = (JSONObject) resultData;
				if (data.has("items")) {
					firstloading = false;
					setupStepIcon(data);
				}
			}
			break;
		}
	}
}
