/*
 * Tests a club detail screen, opened through openResource with type 2 and id "4"; @Before logs in
 * and opens it fresh for each test. The first test checks the activity rows and that tapping each
 * kind of row routes to the right screen, including a survey that switches to its result screen
 * after an event. The second test checks the organization structure and switching to a previous
 * year through the picker screen's result. It then applies for a post twice, and the backend
 * refuses the second application.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.EventManager;
import com.zc.hsxy.CommunityActivitiesListActivity;
import com.zc.hsxy.CommunityApplyPositionActivity;
import com.zc.hsxy.CommunityOrganizStructeActivity;
import com.zc.hsxy.CommunityQueryPreviousActivity;
import com.zc.hsxy.CommunitydetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SurveyTopicActivity;
import com.zc.hsxy.SurveyTopicResultActivity;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.VoteActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** 社团详情里的活动列表 (问卷、投票、活动) 与组织架构 (往届、职位申请) */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	CommunitydetailsActivity club;

	@Before
	public void openClub() throws Exception {
		Campus.login();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DataLoader.getInstance().openResource(host, 2, new JSONObject().put("id", "4"));
		club = Campus.next(host, CommunitydetailsActivity.class);
	}

	@Test
	public void activitiesOpenTheirScreens() {
		club.findViewById(R.id.tv_btn_activities).performClick();
		CommunityActivitiesListActivity list = Campus.next(club, CommunityActivitiesListActivity.class);
		ListView lv = list.findViewById(R.id.puulto_listview);
		// Subtracting the pull-down header and the load-more footer leaves 4 data rows.
		assertEquals(4, lv.getAdapter().getCount() - 2);
		String first = Campus.texts(lv.getAdapter().getView(1, null, lv));
		// first is passed as the failure message, so a mismatch prints the row's full text.
		assertTrue(first, first.contains("新生篮球友谊赛") && first.contains("东区篮球场") && first.contains(list.getString(R.string.activitylist_unstart)));
		assertTrue(Campus.texts(lv.getAdapter().getView(2, null, lv)).contains("篮球社招新问卷：你最想参加的训练"));
		assertTrue(Campus.texts(lv.getAdapter().getView(4, null, lv)).contains(list.getString(R.string.activitylist_finish)));

		// A null view is passed, so the list's click listener has to work from the position alone.
		// Position 1 is the basketball match, whose intent carries id "21".
		lv.performItemClick(null, 1, 0);
		assertEquals("21", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
		lv.performItemClick(null, 2, 0);
		assertEquals(SurveyTopicActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// After event 10 is sent with id "22", tapping the same survey row starts
		// SurveyTopicResultActivity instead of SurveyTopicActivity.
		EventManager.getInstance().sendMessage(10, "22");
		// Gives the event 300 ms to be handled before the row is tapped again.
		TestBackend.until(() -> false, 300);
		lv.performItemClick(null, 2, 0);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(SurveyTopicResultActivity.class.getName(), it.getComponent().getClassName());
		// The key must be spelled "resouceType" exactly; any other key makes getIntExtra return
		// the default 0.
		assertEquals(3, it.getIntExtra("resouceType", 0));
		lv.performItemClick(null, 3, 0);
		it = shadowOf(list).getNextStartedActivity();
		assertEquals(VoteActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("23", it.getStringExtra("id"));
	}

	@Test
	public void structureShowsPeriodsAndTakesApplication() {
		club.findViewById(R.id.tv_btn_organize).performClick();
		CommunityOrganizStructeActivity st = Campus.next(club, CommunityOrganizStructeActivity.class);
		ListView lv = st.findViewById(R.id.puulto_listview);
		assertEquals(4, lv.getAdapter().getCount() - 2);
		// Row 1 reads the role and then the name, each followed by the "\n" that Campus.texts
		// appends.
		assertEquals("社长\n王强\n", Campus.texts(lv.getAdapter().getView(1, null, lv)));
		TextView nav = st.findViewById(R.id.textview_right_text);
		// Before any previous period is chosen, the right nav label shows the current calendar
		// year, so this check depends on the system clock.
		assertEquals("往届（" + Calendar.getInstance().get(Calendar.YEAR) + "）", nav.getText().toString());
		assertEquals(st.getString(R.string.text_zwsq), ((TextView) st.findViewById(R.id.apply_btn_submit)).getText().toString());

		nav.performClick();
		Intent it = shadowOf(st).getNextStartedActivity();
		// The picker receives the past years as one comma-separated string.
		assertEquals("2023,2022", it.getStringExtra("previous_year"));
		CommunityQueryPreviousActivity prev = Robolectric.buildActivity(CommunityQueryPreviousActivity.class, it).setup().get();
		// Picking position 0 makes the picker set its result. The test then hands that result back
		// to the structure screen by hand, since Robolectric does not deliver results between
		// activities.
		Campus.all(prev.getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 0, 0);
		shadowOf(st).receiveResult(it, shadowOf(prev).getResultCode(), shadowOf(prev).getResultIntent());
		// Three rows (header, one member, footer) means the chosen period has a single member.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 3, 5000));
		assertEquals("社长\n赵磊\n", Campus.texts(lv.getAdapter().getView(1, null, lv)));
		assertEquals("往届（2023）", nav.getText().toString());

		st.findViewById(R.id.apply_btn_submit).performClick();
		CommunityApplyPositionActivity apply = Campus.next(st, CommunityApplyPositionActivity.class);
		ListView posts = Campus.all(apply.getWindow().getDecorView(), ListView.class).get(0);
		// The list text holds only the two post names, so position 1 below picks the second post.
		assertEquals("宣传部长\n外联部长\n", Campus.texts(posts));
		posts.performItemClick(null, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A successful application finishes the screen and leaves the identify_commit_succeed
		// toast.
		assertTrue(TestBackend.until(apply::isFinishing, 5000));
		assertEquals(apply.getString(R.string.identify_commit_succeed), ShadowToast.getTextOfLatestToast());

		// A second screen built from the same intent applies for the same post. The backend's
		// refusal appears as a toast, and the screen stays open.
		CommunityApplyPositionActivity again = Robolectric.buildActivity(CommunityApplyPositionActivity.class, apply.getIntent()).setup().get();
		Campus.all(again.getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(() -> "你已申请过该职位".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(again.isFinishing());
	}
}
