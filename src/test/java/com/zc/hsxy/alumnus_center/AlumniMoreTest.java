/*
 * Covers three screens against the stub server: a donation record's detail, the teaching video
 * player, and the picture field of a generic work form. Screens are opened through
 * AreaScreens.open with a hand-built Intent and driven with the shared tap, next, click and texts
 * helpers.
 */
package com.zc.hsxy.alumnus_center;

import static com.zc.hsxy.alumnus_center.AreaScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingDetailActivity;
import com.zc.hsxy.teaching_center.VideoPlayActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.CampusServer;

/** 捐赠记录详情、教学视频播放页、通用办事表单的图片上传 */
@RunWith(RobolectricTestRunner.class)
public class AlumniMoreTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void donationRecordOpensItsDetail() {
		login();
		Activity records = open(DonationRecordsListActivity.class, new Intent());
		tap(list(records), 2);
		Activity d = open(DonationRecordsDetailActivity.class, next(records));
		assertEquals("图书馆建设基金", text(d, R.id.tv_detail_title));
		// The info line is the amount followed by a timestamp. The regex accepts any day and time
		// in 2023, so the check does not depend on the exact stored time.
		assertTrue(text(d, R.id.tv_detail_info), text(d, R.id.tv_detail_info).matches("¥500  2023-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("姓名：小张\n捐赠金额：500\n", text(d, R.id.tv_detail_content));
	}

	@Test
	public void teachingVideoOpensPlayerOnItsUrl() {
		Activity a = open(OnlineTeachingDetailActivity.class, new Intent().putExtra("id", "1"));
		a.findViewById(R.id.bg_iv).performClick();
		Intent it = next(a);
		assertTrue(it.getStringExtra("url").endsWith("/web/v1"));
		VideoPlayActivity p = open(VideoPlayActivity.class, it);
		assertEquals(p.getString(R.string.online_teaching_video), p.getTitleText());
		// The VideoView is taken as the last child of the navibar's parent.
		ViewGroup main = (ViewGroup) p.getNavibar().getParent();
		VideoView v = (VideoView) main.getChildAt(main.getChildCount() - 1);
		assertEquals(it.getStringExtra("url"), shadowOf(v).getVideoURIString());
		// The shadow reports START, so playback was started on the URL passed in the Intent.
		assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
	}

	/** 在读证明 (126) 的证件照片项 (第 4 项, id 1003): 相册交回一张图, 上传后随申请提交, 最后撤回 */
	@Test
	public void workFormUploadsPictureWithTheApplication() throws Exception {
		login();
		UniOfficesActivity a = open(UniOfficesActivity.class, new Intent().putExtra("id", "126"));
		((ViewGroup) a.findViewById(R.id.tabbar)).getChildAt(2).performClick();
		// Tab 2 loads the form list. The wait ends once the list exists and has more than one row.
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.listview) != null && ((ListView) a.findViewById(R.id.listview)).getCount() > 1, 5000));
		ListView lv = a.findViewById(R.id.listview);
		// Row 1's view is built straight from the adapter. The option at index 1 of group_select
		// is chosen and field 1002's text box is filled.
		View form = lv.getAdapter().getView(1, null, lv);
		((ViewGroup) form.findViewById(R.id.group_select)).getChildAt(1).performClick();
		((EditText) ((ViewGroup) form.findViewById(1002)).getChildAt(1)).setText("实习用");
		AdapterView<?> grid = form.findViewById(1003).findViewById(R.id.gridview);
		tap(grid, 0);
		albumPick(a, 1, "work.jpg"); // 从相册选择
		// A grid count of 2 means the one uploaded picture plus the add tile.
		assertTrue(TestBackend.until(() -> grid.getAdapter().getCount() == 2, 5000)); // 图与 "+"
		String path = CampusServer.data("uploads").get(0).getAsJsonObject().get("path").getAsString();
		View bottom = a.findViewById(R.id.group_content_bottom);
		click(bottom, "提交");
		assertTrue(TestBackend.until(() -> texts(bottom).equals("取消申请|"), 5000));
		// The stored application's value under key "5" must end with the uploaded file's path.
		assertTrue(CampusServer.data("workApplies").get(0).getAsJsonObject().getAsJsonObject("values").get("5").getAsString().endsWith(path));
		click(bottom, "取消申请");
		assertTrue(TestBackend.until(() -> texts(bottom).equals("提交|"), 5000));
	}
}
