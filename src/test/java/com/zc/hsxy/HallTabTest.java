/*
 * Checks the hall tab: each test starts the app, clicks tab 1 and waits up to 5 seconds for the
 * hot service type grid's parent to turn visible. The tests then compare the section text,
 * flattened by HomeTabTest.texts, and check the screens that item, type and "more" clicks start,
 * using open to build the next started activity from its intent.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elmevia.FrameActivity;
import com.zc.hsxy.phaset.ServiceTypeListActivity;
import com.zc.hsxy.phaset.ServicesMoreListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 大厅: banner、服务类型、热门服务/办事/视频及其更多 */
@RunWith(RobolectricTestRunner.class)
public class HallTabTest {

	FrameActivity frame;

	@Before
	public void start() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		frame = StartApp.start();
		((ViewGroup) frame.findViewById(R.id.view_channel_tabbar)).getChildAt(1).performClick();
		// The wait's result is not asserted; if loading is late, the tests fail on their own
		// checks instead.
		TestBackend.until(() -> frame.findViewById(R.id.view_hotservicetype) != null
				&& ((View) frame.findViewById(R.id.view_hotservicetype).getParent()).getVisibility() == View.VISIBLE, 5000);
	}

	static String texts(View v) {
		return HomeTabTest.texts(v);
	}

	View view(int id) {
		return frame.findViewById(id);
	}

	GridView grid(int id) {
		// Each hall section holds its items in a child grid with the id gridview.
		return view(id).findViewById(R.id.gridview);
	}

	/** 打开下一个启动的页面 */
	static Activity open(Activity from, Class<? extends Activity> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	@Test
	public void hallShowsBannerTypesAndHotGroups() {
		// The hall banner shows one page.
		assertEquals(1, ((ViewGroup) view(R.id.pageguide)).getChildCount());
		assertEquals("学习\n生活\n办事\n", texts(view(R.id.view_hotservicetype)));
		assertTrue(texts(view(R.id.view_hotservice)).startsWith("热门服务\n更多\n课程表\n校园缴费\n"));
		assertTrue(texts(view(R.id.view_hotwork)).startsWith("热门办事\n更多\n离校手续\n问卷调查\n"));
		assertTrue(texts(view(R.id.view_hotcourse)).startsWith("热门视频\n更多\n课件\n教学中心\n"));
		Gallery g = view(R.id.gallery).findViewById(R.id.gallery);
		// Clicking the gallery's selected item opens information resource "2".
		g.performItemClick(null, g.getSelectedItemPosition(), 0);
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals(InformationDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("id"));
	}

	@Test
	public void serviceTypeOpensItsServices() {
		GridView types = grid(R.id.view_hotservicetype);
		// Position 1 is the "生活" type, which becomes the title of ServiceTypeListActivity.
		types.performItemClick(types.getChildAt(1), 1, 0);
		Activity list = open(frame, ServiceTypeListActivity.class);
		View root = list.getWindow().getDecorView();
		assertTrue(TestBackend.until(() -> texts(root).contains("校园缴费"), 5000));
		// Screen text starts with the back mark "‹" and then the title.
		assertTrue(texts(root).startsWith("‹\n生活\n"));
		assertTrue(texts(root).contains("校园缴费\n学费与一卡通充值\n二手市场\n"));
		((ListView) list.findViewById(R.id.puulto_listview)).performItemClick(null, 2, 0);
		assertEquals(SecondHandSearchActivity.class.getName(), HomeTabTest.next(list));
	}

	@Test
	public void hotItemsOpenAndMoreListsTheirType() {
		GridView hot = grid(R.id.view_hotwork);
		// The first hot work item needs login, and the test is logged out, so LoginActivity is
		// started.
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		assertEquals(LoginActivity.class.getName(), HomeTabTest.next(frame));
		view(R.id.view_hotcourse).findViewById(R.id.group_service_more).performClick();
		Activity more = open(frame, ServicesMoreListActivity.class);
		View root = more.getWindow().getDecorView();
		assertTrue(TestBackend.until(() -> texts(root).contains("课件"), 5000));
		String shown = texts(root);
		assertTrue(shown, shown.startsWith("‹\n更多服务\n"));
		// The more list for hot courses shows only the "学习" group, so "生活" must be absent.
		assertTrue(shown, shown.contains("学习\n课件\n教学中心\n"));
		assertFalse(shown, shown.contains("生活"));
	}
}
