/*
 * Shows one donation project. onCreate sets the title from the extra, or a default, and requests
 * DonationList with the long id extra. taskFinished takes the first item and shows its image,
 * name, friendly time, read count and HTML content. It also adds a button that opens the donation
 * form for a logged-in user, or the login screen otherwise.
 */
package com.zc.hsxy.alumnus_center;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 捐赠项目详情（extra title, id）：DonationList 按 id 取项目，显示图文，可去"我要捐赠"
 */
public class AlumnusDonationDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rest_detail);
		setTitleText(getIntent().getStringExtra("title") == null ? getString(R.string.alumnus_center_contribute_list_title) : getIntent().getStringExtra("title"));
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A missing extra gives id 0.
		params.put("id", getIntent().getLongExtra("id", 0));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DonationList, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		JSONArray items = replyItems(result);
		JSONObject item = items == null ? null : items.optJSONObject(0);
		// With no item, the page keeps its empty layout and shows no donate button.
		if (item == null)
			return;
		ImageView image = (ImageView) findViewById(R.id.img_detail);
		image.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(item.optString("image"), image, ImageLoaderConfigs.displayImageOptionsBg);
		((TextView) findViewById(R.id.tv_detail_title)).setText(item.optString("donationName"));
		((TextView) findViewById(R.id.tv_detail_info)).setText(Utils.friendlyTime(this, item.optLong("donationTime")) + "  "
				+ item.optInt("readNum") + getString(R.string.second_hand_search_tv_person));
		((TextView) findViewById(R.id.tv_detail_content)).setText(Html.fromHtml(item.optString("content")));
		TextView donate = (TextView) findViewById(R.id.btn_detail);
		donate.setVisibility(View.VISIBLE);
		donate.setText(R.string.sponsor_donation_title);
		donate.setOnClickListener(v -> {
			// The login state is checked at click time, so logging in while the page is open takes
			// effect.
			if (DataLoader.getInstance().isLogin())
				startActivity(new Intent(this, SponsorDonationActivity.class));
			else
				UIHelper.presentLoginActivity(this);
		});
	}
}
