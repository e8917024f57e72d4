/*
 * Shows one donation record. The type extra chooses the request: 1, or a missing extra, gives the
 * alumni history, and any other value gives the personal donation history. The id and uuid are
 * sent. taskFinished takes the first item and lists its name, any amount, the apply time and every
 * filled-in field as a "name：value" line.
 */
package com.zc.hsxy.alumnus_center;

import android.os.Bundle;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 捐赠记录详情（extra id, uuid, type 1 校友捐赠/2 我要捐赠）：按 id 查对应的记录，列出名称、金额、时间和填写的各项
 */
public class DonationRecordsDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rest_detail);
		setTitleText(R.string.sponsor_donation_recording);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getLongExtra("id", 0));
		params.put("uuid", getIntent().getStringExtra("uuid"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(getIntent().getIntExtra("type", 1) == 1 ? TaskType.TaskOrMethod_DonationAlumniHistory
				: TaskType.TaskOrMethod_DonationIWantDonationHistory, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		JSONArray items = replyItems(result);
		JSONObject item = items == null ? null : items.optJSONObject(0);
		if (item == null)
			return;
		((TextView) findViewById(R.id.tv_detail_title)).setText(item.optString("donationName"));
		String info = Utils.getIntegralDate(this, item.optLong("applyTime"));
		// The amount is shown only when it is above 0. optDouble gives 0 when money is missing or
		// not a number, so such records show the time alone. Example: money 50 puts the amount
		// before the time.
		if (item.optDouble("money", 0) > 0)
			info = getString(R.string.sponsor_donation_price_2, item.optString("money")) + "  " + info;
		((TextView) findViewById(R.id.tv_detail_info)).setText(info);
		StringBuilder content = new StringBuilder();
		JSONArray fields = item.optJSONArray("items");
		// Each field adds one line. Example: two fields produce two lines, each ending in a line
		// break.
		for (int i = 0; fields != null && i < fields.length(); i++)
			content.append(fields.optJSONObject(i).optString("name")).append("：").append(fields.optJSONObject(i).optString("value")).append('\n');
		((TextView) findViewById(R.id.tv_detail_content)).setText(content);
	}
}
