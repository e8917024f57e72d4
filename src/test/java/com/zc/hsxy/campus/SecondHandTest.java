/*
 * Robolectric tests that drive the second-hand, lost-and-found and recruitment search screens and
 * the goods-publishing form against the test backend, logging in before each test. The static
 * search helper types a keyword, fires the keyboard search action and then waits a fixed second
 * before returning the result list, so every row-count and row-text assertion depends on the
 * backend answering within that wait. The publishing test clicks publish once per missing field,
 * then feeds a picture through the activity's result handler before the publish that succeeds. It
 * then searches for the new listing to confirm the backend stored it.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import android.app.Activity;
import android.graphics.Bitmap;

import com.priledor.photoalbum.Bimp;
import com.zc.hsxy.GoodsReleaseActivity;
import com.zc.hsxy.PublishRecruitDetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SecondHandSearchActivity;
import com.zc.hsxy.SecondHandandLostDetailsActivity;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.job.view.JobListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 二手/失物/招聘搜索, 发布二手 (逐项检查、传图后发布) */
@RunWith(RobolectricTestRunner.class)
public class SecondHandTest {

	/**
	 * Runs before every test in this class, so each screen opens with a logged-in session.
	 */
	@Before
	public void login() {
		Campus.login();
	}

	/**
	 * Can be called again on the same activity; each call replaces the keyword and looks the list
	 * up afresh before returning it.
	 */
	static ListView search(SecondHandSearchActivity s, String key) {
		EditText et = s.findViewById(R.id.et_search);
		et.setText(key);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView lv = s.findViewById(R.id.lv);
		// The condition is always false, so this always waits out the full 1000 ms and never ends
		// early. That gives the search request time to fill the list, since an empty result could
		// not otherwise be told apart from a slow one.
		TestBackend.until(() -> false, 1000);
		return lv;
	}

	@Test
	public void searchSecondHandOpensDetail() throws Exception {
		SecondHandSearchActivity s = Campus.service("SecondHand", SecondHandSearchActivity.class);
		ListView lv = search(s, "自行车");
		// 只有二手 (失物招领里的 "捡到自行车钥匙" 不在内)
		assertEquals(1, lv.getAdapter().getCount());
		String row = Campus.texts(lv.getAdapter().getView(0, null, lv));
		// Campus.texts joins the row's texts, so one string covers the title, price, view count
		// and description at once.
		assertTrue(row, row.contains("九成新自行车") && row.contains("180") && row.contains("23人浏览") && row.contains("刹车灵敏"));
		// Position 0 is the only data row here, since the count above is 1 and this list has no
		// header rows in front of it.
		lv.performItemClick(null, 0, 0);
		SecondHandandLostDetailsActivity d = Campus.next(s, SecondHandandLostDetailsActivity.class);
		// The goods id travels as a String extra, not an int.
		assertEquals("1", d.getIntent().getStringExtra("goodsid"));
		assertTrue(Campus.texts(d), Campus.texts(d).contains("九成新自行车"));
		// Reuses the same search screen; a keyword with no match must leave the adapter empty
		// rather than keep the old row.
		assertEquals(0, search(s, "没有的东西").getAdapter().getCount());
	}

