/*
 * Robolectric tests for the timetable and English-score screens, each opened through a logged-in
 * service entry. The timetable tests open the week picker popup, choose a week by position and
 * wait for the day columns to reload, covering both a good load and an offline load that must
 * blank the day. The score tests read the summary and details screens, and open the score screen
 * with the server address pointing nowhere to check that its error dialog closes the screen.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.model.Configs;
import com.zc.hsxy.CourseListActivity;
import com.zc.hsxy.CourseListMsgActivity;
import com.zc.hsxy.EnglishScoreQueryResultActivity;
import com.zc.hsxy.EnglishScoreQueryResultDetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 课程表 (本周、换周、课程详情) 与英语成绩 (成绩、详情、出错关闭) */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	@Before
	public void login() {
		// Runs before every test, so each screen opens with a logged-in session.
		Campus.login();
	}

	@Test
	public void timetableShowsWeekAndCourse() throws Exception {
		CourseListActivity kcb = Campus.service("CourseList", CourseListActivity.class);
		// 2023-09-04 开学, 共 20 周: 今天已过学期, 停在第 20 周
		assertEquals("第20周", ((TextView) kcb.findViewById(R.id.textview_kcbweektop)).getText().toString());
		assertEquals("2023-2024学年 第一学期\n", Campus.texts(kcb.findViewById(R.id.textview_xnxq)));
		assertEquals("高等数学@教1-201\n", Campus.texts(kcb.findViewById(R.id.day_1)));
		// A day without courses renders as an empty string, not as a placeholder text.
		assertEquals("", Campus.texts(kcb.findViewById(R.id.day_3)));

		kcb.findViewById(R.id.group_kcb).performClick();
		ListView weeks = Campus.popup().getContentView().findViewById(R.id.listview);
		// The popup lists one row per week of the term, 20 in all.
		assertEquals(20, weeks.getAdapter().getCount());
		// Position 19 is week 20, the current week, which carries the extra marker.
		assertEquals("第20周（本周）\n", Campus.texts(weeks.getAdapter().getView(19, null, weeks)));
		// Positions are 0-based, so position 2 selects week 3, as the header check below shows.
		weeks.performItemClick(null, 2, 0);
		// Switching weeks reloads the table from the backend, so the test waits for the new course
		// instead of checking at once.
		assertTrue(TestBackend.until(() -> Campus.texts(kcb.findViewById(R.id.day_1)).contains("大学英语"), 5000));
		assertEquals("第3周", ((TextView) kcb.findViewById(R.id.textview_kcbweektop)).getText().toString());
		assertEquals("", Campus.texts(kcb.findViewById(R.id.day_3)));

		((ViewGroup) kcb.findViewById(R.id.day_1)).getChildAt(1).performClick();
		Activity msg = Campus.next(kcb, CourseListMsgActivity.class);
		// The details screen shows each course field on its own line, in this order.
		assertTrue(Campus.texts(msg), Campus.texts(msg).contains("大学英语\n教2-305\n陈老师\n3-4\n1-8\n"));
	}

	@Test
	public void timetableErrorClearsDays() throws Exception {
		CourseListActivity kcb = Campus.service("CourseList", CourseListActivity.class);
		// The whole week switch runs with the backend unreachable, so the failed load must clear
		// the day column.
		TestBackend.offline(() -> {
			kcb.findViewById(R.id.group_kcb).performClick();
			ListView weeks = Campus.popup().getContentView().findViewById(R.id.listview);
			weeks.performItemClick(null, 0, 0);
			assertTrue(TestBackend.until(() -> Campus.texts(kcb.findViewById(R.id.day_1)).isEmpty(), 5000));
		});
		// The header still moves to the chosen week even though its data failed to load.
		assertEquals("第1周", ((TextView) kcb.findViewById(R.id.textview_kcbweektop)).getText().toString());
	}

	@Test
	public void englishScoreAndDetails() throws Exception {
		EnglishScoreQueryResultActivity score = Campus.service("EnglishScore", EnglishScoreQueryResultActivity.class);
		String shown = Campus.texts(score);
		assertTrue(shown, shown.contains("512") && shown.contains("张明") && shown.contains("468.5") && shown.contains("87"));
		score.onScoreDetailClick(null);
		Activity details = Campus.next(score, EnglishScoreQueryResultDetailsActivity.class);
		// The details screen must show the first label of the english_grade array along with a
		// section score.
		assertTrue(Campus.texts(details).contains(details.getResources().getStringArray(R.array.english_grade)[0]));
		assertTrue(Campus.texts(details).contains("176"));
	}

	@Test
	public void englishScoreErrorClosesScreen() throws Exception {
		String url = Configs.ServerUrl;
		// The address is changed only while the activity is created, so its first request fails;
		// the finally block puts it back for later tests.
		Configs.ServerUrl = "http://127.0.0.1:1/app/";
		EnglishScoreQueryResultActivity score;
		try {
			score = Campus.service("EnglishScore", EnglishScoreQueryResultActivity.class);
		} finally {
			Configs.ServerUrl = url;
		}
		// A failed load leaves the screen open behind the dialog until the user answers it.
		assertFalse(score.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(score.isFinishing());
	}
}
