/*
 * Reaches the comment list through the "more comments" footer of information item 1's detail
 * screen, then lists, posts, replies and deletes comments against the test backend. The kept rule
 * wraps every test with TestBackend.keep for the discussions data. Each test calls open() first,
 * because the helpers read the comments and list fields it sets. rows, row and text index comments
 * without the list's header and footer. send types into the comment bar and clicks its send
 * control, and confirm presses the positive button of the latest dialog and then drains the main
 * looper.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.priledor.CommentSpecialView;
import com.zc.hsxy.phaset.CommentListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** 资讯详情的"更多评论" -> 评论列表：列出、发表、回复、删除，未登录与超过 300 字的检查 */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

	@Rule
	public TestRule kept = TestBackend.keep("discussions");

	CommentListActivity comments;
	ListView list;

	/** 打开资讯 1 的详情 (同 openResource)，点评论多于 3 条时出现的底部"更多评论" */
	void open() {
		TestBackend.start();
		// These are the extras a resource of type 4 opens with; the keys must match what
		// InformationDetailsActivity reads.
		Intent it = new Intent().putExtra("id", "1").putExtra("resouceType", 4);
		InformationDetailsActivity detail = Robolectric.buildActivity(InformationDetailsActivity.class, it).setup().get();
		ListView detailList = detail.findViewById(R.id.pullto_listview);
		assertTrue(TestBackend.until(() -> detailList.getAdapter() != null, 5000));
		// The last adapter position is the footer; it turns visible only when there are more than
		// three comments, so the test waits for that before clicking.
		View footer = detailList.getAdapter().getView(detailList.getAdapter().getCount() - 1, null, detailList);
		assertTrue(TestBackend.until(() -> footer.getVisibility() == View.VISIBLE, 5000));
		footer.performClick();
		// The footer click starts the comment list, which is built from the intent it started.
		comments = Robolectric.buildActivity(CommentListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		list = comments.findViewById(R.id.pullto_listview);
		// The backend data holds four comments for item 1.
		assertTrue(TestBackend.until(() -> rows() >= 4, 5000));
	}

	int rows() {
		// Subtracts the header and footer rows, for example an adapter count of 6 gives 4
		// comments.
		return list.getAdapter().getCount() - 2;
	}

	View row(int i) {
		// i + 1 skips the header row.
		return list.getAdapter().getView(i + 1, null, list);
	}

	String text(int i) {
		return ((TextView) row(i).findViewById(R.id.textview_title)).getText().toString();
	}

	String title() {
		return ((TextView) comments.findViewById(R.id.textview_title)).getText().toString();
	}

	void send(String content) {
		CommentSpecialView bar = comments.findViewById(R.id.view_comment_special);
		bar.getEditView().setText(content);
		((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
	}

	/** 如手指那样点显示着 text 的那条评论, 点在文字末尾 (名字以外) */
	void tapComment(String text) {
		// Child views have real positions only after layout, so this waits until no layout is
		// pending before looking them up.
		assertTrue(TestBackend.until(() -> !list.isLayoutRequested(), 5000));
		TextView t = null;
		for (int c = 0; c < list.getChildCount(); c++) {
			TextView v = list.getChildAt(c).findViewById(R.id.textview_title);
			// If several rows match, the last one found is used; if none is on screen, t stays
			// null and the lines below throw NullPointerException.
			if (v != null && v.getText().toString().equals(text)) t = v;
		}
		int[] at = new int[2], l = new int[2];
		t.getLocationInWindow(at);
		list.getLocationInWindow(l);
		// x is the right end of the first text line minus 2 px, in list coordinates, so the tap
		// lands on the comment text rather than the name; y is the middle of the view.
		float x = at[0] - l[0] + t.getLayout().getLineRight(0) - 2, y = at[1] - l[1] + t.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap that the list passes to the
		// row.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog button's click work before the caller checks its results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listSendReplyDelete() {
		open();
		// The title shows the comment count, 4 from the backend data.
		assertEquals("评论（4）", title());
		assertEquals("小李：同学们加油", text(0));
		send("新评论");
		// While logged out, sending shows a login prompt; confirming it starts LoginActivity.
		confirm();
		Intent it = shadowOf(comments).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		// Logs in through the login screen UI.
		LoginTest.tryLogin(Robolectric.buildActivity(LoginActivity.class, it).setup().get(), TestBackend.ACCOUNT, TestBackend.PASSWORD);
		assertTrue(DataLoader.getInstance().isLogin());

		// After login the same text is posted; it appears on top as row 0, and the count rises to
		// 5.
		send("新评论");
		assertTrue(TestBackend.until(() -> rows() == 5, 5000));
		assertEquals("小张：新评论", text(0));
		// Clicking another user's comment (row 1) turns the comment bar into a reply to that user,
		// shown in its hint.
		row(1).findViewById(R.id.group_content).performClick();
		assertEquals("回复 小李：", ((CommentSpecialView) comments.findViewById(R.id.view_comment_special)).getEditView().getHint().toString());
		send("谢谢");
		assertTrue(TestBackend.until(() -> rows() == 6, 5000));
		assertEquals("小张 回复 小李：谢谢", text(0));
		assertEquals("评论（6）", title());

		// Clicking your own newest comment, the reply, asks to delete it; confirming removes it,
		// and the count drops back to 5.
		row(0).findViewById(R.id.group_content).performClick();
		confirm();
		assertTrue(TestBackend.until(() -> rows() == 5, 5000));
		assertEquals("小张：新评论", text(0));
		assertEquals("评论（5）", title());
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("resourceType", 4);
		p.put("resourceId", "1");
		// The stored discussions must keep the new comment and no longer hold the deleted reply.
		String stored = TestBackend.run(TaskType.TaskOrMethod_DiscussListDiscussions, p)[0].toString();
		assertTrue(stored.contains("新评论") && !stored.contains("谢谢"));
	}

	/**
	 * Logs in straight through the backend with a fixed password digest, without the UI.
	 */
	static void login() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", TestBackend.ACCOUNT);
		p.put("password", "bcdca13bad91127a4201eb59e42ba605");
		TestBackend.run(TaskType.TaskOrMethod_UserLogin, p);
	}

	@Test
	public void tapOnCommentTextReplies() {
		open();
		login();
		tapComment("小李：同学们加油");
		assertEquals("回复 小李：", ((CommentSpecialView) comments.findViewById(R.id.view_comment_special)).getEditView().getHint().toString());
	}

	@Test
	public void replyNeedsLoginAndLongTextIsRefused() {
		open();
		row(0).findViewById(R.id.group_content).performClick();
		// While logged out, clicking a comment shows the login notice dialog instead of starting a
		// reply.
		assertEquals(comments.getString(R.string.login_notify), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		login();
		// 301 copies of one character, one over the 300-character limit.
		send(new String(new char[301]).replace('\0', '长'));
		// The condition never holds, so this only spends 500 ms, letting any request the send
		// might have made finish.
		TestBackend.until(() -> false, 500);
		assertEquals(comments.getString(R.string.publish_content_up), ShadowToast.getTextOfLatestToast());
		// The refused text added no row, so there are still 4.
		assertEquals(rows() + "", "4");
	}

	@Test
	public void deleteRemovesTheChosenCommentWhenAnotherArrivesMeanwhile() {
		open();
		login();
		// Checks that deleting the chosen comment works while another post is still in flight.
		int n = rows();
		String top = text(0);
		send("第一条");
		assertTrue(TestBackend.until(() -> rows() == n + 1, 5000));
		send("第二条");
		// Row 0 is still "第一条" here; the delete dialog opens before "第二条" arrives and shifts the
		// rows.
		row(0).findViewById(R.id.group_content).performClick(); // 删"第一条", 此时"第二条"尚未回来
		assertTrue(TestBackend.until(() -> rows() == n + 2, 5000));
		confirm();
		// The comment removed must be the one chosen, "第一条", not the one now at the top, so "第二条"
		// stays first, followed by the original top comment.
		assertTrue(TestBackend.until(() -> rows() == n + 1, 5000));
		assertEquals("小张：第二条", text(0));
		assertEquals(top, text(1));
	}
}