	@Test
	public void searchLostAndRecruit() throws Exception {
		// Opened directly with nativeCode 2, which the expected rows show to be the lost-and-found
		// search, while 3 below gives recruitment.
		SecondHandSearchActivity lost = Campus.open(SecondHandSearchActivity.class, new Intent().putExtra("nativeCode", 2));
		ListView lv = search(lost, "自行车");
		// Campus.texts ends each text with a newline, so the first 8 characters are the
		// 7-character title plus its newline; this checks that the row starts with that title.
		assertEquals("捡到自行车钥匙\n", Campus.texts(lv.getAdapter().getView(0, null, lv)).substring(0, 8));
		assertEquals(1, lv.getAdapter().getCount());

		SecondHandSearchActivity jobs = Campus.open(SecondHandSearchActivity.class, new Intent().putExtra("nativeCode", 3));
		lv = search(jobs, "实习");
		String row = Campus.texts(lv.getAdapter().getView(0, null, lv));
		// Recruitment rows join the view count and the job type with a slash.
		assertTrue(row, row.contains("软件开发实习生") && row.contains("信息中心") && row.contains("1人浏览/全职"));
		lv = search(jobs, "助理");
		assertTrue(Campus.texts(lv.getAdapter().getView(0, null, lv)).contains("3人浏览/兼职"));
		lv.performItemClick(null, 0, 0);
		// Tapping the recruitment row opens the recruitment details with the id as a String extra.
		assertEquals("1", Campus.next(jobs, PublishRecruitDetailsActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void recruitListShowsRowsAndSearches() throws Exception {
		JobListActivity list = Campus.service("JobList", JobListActivity.class);
		ListView lv = list.findViewById(R.id.puulto_listview);
		// The pull-to-refresh list's adapter counts its header and footer views too, so 2 data
		// rows give 2 plus both extras.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 2 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), 5000));
		// Skipping the header views makes this the first data row.
		String row = Campus.texts(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv));
		assertTrue(row, row.contains("图书馆助理") && row.contains("招3人/兼职") && row.contains("30人浏览"));
		// The right-hand title text switches from the list to the search screen.
		list.findViewById(R.id.textview_right_text).performClick();
		SecondHandSearchActivity s = Campus.next(list, SecondHandSearchActivity.class);
		assertTrue(Campus.texts(search(s, "实习").getAdapter().getView(0, null, lv)).contains("软件开发实习生"));
	}

	@Test
	public void publishChecksFieldsThenUploadsAndPublishes() throws Exception {
		GoodsReleaseActivity g = Campus.service("GoodsRelease", GoodsReleaseActivity.class);
		int[] fields = { R.id.goods_name, R.id.goods_price, R.id.goods_detailed, R.id.goods_contact, R.id.goods_contact_phone };
		String[] values = { "台灯", "25", "护眼台灯，九成新", "张明", "12345" };
		// Holds one more entry than fields. The toast for click i names the first field still
		// empty, and the sixth toast is the one the short phone value still triggers after all
		// five fields are filled.
		String[] toasts = { g.getString(R.string.text_qsr) + g.getString(R.string.activitygoodsrelease_edittext_price),
				g.getString(R.string.text_qsr) + g.getString(R.string.goods_price), g.getString(R.string.activitygoodsrelease_edittext_content),
				g.getString(R.string.text_qsrlxr), g.getString(R.string.text_qsrlxfs), g.getString(R.string.text_qsrzqdsjhm) };
		// Runs 6 times (i = 0 to 5), so each field's empty check is hit once before that field is
		// filled.
		for (int i = 0; i <= fields.length; i++) {
			g.onPublishClick(null);
			assertEquals(toasts[i], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			// The field is filled only after its toast is checked, so the next click gets past it;
			// the last round fills nothing.
			if (i < fields.length) ((EditText) g.findViewById(fields[i])).setText(values[i]);
		}
		((EditText) g.findViewById(R.id.goods_contact_phone)).setText("13800000001");
		g.onPublishClick(null);
		// All text checks now pass, and this remaining refusal is what the picture added below
		// clears.
		assertEquals(g.getString(R.string.text_qzsxzyztp), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// 相册选回一张图
		java.io.File f = java.io.File.createTempFile("lamp", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			// Writes a real 40x30 PNG, so the activity has an actual image file to read and
			// encode.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Bimp.drr is a static list that the activity reads the picked paths from, so the path
		// must be there before the result callback runs.
		Bimp.drr.add(f.getPath());
		// onActivityResult is not public, so reflection is needed to call it with the album
		// request code 10010.
		java.lang.reflect.Method result = GoodsReleaseActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(g, 10010, Activity.RESULT_OK, null);
		// Encoding runs in the background; publishing before Bimp.base64Arr holds exactly one
		// entry would send no picture.
		assertTrue(TestBackend.until(() -> Bimp.base64Arr.size() == 1, 5000));
		g.onPublishClick(null);
		assertTrue(TestBackend.until(g::isFinishing, 5000));
		// A successful publish finishes the form with RESULT_OK.
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(g).getResultCode());

		// An intent without nativeCode opens the plain second-hand search, where the new listing
		// must now appear.
		SecondHandSearchActivity s = Campus.open(SecondHandSearchActivity.class, new Intent());
		ListView lv = search(s, "台灯");
		String row = Campus.texts(lv.getAdapter().getView(0, null, lv));
		assertTrue(row, row.contains("25") && row.contains("护眼台灯，九成新"));
	}
}
