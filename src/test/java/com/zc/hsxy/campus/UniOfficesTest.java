/*
 * Robolectric tests for the general-affairs screens: the "my applications" list, the questions and
 * consulting tab, and the online form with submit and withdraw. The small helpers select a tab and
 * then let pending work run, fetch the form header at list position 1, fetch the single bottom
 * button whose label tracks the application state, and read the latest alert message. The form
 * test runs in order: required-field refusals, a submit, a reopen that shows the stored values,
 * then two withdrawals, the second of which the backend refuses.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DefineHandler;
import com.util.TabBarView;
import com.zc.hsxy.R;
import com.zc.hsxy.SingleOnLineConsultChatActivity;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.unioffices.MyUniOfficesActivity;
import com.zc.hsxy.phaset.unioffices.SingleSelectView;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 通用办事: 我的申请、事项常见问题与咨询、在线办理 (填表提交、撤回) */
@RunWith(RobolectricTestRunner.class)
public class UniOfficesTest {

	/**
	 * Returns the same activity, so calls can chain after opening it.
	 */
	static UniOfficesActivity tab(UniOfficesActivity a, int index) {
		a.<TabBarView>findViewById(R.id.tabbar).selectItem(index);
		Campus.idle();
		return a;
	}

	/**
	 * Position 0 is the list's pull-down header, so position 1 is the first content view, which is
	 * the form on the form tab.
	 */
	static View header(Activity a) {
		ListView lv = a.findViewById(R.id.listview);
		return lv.getAdapter().getView(1, null, lv);
	}

	/**
	 * The first Button in the bottom bar is the one whose label changes between submit, cancel and
	 * pay.
	 */
	static Button button(Activity a) {
		return Campus.all(a.findViewById(R.id.group_content_bottom), Button.class).get(0);
	}

	/**
	 * Reads the most recent alert dialog, so it must be called after the dialog it checks has been
	 * shown.
	 */
	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void myApplicationsQuestionsAndApprovedForm() throws Exception {
		Campus.login();
		MyUniOfficesActivity my = Campus.service("UniOffices", MyUniOfficesActivity.class);
		ListView lv = Campus.all(my.getWindow().getDecorView(), ListView.class).get(0);
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 4, 5000)); // 下拉头、空提示头、一条、加载更多
		// Position 2 is the single application row, after the two header rows counted above.
		String row = Campus.texts(lv.getAdapter().getView(2, null, lv));
		assertTrue(row, row.contains("补办学生证\n") && row.contains("审核通过\n"));
		lv.performItemClick(null, 2, 0);
		UniOfficesActivity a = Campus.next(my, UniOfficesActivity.class);
		// The application id is passed as a String extra.
		assertEquals("127", a.getIntent().getStringExtra("id"));

		tab(a, 2); // 已通过且收费: 显示意见与支付
		assertTrue(Campus.texts(header(a)).contains("材料齐全，请缴费"));
		assertEquals("立即支付", button(a).getText().toString());

		tab(a, 1); // 常见问题与咨询
		ListView qa = a.findViewById(R.id.listview);
		assertTrue(TestBackend.until(() -> qa.getAdapter().getCount() == 3, 5000));
		// Position 1 is the first question, after the header at position 0.
		assertEquals("1. 工本费怎么交？\n", Campus.texts(qa.getAdapter().getView(1, null, qa)));
		qa.performItemClick(null, 1, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The answer text reaches the web page through the "result" extra rather than through a
		// URL.
		assertTrue(web.getStringExtra("result").contains("审核通过后在本页在线支付。"));
		a.findViewById(R.id.tv_onlineconsult).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleOnLineConsultChatActivity.class.getName(), chat.getComponent().getClassName());
		// The consulting chat is told which question category it serves through the "type" extra.
		assertEquals(DefineHandler.QAType_TYBS, chat.getStringExtra("type"));
	}

	@Test
	public void applyCheckRequiredSubmitAndCancel() {
		Campus.login();
		// Opening application 126 directly on tab 2 shows its form, not yet submitted.
		UniOfficesActivity a = tab(Campus.open(UniOfficesActivity.class, new Intent().putExtra("id", "126")), 2);
		assertEquals("提交", button(a).getText().toString());
		button(a).performClick(); // 必选项未选: 不提交
		assertEquals("请选择用途", dialog());
		SingleSelectView use = Campus.all(header(a), SingleSelectView.class).get(0);
		// An option's label is a TextView inside a clickable parent, so the parent is clicked to
		// select it.
		for (TextView t : Campus.all(use, TextView.class))
			if (t.getText().toString().equals("实习")) ((View) t.getParent()).performClick();
		button(a).performClick();
		assertEquals("请填写备注", dialog());

		Campus.all(header(a), EditText.class).get(0).setText("学校实习用");
		button(a).performClick();
		// A successful submit turns the bottom button into the cancel action; the test waits for
		// that change.
		assertTrue(TestBackend.until(() -> "取消申请".equals(button(a).getText().toString()), 5000));
		assertEquals("提交成功，请等待审核", dialog());
		// 重新打开: 所填的值由服务端带回
		UniOfficesActivity again = tab(Campus.open(UniOfficesActivity.class, new Intent().putExtra("id", "126")), 2);
		assertEquals("学校实习用", Campus.all(header(again), EditText.class).get(0).getText().toString());
		// getCheckId returns the backend id of the chosen option, not its label.
		assertEquals("12", Campus.all(header(again), SingleSelectView.class).get(0).getCheckId());

		// The first activity still shows the pending state, so its button withdraws the
		// application.
		button(a).performClick(); // 撤回待审核的申请
		assertTrue(TestBackend.until(() -> "提交".equals(button(a).getText().toString()), 5000));
		assertEquals("已取消申请", dialog());
		button(again).performClick(); // 已撤回, 再撤回: 服务端拒绝
		assertTrue(TestBackend.until(() -> "当前状态不能取消申请".equals(dialog()), 5000));
	}
}
