/*
 * Tests the hobby group post list. The first test opens a group from its JSON data, checks the
 * header row and the seeded posts, follows the group and opens a post. It then passes the publish
 * protocol once, writes a post, and checks that the publish button now goes straight to the
 * editor. The second test points the server URL at an unreachable address so the group never
 * loads, and checks that the publish button then starts nothing, even with the protocol already
 * agreed.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.model.Configs;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.zc.hsxy.HobbyGroupListActivity;
import com.zc.hsxy.PostDetailsActivity;
import com.zc.hsxy.PublishActivity;
import com.zc.hsxy.PublishProtocolActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 兴趣小组帖子: 小组头、帖子列表、关注、打开帖子、同意协议后发帖 */
@RunWith(RobolectricTestRunner.class)
public class HobbyGroupTest {

	@Test
	public void groupPostsFollowAndPublish() {
		Campus.login();
		HobbyGroupListActivity g = Campus.open(HobbyGroupListActivity.class, new Intent().putExtra("data", "{\"id\":1,\"name\":\"羽毛球小组\"}"));
		ListView lv = g.findViewById(R.id.pullto_listview);
		TextView follow = g.findViewById(R.id.textview_attention);
		// Five rows: the pull header, the group header at position 1, two posts at positions 2 and
		// 3, and the load-more footer.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 5, 5000));
		// The regex drops everything before the group name, so any text ahead of it in the header
		// row is ignored.
		assertEquals("羽毛球小组\n0人关注\n+ 关注\n", Campus.texts(lv.getAdapter().getView(1, null, lv)).replaceAll("(?s)^.*?羽毛球小组", "羽毛球小组"));
		String first = Campus.texts(lv.getAdapter().getView(2, null, lv));
		// The pinned post comes first. Its text starts with the picture count, then the pinned
		// title, then the body.
		assertTrue(first, first.startsWith("共2张图片\n[置顶]周六羽毛球约场\n体育馆三号场，差两人\n"));
		assertTrue(Campus.texts(lv.getAdapter().getView(3, null, lv)).startsWith("新买的球拍\n"));

		follow.performClick();
		assertTrue(TestBackend.until(() -> "取消关注".equals(follow.getText().toString()), 5000));
		// After following, the group's count label changes from 0 to 1.
		assertEquals("1人关注", g.<TextView>findViewById(R.id.textview_count).getText().toString());

		// Row 3 is the second post, with id "62", and posts open with resouceType 9.
		lv.performItemClick(null, 3, 0);
		Intent post = Campus.next(g, PostDetailsActivity.class).getIntent();
		assertEquals("62", post.getStringExtra("id"));
		assertEquals(9, post.getIntExtra("resouceType", 0));

		g.findViewById(R.id.bottom).performClick();
		// With no stored agreement, the publish button starts the protocol screen for a result.
		ShadowActivity.IntentForResult agree = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(PublishProtocolActivity.class.getName(), agree.intent.getComponent().getClassName());
		PublishProtocolActivity protocol = Campus.open(PublishProtocolActivity.class, agree.intent);
		// Ticking the box enables the continue button, which sets the result code the group screen
		// reads.
		protocol.findViewById(R.id.group_check).performClick();
		assertTrue(protocol.findViewById(R.id.textview_continue).isEnabled());
		protocol.findViewById(R.id.textview_continue).performClick();
		// The protocol result is fed back by hand, and the group screen then starts the editor for
		// a result.
		shadowOf(g).receiveResult(agree.intent, shadowOf(protocol).getResultCode(), null);
		ShadowActivity.IntentForResult pub = shadowOf(g).getNextStartedActivityForResult();
		PublishActivity p = Campus.open(PublishActivity.class, pub.intent);
		java.util.List<EditText> edits = Campus.all(p.getWindow().getDecorView(), EditText.class);
		// In layout order the first EditText is the title and the second is the body, matching how
		// the new row's text begins.
		edits.get(0).setText("找球友");
		edits.get(1).setText("周日上午有空的来");
		p.findViewById(R.id.textview_right_text).performClick();
		assertTrue(TestBackend.until(p::isFinishing, 5000));
		shadowOf(g).receiveResult(pub.intent, shadowOf(p).getResultCode(), null);
		// The new post takes row 2, ahead of the posts that were there before.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 6, 5000));
		assertTrue(Campus.texts(lv.getAdapter().getView(2, null, lv)).startsWith("找球友\n周日上午有空的来\n"));
		// 已同意过协议: 直接发帖
		g.findViewById(R.id.bottom).performClick();
		assertEquals(PublishActivity.class.getName(), shadowOf(g).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void publishBeforeGroupLoadsDoesNothing() {
		Campus.login();
		// Stores the protocol agreement for the current user id, so a loaded group would send the
		// publish button straight to the editor.
		SharedPreferenceHandler.savePublishProtocolPost(RuntimeEnvironment.getApplication(), DataLoader.getInstance().getUsetInfoKey("id"));
		String url = Configs.ServerUrl;
		// Port 1 on localhost makes the group request fail. The finally block restores the URL so
		// that later requests reach the backend again.
		Configs.ServerUrl = "http://127.0.0.1:1/app/";
		HobbyGroupListActivity g;
		try {
			g = Campus.open(HobbyGroupListActivity.class, new Intent().putExtra("id", "1"));
		} finally {
			Configs.ServerUrl = url;
		}
		g.findViewById(R.id.bottom).performClick();
		// With no group loaded, the click starts nothing at all.
		assertNull(shadowOf(g).getNextStartedActivityForResult());
	}
}
