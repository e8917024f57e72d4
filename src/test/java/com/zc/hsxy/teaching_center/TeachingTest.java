package com.zc.hsxy.teaching_center;

import static com.zc.hsxy.alumnus_center.AreaScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priledor.CommentSpecialView;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 教学中心：首页、课件 (列表、搜索、详情)、在线考试、在线教学 (列表、搜索、详情的点赞与评论) */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {

	@Test
	public void homeShowsFeedAndOpensResourcesAndServices() {
		Activity a = open(TeachingCenterHomeActivity.class, new Intent());
		ListView l = list(a);
		assertEquals("数据结构 第一讲|2023-09-08|45|高等数学（上）课件|2023-09-07|30|", row(l, 2) + row(l, 3));
		tap(l, 2);
		Intent it = next(a);
		// The first feed entry leads to the teaching detail, and its id is passed as the string
		// "1", not as a number.
		assertEquals(OnlineTeachingDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		assertEquals("课件|在线考试|在线教学|", texts(grid));
		// Grid position 0 is the courseware entry, as the texts just checked show.
		tap(grid, 0);
		assertEquals(CoursewareListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/**
	 * The toast is reset first so that an earlier one is not taken for this search's result. Empty
	 * text gives the search prompt, a query with no match gives no_data, and a hit shows its rows
	 * and leaves no toast, so the helper returns null.
	 */
	static String search(Activity a, String text) {
		ShadowToast.reset();
		EditText et = a.findViewById(R.id.editview);
		et.setText(text);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void coursewareListSearchAndDetail() {
		Activity a = open(CoursewareListActivity.class, new Intent());
		ListView l = list(a);
		assertEquals("高等数学（上）课件|下载|第一章 函数.pdf|上传时间：2023-09-07|第二章 极限.pdf|上传时间：2023-09-07|", row(l, 1));
		tap(l, 2);
		assertEquals("2", next(a).getStringExtra("id"));
		a.findViewById(R.id.ico_search).performClick();
		// The search screen is opened from the intent that the search icon started.
		Activity s = open(CoursewareSearchActivity.class, next(a));
		assertEquals(s.getString(R.string.teaching_center_search), search(s, ""));
		assertEquals(s.getString(R.string.no_data), search(s, "物理"));
		assertNull(search(s, "数学"));
		assertTrue(row(list(s), 1).startsWith("高等数学（上）课件|"));
		tap(list(s), 1);
		Activity d = open(CoursewareDetailActivity.class, next(s));
		assertEquals("第一章 函数.pdf|第二章 极限.pdf|", texts(d.findViewById(R.id.ll_files)));
		click(d.findViewById(R.id.ll_files), "第二章 极限.pdf");
		Intent web = next(d);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http://dcsapi.com/?k=YOUR_DCS_API_KEY&url=http://127.0.0.1:"));
		assertTrue(web.getStringExtra("url").endsWith("/web/ch2"));
		// Courseware 2 has no files, so its file list must not be visible. The check accepts both
		// GONE and INVISIBLE.
		d = open(CoursewareDetailActivity.class, new Intent().putExtra("id", "2"));
		assertNotEquals(android.view.View.VISIBLE, d.findViewById(R.id.ll_files).getVisibility());
	}

	@Test
	public void examsListPendingAndTakenWithPassOrFail() {
		login();
		Activity a = open(OnlineExamListActivity.class, new Intent());
		assertEquals("高等数学期中考试|2023-2024学年 第1学期|考试日期：2023-11-10|", row(list(a), 2));
		((ViewGroup) a.findViewById(R.id.tabbar)).getChildAt(1).performClick();
		idle();
		assertEquals("大学英语期末考试|及格|2022-2023学年 第2学期|考试日期：2023-06-20|86分|"
				+ "线性代数期末考试|不及格|2022-2023学年 第2学期|考试日期：2023-06-22|52分|", row(list(a), 2) + row(list(a), 3));
	}

	@Test
	public void onlineTeachingListSearchOpensDetail() {
		Activity a = open(OnlineTeachingListActivity.class, new Intent());
		ListView l = list(a);
		assertEquals("数据结构 第一讲|教学视频|2023-09-08|45|", row(l, 2));
		// The view for adapter position 1 is the search entry, and clicking it starts the search
		// screen.
		l.getAdapter().getView(1, null, l).performClick();
		Activity s = open(OnlineTeachingSearchActivity.class, next(a));
		assertEquals(s.getString(R.string.teaching_center_search), search(s, ""));
		assertEquals(s.getString(R.string.no_data), search(s, "化学"));
		assertNull(search(s, "物理"));
		tap(list(s), 1);
		assertEquals("2", next(s).getStringExtra("id"));
	}

	@Test
	public void onlineTeachingDetailLikesAndComments() {
		Activity a = open(OnlineTeachingDetailActivity.class, new Intent().putExtra("id", "1"));
		// Sending a comment without a session only brings up the login notice dialog.
		click(a.getWindow().getDecorView(), "发送");
		assertEquals(a.getString(R.string.login_notify), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		login();
		// The screen is opened again after login so that it loads with the session.
		a = open(OnlineTeachingDetailActivity.class, new Intent().putExtra("id", "1"));
		ListView l = list(a);
		TextView likes = a.findViewById(R.id.tv_praise_num);
		assertEquals("1", likes.getText());
		a.findViewById(R.id.tv_praise).performClick();
		idle();
		assertEquals("2", likes.getText());
		((CommentSpecialView) a.findViewById(R.id.view_comment_special)).getEditView().setText("讲得很清楚");
		click(a.getWindow().getDecorView(), "发送");
		idle();
		assertEquals("小张：讲得很清楚|刚刚|评论（1）|", row(l, 2) + texts(a.findViewById(R.id.tv_comment_num)));
		// Clicking the content of one's own comment asks to delete it. Confirming with the
		// positive button brings the count back to 0.
		l.getAdapter().getView(2, null, l).findViewById(R.id.group_content).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("评论（0）|", texts(a.findViewById(R.id.tv_comment_num)));
		// A fresh screen still shows 2, so the like was stored by the backend and not only in the
		// view.
		a = open(OnlineTeachingDetailActivity.class, new Intent().putExtra("id", "1"));
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_praise_num)).getText());
	}
}
