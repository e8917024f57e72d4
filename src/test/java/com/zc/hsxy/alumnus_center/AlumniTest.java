/*
 * Walks the alumni centre: the home feed and grid, the activity list, contacts, donation projects,
 * the honour roll, school organisations and the donate form. Each test opens its screen with a
 * hand-built Intent, reads rows through row and texts, and checks the Intent that a tap starts. As
 * the assertions show, those helpers return each text followed by |.
 */
package com.zc.hsxy.alumnus_center;

import static com.zc.hsxy.alumnus_center.AreaScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zc.hsxy.InformationDetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusCenterHomeActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusContactDetailActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusContactListActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusContributeListActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusGameListActivity;
import com.zc.hsxy.alumnus_center.view.DonationListActivity;
import com.zc.hsxy.alumnus_center.view.SchoolListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 校友中心：首页、通讯录、捐赠项目、捐赠名录、学校机构、我要捐赠与捐赠记录 */
@RunWith(RobolectricTestRunner.class)
public class AlumniTest {

	@Test
	public void homeShowsFeedAndGridOpensItsScreens() {
		Activity a = open(AlumnusCenterHomeActivity.class, new Intent());
		ListView l = list(a);
		// Row 2 is the first feed entry; tapping it opens the information detail with id 9.
		assertTrue(row(l, 2).startsWith("校友返校日安排|"));
		tap(l, 2);
		Intent it = next(a);
		assertEquals(InformationDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("9", it.getStringExtra("id"));
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		// Grid order matters: index 2 is 捐赠项目, which opens the contribute list.
		assertEquals("校友活动|校友会介绍|捐赠项目|通讯录|学校机构|校友捐赠|我要捐赠|", texts(grid));
		tap(grid, 2);
		assertEquals(AlumnusContributeListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** 校友活动: 列表读自带的 alumnus_list.json，点一行在网页里打开它的地址 */
	@Test
	public void gameListOpensEntryInWebView() {
		Activity a = open(AlumnusCenterHomeActivity.class, new Intent());
		tap((AdapterView<?>) a.findViewById(R.id.gridview), 0);
		Activity games = open(AlumnusGameListActivity.class, next(a));
		ListView l = list(games);
		assertTrue(row(l, 0).contains("校友足球联赛"));
		tap(l, 0);
		Intent it = next(games);
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("/web/operate", it.getStringExtra("url"));
	}

	@Test
	public void contactsSortedByPinyinSearchedAndOpened() {
		Activity a = open(AlumnusContactListActivity.class, new Intent());
		ListView l = list(a);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			all.append(row(l, i));
		// Contacts are grouped under pinyin initials. An entry not starting with a letter, such as
		// 2008届班长, goes last under #.
		assertEquals("B|白雪|L|李娜|T|Tom|Z|张伟|#|2008届班长|", all.toString());
		((EditText) a.findViewById(R.id.edit_phone_book)).setText("LI");
		// Filtering by LI leaves only 李娜. The check accepts the header and name in one row, or
		// split over rows 0 and 1.
		assertEquals("L|李娜|", row(l, 0) + (l.getAdapter().getCount() == 1 ? "" : row(l, 1)));
		((EditText) a.findViewById(R.id.edit_phone_book)).setText("");
		assertEquals("B|白雪|", row(l, 0));
		((EditText) a.findViewById(R.id.edit_phone_book)).setText("1370");
		assertEquals(1, l.getAdapter().getCount());
		l.getAdapter().getView(0, null, l).findViewById(R.id.firend_list).performClick();
		Intent it = next(a);
		assertEquals("3", it.getStringExtra("id"));
		assertTrue(texts(open(AlumnusContactDetailActivity.class, it).getWindow().getDecorView())
				.endsWith("|白雪|会员|13700000003|2015届|艺术学院|美术学|美术151班|"));
	}

	@Test
	public void donationProjectOpensItsDetail() {
		Activity a = open(AlumnusContributeListActivity.class, new Intent().putExtra("title", "捐赠项目"));
		ListView l = list(a);
		assertEquals("图书馆建设基金|2023-09-01|120|", row(l, 1));
		tap(l, 2);
		Intent it = next(a);
		// The project id travels as a long extra, here 2 for row 2.
		assertEquals(2L, it.getLongExtra("id", 0));
		assertTrue(texts(open(AlumnusDonationDetailActivity.class, it).getWindow().getDecorView()).contains("资助家庭困难"));
	}

	@Test
	public void honourRollShowsMoneyInYuan() {
		ListView l = list(open(DonationListActivity.class, new Intent()));
		// Amounts are shown with the 元 suffix.
		assertEquals("张伟|图书馆建设基金|5000元|李娜|励志奖学金|2000元|", row(l, 1) + row(l, 2));
	}

	@Test
	public void schoolOrganizationsSortedAndOpenTheirInformation() {
		Activity a = open(SchoolListActivity.class, new Intent().putExtra("title", "学校机构"));
		ListView l = list(a);
		// From row 1 the organisations read 北京校友会, 深圳校友会, 校友总会.
		assertEquals("北京校友会|深圳校友会|校友总会|", row(l, 1) + row(l, 2) + row(l, 3));
		tap(l, 1);
		Intent it = next(a);
		assertEquals(InformationDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("10", it.getStringExtra("id"));
	}

	static String submit(Activity a) {
		// Toasts are reset so that a null return means no toast. Nothing waits here, so only a
		// toast raised during the click itself is seen.
		ShadowToast.reset();
		a.findViewById(R.id.tv_sponsor_donation).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static void fill(ListView l, int p, String text) {
		((EditText) l.getAdapter().getView(p, null, l).findViewById(R.id.et_content)).setText(text);
	}

	@Test
	public void sponsorDonationChecksFieldsSubmitsAndListsTheRecord() {
		login();
		Activity a = open(SponsorDonationActivity.class, new Intent().putExtra("title", "我要捐赠"));
		ListView l = list(a);
		// Fields are checked top to bottom: name, phone, email (empty is accepted), an amount
		// above 0, and an amount of at most 10000.
		assertEquals("姓名不能为空!", submit(a));
		fill(l, 1, "小张");
		fill(l, 2, "12345");
		assertEquals("手机号码不合法", submit(a));
		fill(l, 2, "13800000001");
		fill(l, 3, "bad");
		assertEquals("邮箱不合法", submit(a));
		fill(l, 3, "");
		fill(l, 4, "0");
		assertEquals("金额不正确", submit(a));
		fill(l, 4, "20000");
		assertEquals("金额不可超过10000，请重新输入", submit(a));
		fill(l, 4, "300");
		assertNull(submit(a));
		// The confirm dialog's yes button submits. idle runs the pending work before the result
		// dialog is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		idle();
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("操作成功", shadowOf(done).getMessage());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());

		// The right title text opens the record list, whose row 2 must read 图书馆建设基金 with ¥500.
		a.findViewById(R.id.textview_right_text).performClick();
		Activity records = open(DonationRecordsListActivity.class, next(a));
		ListView mine = list(records);
		assertTrue(row(mine, 2), row(mine, 2).matches("图书馆建设基金\\|.*\\|¥500\\|"));
		tap(mine, 2);
		Intent it = next(records);
		// The tapped record passes its id as a long and its uuid as a string.
		assertEquals(1L, it.getLongExtra("id", 0));
		assertEquals("a7c1", it.getStringExtra("uuid"));
		((android.view.ViewGroup) records.findViewById(R.id.tabbar)).getChildAt(1).performClick();
		// The second tab's row 2 must be a 校友爱心捐赠 entry shown without a ¥ amount.
		idle();
		String want = row(list(records), 2);
		assertTrue(want, want.startsWith("校友爱心捐赠|") && !want.contains("¥"));
	}
}
