/*
 * Shows one second-hand, lost or recruit record. onCreate takes the id from a subclass or from the
 * goodsid extra, shows dialog 1001 and queries SecondHandSerach with the id and mResourceType.
 * taskFinished takes items[0].items[0] and fills the image, title, info line and content. When a
 * phone number is present, it also shows a button that opens the dialer.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二手闲置/失物招领详情（extra goodsid，nativeCode 1 二手 2 寻物）：按 id 查 SecondHandSerach，可拨打联系电话
 */
public class SecondHandandLostDetailsActivity extends BaseActivity {

	/**
	 * The default resource type is "17". Subclasses replace it before super.onCreate.
	 */
	protected String mResourceType = "17";
	protected String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rest_detail);
		// A preset mId also skips the title here, leaving the title to the subclass. The
		// nativeCode extra only picks the title, lost (2) or second-hand.
		if (mId == null) {
			mId = getIntent().getStringExtra("goodsid");
			setTitleText(getIntent().getIntExtra("nativeCode", 1) == 2 ? R.string.lost_detail_title : R.string.second_hand_detail_title);
		}
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", mId);
		params.put("resourceType", mResourceType);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandSerach, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		// 回复与搜索相同：items[0].items
		JSONArray arr = replyItems(result);
		JSONObject group = arr == null ? null : arr.optJSONObject(0);
		JSONObject item = group == null || group.optJSONArray("items") == null ? null : group.optJSONArray("items").optJSONObject(0);
		// Without an item, the screen keeps its empty layout.
		if (item == null)
			return;
		JSONArray images = item.optJSONArray("images");
		// The image view appears only when there is at least one image; the first path is shown.
		if (images != null && images.length() > 0) {
			ImageView image = (ImageView) findViewById(R.id.img_detail);
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(images.optJSONObject(0).optString("path"), image, ImageLoaderConfigs.displayImageOptionsBg);
		}
		((TextView) findViewById(R.id.tv_detail_title)).setText(item.optString("name"));
		String info = Utils.getAlmostTime(item.optLong("createDate")) + "  " + item.optInt("pageView") + getString(R.string.second_hand_search_tv_person);
		// A peopleNum field marks a recruit record. Its info line begins with the head count and a
		// job type taken from the string array: index 0 when jobNature is 1, otherwise index 1.
		// Example: jobNature 2 picks the second entry.
		if (item.has("peopleNum")) {
			info = String.format(getString(R.string.text_job_num), item.optString("peopleNum"))
					+ getResources().getStringArray(R.array.activity_publish_recruit_job_type)[item.optInt("jobNature") == 1 ? 0 : 1] + "  " + info;
		} else if (!Utils.isTextEmpty(item.optString("price"))) {
			info = getString(R.string.money_sigh) + item.optString("price") + "  " + info;
		}
		((TextView) findViewById(R.id.tv_detail_info)).setText(info);
		((TextView) findViewById(R.id.tv_detail_content)).setText(item.optString("content", item.optString("jobContent")));
		final String phone = item.optString("phone");
		if (!Utils.isTextEmpty(phone)) {
			TextView call = (TextView) findViewById(R.id.btn_detail);
			call.setVisibility(View.VISIBLE);
			// The contact is linkMan, or userName when linkMan is absent.
			call.setText(getString(R.string.detail_call, item.optString("linkMan", item.optString("userName")), phone));
			// ACTION_DIAL opens the dialer with the number filled in and places no call by itself.
			call.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))));
		}
	}
}
