package com.zc.hsxy.teaching_center;

import static com.zc.hsxy.alumnus_center.AreaScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.priledor.PullToRefreshListView;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.work_log.view.PracticeLogListActivity;
import com.zc.hsxy.work_log.view.WorkLogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CampusServer;

/** 实习日志：实习列表，实习中的写日志，已完成的看老师批阅 */
@RunWith(RobolectricTestRunner.class)
public class PracticeLogTest {

	/**
	 * Puts the internships collection back after each test, because the second test appends ten
	 * rows to it and those rows must not reach the other test.
	 */
	@Rule
	public TestRule keep = TestBackend.keep("internships");

	@Test
	public void internshipsListWriteLogAndShowRemark() {
		login();
		Activity a = open(PracticeLogListActivity.class, new Intent());
		ListView l = list(a);
		assertEquals("Java开发实习生|实习中|星辰科技有限公司|行政助理|已完成|海川贸易公司|", row(l, 1) + row(l, 2));
		tap(l, 1);
		Intent it = next(a);
		Activity log = open(WorkLogActivity.class, it);
		ListView logs = list(log);
		assertEquals("Java开发实习生  星辰科技有限公司|提交|实习日志（1）|熟悉项目代码|2023-09-08|", row(logs, 1) + row(logs, 2));
		// A fresh view for adapter position 1 holds the log form, and the EditText is the first
		// child of its second child, so a layout change there breaks this cast chain.
		View header = logs.getAdapter().getView(1, null, logs);
		((EditText) ((ViewGroup) ((ViewGroup) header).getChildAt(1)).getChildAt(0)).setText("完成登录模块");
		click(header, "提交");
		idle();
		assertEquals(log.getString(R.string.saveInternLog_submit_successful), ShadowToast.getTextOfLatestToast());
		// Reopening with the same intent loads the logs again from the backend, so the count shows
		// 2 only if the submit was stored.
		logs = list(open(WorkLogActivity.class, it));
		assertTrue((row(logs, 1) + row(logs, 2)).startsWith("Java开发实习生  星辰科技有限公司|提交|实习日志（2）|完成登录模块|"));
		// Taps the list on the first screen again, and next(a) now gives the intent for the
		// finished internship.
		tap(l, 2);
		logs = list(open(WorkLogActivity.class, next(a)));
		assertEquals("行政助理  海川贸易公司|实习日志（1）|", row(logs, 1));
		assertEquals("工作认真，表现良好。|2023-07-22|", row(logs, logs.getAdapter().getCount() - 1));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() {
		login();
		JsonArray all = CampusServer.data("internships");
		// The copies get ids 100 to 109 and names 岗位0 to 岗位9, so twelve internships make the list
		// longer than its first load.
		for (int i = 0; i < 10; i++) {
			JsonObject o = all.get(0).getAsJsonObject().deepCopy();
			o.addProperty("id", 100 + i);
			o.addProperty("stationName", "岗位" + i);
			all.add(o);
		}
		PullToRefreshListView l = (PullToRefreshListView) list(open(PracticeLogListActivity.class, new Intent()));
		int count = l.getAdapter().getCount();
		TestBackend.offline(() -> {
			// Reports the whole list as visible, which is its end, so the next page is asked for
			// while the server URL is unreachable.
			l.onScroll(l, 0, count, count);
			assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		});
		// The same scroll after ServerUrl is restored must bring two more rows, starting with 岗位8,
		// so the failed attempt did not move the list past that page.
		l.onScroll(l, 0, count, count);
		assertTrue(TestBackend.until(() -> l.getAdapter().getCount() == count + 2, 5000));
		assertTrue(row(l, count - 1).startsWith("岗位8|"));
	}
}
