/*
 * Drives the comment bar on an information detail screen, which is opened through
 * DataLoader.openResource with type 4 and id "8". An over-long comment is refused with a toast,
 * and a normal one is posted and shows up as a new row. After the screen is reopened the comment
 * is still there, and it is then deleted through a confirm dialog. The row count taken once the
 * article has loaded is the baseline for every later check.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.model.DataLoader;
import com.priledor.CommentSpecialView;
import com.zc.hsxy.InformationDetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 资讯详情: 发表评论、删除自己的评论、超长评论 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Test
	public void commentSendAndDelete() throws Exception {
		Campus.login();
		// A bare Activity serves only as the caller from which openResource starts the detail
		// screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DataLoader.getInstance().openResource(host, 4, new JSONObject().put("id", "8"));
		InformationDetailsActivity d = Campus.next(host, InformationDetailsActivity.class);
		ListView lv = d.findViewById(R.id.pullto_listview);
		// Waits for more than two rows, so that the article body at position 1 has loaded before
		// it is read.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() > 2, 5000));
		assertTrue(Campus.texts(lv.getAdapter().getView(1, null, lv)).contains("奖学金评定通知"));
		// Baseline row count: posting should add exactly one row, and deleting should bring the
		// count back to this value.
		int empty = lv.getAdapter().getCount();
		CommentSpecialView bar = d.findViewById(R.id.view_comment_special);

		// A comment of 301 characters is answered with the publish_content_up toast instead of
		// being posted, so the row count does not change.
		char[] longText = new char[301];
		java.util.Arrays.fill(longText, '好');
		bar.getEditView().setText(new String(longText));
		d.onSendClick(null);
		assertEquals(d.getString(R.string.publish_content_up), ShadowToast.getTextOfLatestToast());

		bar.getEditView().setText("恭喜获奖的同学");
		d.onSendClick(null);
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == empty + 1, 5000));
		// The new comment is expected at position 2, right after the article row.
		assertTrue(Campus.texts(lv.getAdapter().getView(2, null, lv)).contains("恭喜获奖的同学"));

		// 重新打开: 评论已存下
		d = Campus.open(InformationDetailsActivity.class, d.getIntent());
		ListView lv2 = d.findViewById(R.id.pullto_listview);
		assertEquals(empty + 1, lv2.getAdapter().getCount());
		// Clicking the content of the user's own comment brings up an AlertDialog, and its
		// positive button confirms the deletion.
		lv2.getAdapter().getView(2, null, lv2).findViewById(R.id.group_content).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(() -> lv2.getAdapter().getCount() == empty, 5000));
		// A fresh open after the deletion checks that the removal was stored as well.
		assertEquals(empty, Campus.open(InformationDetailsActivity.class, d.getIntent()).<ListView>findViewById(R.id.pullto_listview).getAdapter().getCount());
	}
}
