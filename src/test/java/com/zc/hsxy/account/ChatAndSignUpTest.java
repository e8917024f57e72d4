/*
 * Checks three flows against the local CampusServer: private chat opened from another user's
 * profile, the two-step sign-up, and parent verification. It reuses AccountTest's user lookup and
 * RegisterTest's typing, SMS and dialog helpers. The users collection is restored after each test
 * because sign-up adds a user and verification changes a user type.
 */
package com.zc.hsxy.account;

import static com.zc.hsxy.account.RegisterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.model.TaskType;
import com.util.MD5;
import com.zc.hsxy.*;
import com.zc.hsxy.alumnus_center.AreaScreens;
import com.zc.hsxy.phaset.register.IdentifyParentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.CampusServer;

/** 与他人私聊、旧的两步注册、家长认证 */
@RunWith(RobolectricTestRunner.class)
public class ChatAndSignUpTest {

	/**
	 * Snapshot and restore of the users collection, since sign-up adds a user and parent
	 * verification changes user 1's userType.
	 */
	@Rule
	public TestRule users = TestBackend.keep("users");

	/** 登录后从 2 号用户的主页点"发消息"，打开与他的对话 */
	static FeedbackActivity chatWithUser2() {
		// Logs in, opens user 2's profile, taps send message, and opens the FeedbackActivity that
		// the tap started, so the chat is with user 2.
		AreaScreens.login();
		PersonPageActivity page = AreaScreens.open(PersonPageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonPageActivity.class).putExtra("id", "2"));
		page.findViewById(R.id.btn_send_msg).performClick();
		return AreaScreens.open(FeedbackActivity.class, AreaScreens.next(page));
	}

	@Test
	public void chatFromPersonPageShowsThreadAndSends() {
		FeedbackActivity chat = chatWithUser2();
		// Texts are joined with "|", so the header must contain user 2's name as one whole piece
		// of text.
		assertTrue(AreaScreens.texts(chat.getWindow().getDecorView()).contains("小李|"));
		String s = AreaScreens.texts(AreaScreens.list(chat));
		// The conversation with user 2 is listed oldest first, and a message from another
		// conversation must not appear.
		assertTrue(s, s.indexOf("周末一起打球吗") >= 0 && s.indexOf("周末一起打球吗") < s.indexOf("好啊，几点") && !s.contains("作业写完了吗"));
		android.widget.EditText edit = ((com.priledor.CustomCommentView) chat.findViewById(R.id.custom_commentview)).getEditView();
		edit.setText("三点");
		AreaScreens.click(chat.getWindow().getDecorView(), "发送");
		assertTrue(TestBackend.until(() -> edit.length() == 0, 3000));
		assertTrue(AreaScreens.texts(AreaScreens.list(chat)).contains("三点"));
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("fromId", 2);
		// Reading the chat task directly with fromId 2 confirms that the server stored the sent
		// message.
		assertTrue(TestBackend.run(TaskType.TaskOrMethod_MessageListChat, p)[0].toString().contains("三点"));
	}

	@Test
	public void oldSignUpChecksRosterThenLogsInByPhone() {
		LoginRegisterFirstActivity first = Robolectric.buildActivity(LoginRegisterFirstActivity.class).setup().get();
		type(first, R.id.editview_name, "赵雪");
		type(first, R.id.editview_card, "20230001");
		// Student number 20230001 does not match the name on the roster, so a dialog refuses it;
		// 20230005 passes and the second step opens.
		AlertDialog no = dialog(() -> first.findViewById(R.id.textview_loginwelcome_next).performClick());
		assertEquals("身份信息不符", shadowOf(no).getMessage().toString());
		no.dismiss();
		type(first, R.id.editview_card, "20230005");
		first.findViewById(R.id.textview_loginwelcome_next).performClick();
		assertTrue(TestBackend.until(() -> shadowOf(first).peekNextStartedActivity() != null, 5000));
		LoginRegisterSecondActivity second = open(LoginRegisterSecondActivity.class, first);
		type(second, R.id.editview_nickname, "雪儿");
		type(second, R.id.editview_pahone, "13800000012");
		sendSms(second, R.id.editview_image_authcode, R.id.textview_seconds);
		type(second, R.id.editview_authcode, sms("13800000012"));
		type(second, R.id.editview_password, "abc123");
		type(second, R.id.editview_password_more, "abc124");
		// Repeat passwords that differ are caught on the client by toast before any registration
		// request.
		assertEquals(second.getString(R.string.login_register_password_more_same), toast(second, () -> second.findViewById(R.id.textview_loginwelcome_done).performClick()));
		type(second, R.id.editview_password_more, "abc123");
		AlertDialog ok = dialog(() -> second.findViewById(R.id.textview_loginwelcome_done).performClick());
		assertEquals(second.getString(R.string.login_register_success), shadowOf(ok).getMessage().toString());
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(second::isFinishing, 2000));
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", "13800000012");
		p.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + "abc123")));
		// Logs in with the new phone number as the account, hashing the password the same way as
		// loginWith; the returned user info must include the roster's class name.
		Object r = TestBackend.run(TaskType.TaskOrMethod_UserLogin, p)[0];
		assertTrue(String.valueOf(r), r.toString().contains("数学2302班"));
	}

	@Test
	public void parentPicksRelationAndVerifiesByChildId() {
		AreaScreens.login();
		IdentifyParentActivity f = AreaScreens.open(IdentifyParentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IdentifyParentActivity.class));
		type(f, R.id.edt_xm_parent, "赵父");
		// Submitting without a relation gives identify_relation_hint first, before any other
		// check.
		assertEquals(f.getString(R.string.identify_relation_hint), commit(f));
		f.findViewById(R.id.tv_relation).performClick();
		ListView rel = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Index 1 in the relation popup is 母亲; the separator is stripped from the text before
		// comparing.
		AreaScreens.tap(rel, 1);
		assertEquals("母亲", AreaScreens.texts(f.findViewById(R.id.tv_relation)).replace("|", ""));
		type(f, R.id.edt_xm_student, "赵雪");
		type(f, R.id.edt_sfz, "110101200503030000");
		// An ID number that does not match the child is refused by the server; the matching one
		// shows a success dialog without a toast (commit returns null).
		assertEquals("身份信息不符", commit(f));
		type(f, R.id.edt_sfz, "110101200503035678");
		assertEquals("认证成功", shadowOf(dialog(() -> assertNull(commit(f)))).getMessage().toString());
		// A successful verification sets user 1's userType to 3 on the server.
		assertEquals(3, AccountTest.user(1).get("userType").getAsInt());
	}
}
