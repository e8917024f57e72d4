/*
 * Checks the home tab's feed list: the banner, the service grid, 20 rows on the first page,
 * load-more and pull-to-refresh, keeping the feed when the backend is down, and the screens opened
 * from rows, banner and services. texts flattens a view's texts through StartApp.texts with each
 * text followed by a newline. row and rows skip the pull header and home header at the top of the
 * adapter and the footer after the last row. pull fakes a downward drag on the list.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.elmevia.FrameActivity;
import com.zc.hsxy.phaset.ImageTextActivity;
import com.zc.hsxy.phaset.ServicesMoreListActivity;
import com.zc.hsxy.teaching_center.CoursewareListActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 首页: 信息流 (banner、服务、分页)、打开条目、banner、服务与全部服务 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	FrameActivity frame;
	ListView list;

	@Before
	public void start() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		frame = StartApp.start();
		list = frame.findViewById(R.id.pullto_listview);
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		StartApp.texts(v, b);
		return b.toString();
	}

	/** 下一个启动的页面的类名 */
	static String next(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** 第 i 条信息 (列表里前有下拉头和首页头部) */
	String row(int i) {
		// i + 2 skips the pull header and the home header.
		return texts(list.getAdapter().getView(i + 2, null, list));
	}

	int rows() {
		// Subtracts the two headers and the load-more footer, for example 23 adapter items give 20
		// rows.
		return list.getAdapter().getCount() - 3;
	}

	ViewGroup services() {
		return frame.findViewById(R.id.service).findViewById(R.id.gridview);
	}

	static void pull(ListView list) {
		// A press at y 10, moves to 100, 110 and 400, then a release at 400, all at x 50: a long
		// downward drag that starts a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 110 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
	}

	@Test
	public void feedShowsBannerServicesAndRows() {
		assertEquals(2, ((ViewGroup) frame.findViewById(R.id.banner).findViewById(R.id.pageguide)).getChildCount());
		ViewGroup grid = services();
		// Nine services plus the "全部服务" cell at index 9.
		assertEquals(10, grid.getChildCount());
		assertEquals("课程表\n", texts(grid.getChildAt(0)));
		assertEquals("全部服务\n", texts(grid.getChildAt(9)));
		assertEquals(20, rows());
		assertEquals("2023级新生开学典礼举行\n紧急\n2023-09-01\n128\n", row(0));
		assertTrue(row(1).contains("热门"));
		assertTrue(row(2).contains("活动"));
		assertTrue(row(3), row(3).contains("篮球社\n36\n发布于2023-09-04\n"));
	}

	@Test
	public void loadMoreAppendsAndPullRefreshReplaces() {
		// Selecting a position near the end triggers load-more, which appends one row, 20 to 21.
		list.setSelection(list.getCount() - 2);
		assertTrue(TestBackend.until(() -> rows() == 21, 5000));
		assertTrue(row(20).startsWith("校园简讯第15期\n校园资讯\n"));
		assertFalse(texts(list).contains("正在加载..."));
		list.setSelection(0);
		// The pull is sent only once the list reports position 0 as first visible.
		TestBackend.until(() -> list.getFirstVisiblePosition() == 0, 1000);
		pull(list);
		assertTrue(TestBackend.until(() -> rows() == 20, 5000));
	}

	@Test
	public void backendDownKeepsFeed() {
		// While the backend is offline, a pull shows the network toast and the 20 loaded rows
		// stay.
		TestBackend.offline(() -> {
			pull(list);
			assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		});
		assertEquals(frame.getString(R.string.internet_avaiable_false), ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows());
	}

	/** 后台不通时拉到底加载更多, 失败后回到顶部 */
	private void failLoadMore() {
		TestBackend.offline(() -> {
			list.setSelection(list.getCount() - 2);
			assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		});
		list.setSelection(0);
		TestBackend.until(() -> list.getFirstVisiblePosition() == 0, 1000);
	}

	@Test
	public void failedLoadMoreThenPullRefreshReplaces() {
		failLoadMore();
		pull(list);
		// "正在刷新..." shows right after the pull, so a failed load-more does not stop a refresh.
		assertTrue(texts(list).contains("正在刷新..."));
		assertTrue(TestBackend.until(() -> !texts(list).contains("正在刷新..."), 5000));
		assertEquals(20, rows());
	}

	@Test
	public void failedLoadMoreRetriesTheSamePage() {
		failLoadMore();
		list.setSelection(list.getCount() - 2);
		assertTrue(TestBackend.until(() -> rows() == 21, 5000));
		// The retry loads the same next page, so row 20 is the same item as in a successful first
		// load-more.
		assertTrue(row(20).startsWith("校园简讯第15期\n"));
	}

	@Test
	public void feedItemOpensItsDetail() {
		// Position 2 is the first feed row; opening it raises its view count from 128 to 129 in
		// the feed.
		list.performItemClick(null, 2, 0);
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals(InformationDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(row(0).contains("129"));
		Activity detail = Robolectric.buildActivity(InformationDetailsActivity.class, it).setup().get();
		assertTrue(TestBackend.until(() -> detail.findViewById(R.id.textview_date) != null, 5000));
		assertTrue(texts((View) detail.findViewById(R.id.textview_date).getParent()).startsWith("2023级新生开学典礼举行\n"));
	}

	@Test
	public void bannerOpensItsResource() {
		Gallery g = frame.findViewById(R.id.banner).findViewById(R.id.gallery);
		// Rounds the selected position down to even and adds 1, so an odd position is clicked, for
		// example 4 gives 5 and 7 gives 7; that item is image-text resource "6".
		g.performItemClick(null, g.getSelectedItemPosition() / 2 * 2 + 1, 0);
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals(ImageTextActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("6", it.getStringExtra("id"));
	}

	@Test
	public void serviceOpensItsScreen() {
		// Service 4 opens the second-hand search without login; service 0, "课程表", needs login, so
		// LoginActivity is started.
		services().getChildAt(4).performClick();
		assertEquals(SecondHandSearchActivity.class.getName(), next(frame));
		services().getChildAt(0).performClick();
		assertEquals(LoginActivity.class.getName(), next(frame));
	}

	@Test
	public void allServicesListsTheGroups() {
		// "全部服务" passes hotType "1" to ServicesMoreListActivity.
		services().getChildAt(9).performClick();
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals("1", it.getStringExtra("hotType"));
		ServicesMoreListActivity more = Robolectric.buildActivity(ServicesMoreListActivity.class, it).setup().get();
		View root = more.getWindow().getDecorView();
		assertTrue(TestBackend.until(() -> texts(root).contains("课程表"), 5000));
		assertTrue(texts(root).startsWith("‹\n全部服务\n"));
		assertTrue(texts(root).contains("学习\n课程表\n课件\n教学中心\n"));
		((ViewGroup) root.findViewById(R.id.gridview)).getChildAt(1).performClick();
		assertEquals(CoursewareListActivity.class.getName(), next(more));
		// Back finishes the more list.
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(more.isFinishing());
	}
}
