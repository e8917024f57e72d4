/*
 * Shows a community's organisational structure for one period year, requested with the community
 * id and a periodNum that starts as the current calendar year. It reloads on pull-to-refresh, on
 * every resume, and when the previous-period picker returns RESULT_OK with a new year. The
 * top-right text appears after a successful load and opens that picker, but only once the response
 * has supplied a "previous" value. The submit button, visible only for user type 1, requests the
 * positions the user can apply for and passes the Gson-parsed entity on to
 * CommunityApplyPositionActivity. Both requests report back through taskFinished, which branches
 * on the task type.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UIHelper;
import com.zc.hsxy.adapter.CommOrganizStructAdapter;
import com.zc.hsxy.entity.CommunityStructEntity;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @descrition 社区组织架构
 */
public class CommunityOrganizStructeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Period sent as periodNum. It starts as the calendar year and is replaced by the picker's
	 * result.
	 */
	private String currentYear = "";
	/**
	 * Filled from the structure response. While it is empty, onClick ignores taps.
	 */
	private String previousYear;
	private CommOrganizStructAdapter mStructAdapter;
	private PullToRefreshListView mListView;
	private TextView btnRight;
	private int commId;
	private CommunityStructEntity mStructEntity;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_organiz_structe);
		setTitleText(R.string.text_tv_btn_organize);
		currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		btnRight = (TextView) findViewById(R.id.textview_right_text);
		// Hidden until a structure load succeeds.
		btnRight.setVisibility(View.GONE);
		btnRight.setText(String.format(getResources().getString(R.string.text_previous)
				, currentYear));
		btnRight.setTextSize(16);
		btnRight.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.apply_btn_submit);
		mListView = (PullToRefreshListView) findViewById(R.id.puulto_listview);
		initView();
		// The apply group is shown only when getUserType returns 1.
		if(DataLoader.getInstance().getUserType()!=1){
			findViewById(R.id.group_apply).setVisibility(View.GONE);
		}else{
			findViewById(R.id.group_apply).setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		// Integer.parseInt throws if the "comm_id" extra is missing or not numeric.
		commId = Integer.parseInt(getIntent().getStringExtra("comm_id"));
		mStructAdapter = new CommOrganizStructAdapter(this);
		mListView.setAdapter(mStructAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		mListView.startRefresh();
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(CommunityOrganizStructeActivity.this);
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("communityId", commId);
				// Dialog 100 stays up until taskFinished removes it.
				showDialogCustom(100);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_CommunityGetUserStructure,
						params, CommunityOrganizStructeActivity.this);
			}
		});
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("periodNum", currentYear);
		params.put("communityId", commId);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_CommunityGetStructure,
				params, this);
	}

	@Override
	public void onClick(View v) {
		if(TextUtils.isEmpty(previousYear)){
			return;
		}
		
		Intent intent = new Intent(this, CommunityQueryPreviousActivity.class);
		intent.putExtra("current_year", currentYear);
		intent.putExtra("previous_year", previousYear);
		// Request code 100; onActivityResult checks only the result code.
		startActivityForResult(intent, 100);

	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		// Runs for every result, including null, so the pull state and dialog always end.
		mListView.complete();
		removeDialogCustom();
		if (result == null) {
			return;
		} else if (result instanceof Error) {
			// An error from either request greys out the submit button and makes it unclickable.
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			btnSubmit.setText(R.string.text_zwzwsq);
			btnSubmit.setClickable(false);
			btnSubmit.setBackgroundResource(R.drawable.btn_gray_n);
			return;
		}

		switch (type) {
		case TaskOrMethod_CommunityGetStructure:
			JSONObject jObjectStruct = (JSONObject) result;
			// Only result "1" updates the screen; any other value leaves it unchanged.
			if ("1".equals(jObjectStruct.optString("result"))) {
				btnRight.setVisibility(View.VISIBLE);
				previousYear = jObjectStruct.optString("previous");
				mStructAdapter.setData(jObjectStruct.optJSONArray("items"));
				// applyStructure "1" selects text_zwsq; anything else selects text_cksq.
				if("1".equalsIgnoreCase(jObjectStruct.optString("applyStructure"))){
					btnSubmit.setText(R.string.text_zwsq);
				}else{
					btnSubmit.setText(R.string.text_cksq);
				}
			}
			break;
		case TaskOrMethod_CommunityGetUserStructure:
			JSONObject jObject = (JSONObject) result;
			if (!"1".equals(jObject.optString("result"))) {
				Toast.makeText(this, jObject.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The whole response is parsed by Gson. If the structure list is missing or empty,
				// a toast is shown and the screen stays put.
				mStructEntity = new Gson().fromJson(result.toString(),
						CommunityStructEntity.class);
				if (mStructEntity.getStructures() == null
						|| mStructEntity.getStructures().size() == 0) {
					Toast.makeText(this,
							getResources().getString(R.string.text_gstmyfsqdzw),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The community id is stored as a string so the next screen knows which community
				// it applies to.
				mStructEntity.setCommid(commId + "");
				Intent intent = new Intent(this,
						CommunityApplyPositionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("struct_entity", mStructEntity);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The picker returns the chosen period as "currentYear"; the label and the data then
			// follow it.
			currentYear = data.getStringExtra("currentYear");
			btnRight.setText(String.format(getResources().getString(R.string.text_previous),
					currentYear));
			loadData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the structure each time the screen comes to the front.
		loadData();
	}

}
