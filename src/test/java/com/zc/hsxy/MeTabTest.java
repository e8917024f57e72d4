/*
 * Each test starts logged in through LoginTest.loggedIn and taps one entry on the person page.
 * open asserts the class the entry starts and builds that activity, and shown collects its visible
 * texts. Messages, favourites and the account screen must show only the current user's data and
 * open details by id.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmevia.FrameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "我的"的入口：消息、收藏、我的资料各自打开并显示当前用户的数据 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	FrameActivity frame;

	@Before
	public void login() {
		frame = LoginTest.loggedIn();
	}

	<T extends Activity> T open(int entry, Class<T> cls) {
		LoginTest.mePage(frame).getView().findViewById(entry).performClick();
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static String shown(Activity a) {
		return HomeTabTest.texts(a.getWindow().getDecorView());
	}

	@Test
	public void messagesListTheUsersMessages() {
		MyMessageActivity msg = open(R.id.group_person_message, MyMessageActivity.class);
		assertTrue(TestBackend.until(() -> shown(msg).contains("系统将于周六凌晨维护"), 5000));
		String s = shown(msg);
		assertTrue(s, s.contains("你收藏的资讯有了新评论") && s.contains("2023级新生开学典礼举行"));
		// This message exists but is not the user's, so it must stay out of the list.
		assertFalse(s.contains("欢迎使用掌上校园"));
		ListView list = msg.findViewById(R.id.pullto_listview);
		// Tapping the third row must hide that row's unread marker and start the detail for news
		// id "1".
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.view_unread).getVisibility());
		Intent it = shadowOf(msg).getNextStartedActivity();
		assertEquals(InformationDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
	}

	@Test
	public void favouritesListByTabAndOpen() {
		MyFavoriteActivity fav = open(R.id.group_person_favorite, MyFavoriteActivity.class);
		assertTrue(TestBackend.until(() -> shown(fav).contains("2023级新生开学典礼举行"), 5000));
		assertFalse(shown(fav).contains("校园服务大厅正式上线"));
		// The list is the root view of the fragment in layout_group, so switching tabs below
		// replaces what it shows.
		ListView list = (ListView) fav.getSupportFragmentManager().findFragmentById(R.id.layout_group).getView();
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("1", shadowOf(fav).getNextStartedActivity().getStringExtra("id"));
		((ViewGroup) fav.findViewById(R.id.layout_tabbar)).getChildAt(1).performClick();
		assertTrue(TestBackend.until(() -> shown(fav).contains("秋季运动会报名"), 5000));
		// The second tab is a different category, so the first tab's item must be gone.
		assertFalse(shown(fav).contains("2023级新生开学典礼举行"));
	}

	@Test
	public void accountShowsTheUser() {
		MyAccountActivity account = open(R.id.group_person_head, MyAccountActivity.class);
		String s = shown(account);
		assertTrue(s, s.contains("小张") && s.contains("13800000001"));
	}
}
