/*
 * Covers the four inner tabs of the schoolmate tab. tab starts the app once into the frame field,
 * opens bottom tab 3, selects an inner tab and waits for a known text. shown reads visible texts
 * under layout_schoolmate_content, and content finds the first view of a class there. Clicks are
 * checked through started, which takes the next started intent and asserts its target class.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.TaskType;
import com.zc.hsxy.phaset.GroupListActivity;
import com.zc.hsxy.phaset.SchoolmateCommunityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Schoolmate tab (FragmentSchoolmate): inner tabs, class feed, hobby groups, group types and groups, alumni feed. */
@RunWith(RobolectricTestRunner.class)
public class SchoolmateTabTest {

	FrameActivity frame;

	/** Starts the app once, selects the schoolmate tab and its inner tab, and waits until text shows. */
	String tab(int inner, String waitFor) {
		// frame starts null in each test, so each test starts the app once and later calls only
		// switch inner tabs.
		if (frame == null) {
			frame = StartApp.start();
			click(R.id.view_channel_tabbar, 3);
		}
		click(R.id.view_schoolmate_tabbar, inner);
		// The result of the wait is not checked here, so a timeout shows up in the caller's
		// contains assertion, with the text as its message.
		TestBackend.until(() -> shown().contains(waitFor), 10000);
		return shown();
	}

	void click(int bar, int i) {
		((ViewGroup) frame.findViewById(bar)).getChildAt(i).performClick();
		// The condition never holds, so this is a fixed pause after every click.
		TestBackend.until(() -> false, 300);
	}

	String shown() {
		StringBuilder out = new StringBuilder();
		StartApp.texts(frame.findViewById(R.id.layout_schoolmate_content), out);
		return out.toString();
	}

	<T extends View> T content(Class<T> cls) {
		return (T) find(frame.findViewById(R.id.layout_schoolmate_content), cls);
	}

	/**
	 * The search is depth first and checks v before its children. The first matching subtree wins,
	 * and the result is null when nothing matches.
	 */
	static View find(View v, Class<?> cls) {
		if (cls.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null)
				return f;
		}
		return null;
	}

	static Intent started(Activity from, Class<?> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void innerTabsAndClassFeed() {
		String s = tab(0, "班级读书会");
		ViewGroup bar = frame.findViewById(R.id.view_schoolmate_tabbar);
		String[] names = { "班级", "兴趣", "社团", "校友" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) bar.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
			// Only the selected inner tab, index 0, shows its underline.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, bar.getChildAt(i).findViewById(R.id.view_line).getVisibility());
		}
		// 帖子(9) 显示阅读数 77; 活动(3) 显示类型、进行中、地址, 不显示阅读数 9
		assertTrue(s, s.matches("(?s).*宿舍楼下的晚霞\n[^\n]+\n77\n.*") && s.contains("班级读书会\n图书馆三楼\n") && s.contains("进行中\n活动\n"));
		// The activity item's read count of 9 must not be shown.
		assertFalse(s, s.contains("\n9\n"));
		ListView list = content(ListView.class);
		// Position 3 is data item 1, because the pull header and the banner take rows 0 and 1.
		list.performItemClick(null, 3, 0); // 行 = 数据 + 2 (下拉头, 横幅)
		assertEquals("7", started(frame, ActivityDetailsActivity.class).getStringExtra("id"));
		((android.widget.AdapterView<?>) list.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		assertEquals("8", started(frame, InformationDetailsActivity.class).getStringExtra("id"));

		// 离开再回到同学页, 内页仍可切换
		click(R.id.view_channel_tabbar, 2);
		click(R.id.view_channel_tabbar, 3);
		assertTrue(tab(3, "校友企业招聘会").contains("校友返校日安排"));
		assertTrue(tab(0, "班级读书会").contains("宿舍楼下的晚霞"));
	}

	@Test
	public void hobbyGroups() {
		String s = tab(1, "科幻读书会");
		assertTrue(s, s.contains("运动（2）\n羽毛球小组\n夜跑小组\n阅读（1）\n科幻读书会"));
		ExpandableListView list = content(ExpandableListView.class);
		// The packed position is group 1 (reading), child 0 (the sci-fi reading group).
		// getFlatListPosition turns it into the row index performItemClick expects.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent it = started(frame, HobbyGroupListActivity.class);
		assertTrue(it.getStringExtra("data").contains("科幻读书会"));
		Robolectric.buildActivity(HobbyGroupListActivity.class, it).setup();
	}

	@Test
	public void groupTypesAndGroups() {
		String s = tab(2, "文艺");
		assertTrue(s, s.contains("体育\n球类、跑步、健身\n文艺"));
		content(ListView.class).performItemClick(null, 1, 0);
		Intent it = started(frame, GroupListActivity.class);
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, it).setup().get();
		ListView list = groups.findViewById(R.id.listview);
		TestBackend.until(() -> list.getAdapter().getCount() > 2, 10000);
		StringBuilder out = new StringBuilder();
		StartApp.texts(list, out);
		assertTrue(out.toString(), out.toString().contains("篮球社") && out.toString().contains("跑步协会"));
		assertFalse(out.toString(), out.toString().contains("合唱团"));
		// Row 2 must open the group with id 10.
		list.performItemClick(null, 2, 0);
		assertEquals("10", started(groups, CommunitydetailsActivity.class).getStringExtra("id"));
	}

	@Test
	public void alumniFeed() {
		String s = tab(3, "校友企业招聘会");
		assertTrue(s, s.contains("校友返校日安排"));
		content(ListView.class).performItemClick(null, 1, 0);
		assertEquals("9", started(frame, InformationDetailsActivity.class).getStringExtra("id"));
	}

	/** An error reply (no connection) is toasted and the group lists keep what they show. */
	@Test
	public void groupListsOnErrorReply() {
		tab(2, "文艺");
		Error down = new Error(frame.getString(R.string.internet_avaiable_false));
		SchoolmateCommunityFragment types = (SchoolmateCommunityFragment) frame.getSupportFragmentManager()
				.findFragmentById(R.id.layout_schoolmate_content);
		// The callback is called directly with the error, without a request. The toast must repeat
		// the message, and the types already shown must stay.
		types.taskFinished(TaskType.TaskOrderMethod_GetTypeList, down, true);
		assertEquals(down.getMessage(), ShadowToast.getTextOfLatestToast());
		assertTrue(shown().contains("文艺"));
		content(ListView.class).performItemClick(null, 1, 0);
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, started(frame, GroupListActivity.class)).setup().get();
		// Reset so the toast checked next comes from GroupListActivity and not from the fragment's
		// earlier one.
		ShadowToast.reset();
		groups.taskFinished(TaskType.TaskOrderMethod_ListCommunities, down, true);
		assertEquals(down.getMessage(), ShadowToast.getTextOfLatestToast());
	}
}
