/*
 * Tests two services opened through the router: adding a bank card in the payment centre, and the
 * survey home screen. The bank card test feeds invalid inputs and reads each toast, then saves a
 * valid card and finds it in the stub server's stored cards. The survey test opens a listed
 * survey, then temporarily removes every survey from the stub activities to check the empty-data
 * dialog, and restores the list afterwards.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.model.DataLoader;
import com.zc.hsxy.R;
import com.zc.hsxy.SurveyTopicActivity;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.pay.AddBankCard;
import com.zc.hsxy.survey.SurveyHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CampusServer;

/** 支付中心的添加银行卡与问卷调查首页 */
@RunWith(RobolectricTestRunner.class)
public class PayCostSurveyTest {

	/** 先查姓名、卡号、16-21 位, 再由后台查卡号是否全为数字; 合格的卡存到当前用户, 选的是第二家银行 */
	@Test
	public void addBankCard() throws Exception {
		Campus.login();
		AddBankCard a = Campus.service("BankCard", AddBankCard.class);
		ViewGroup banks = a.findViewById(R.id.bank_card_group);
		// Waits until three banks are shown. Index 1 is picked later and is expected to be 中国建设银行.
		assertTrue(TestBackend.until(() -> banks.getChildCount() == 3, 5000));
		assertTrue(Campus.texts(banks).contains("中国建设银行"));
		assertEquals("姓名不能为空", add(a, "", ""));
		assertEquals("卡号不能为空", add(a, "张三", ""));
		// 15 digits is too short, and the 22 digits on the next line are too long; both are
		// refused before any request is made.
		assertEquals("请输入正确卡号", add(a, "张三", "622200001234567"));
		assertEquals("请输入正确卡号", add(a, "张三", "6222000012345678901234"));
		// This value is 17 characters long, so it passes the length check but contains dashes, and
		// it gets a different message.
		assertEquals("请输入正确的姓名和卡号", add(a, "张三", "6222-0000-1234-56"));
		assertFalse(a.isFinishing());
		banks.getChildAt(1).performClick();
		// Takes the first 13 digits of the current time in milliseconds plus "888", giving a
		// 16-digit, all-numeric number that changes between runs.
		String card = String.valueOf(System.currentTimeMillis()).substring(0, 13) + "888";
		add(a, "张三", card);
		assertTrue(TestBackend.until(a::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject saved = null;
		for (JsonElement e : CampusServer.data("bankCards"))
			if (e.getAsJsonObject().get("cardNum").getAsString().equals(card)) saved = e.getAsJsonObject();
		assertEquals(DataLoader.getInstance().getHeaderUsetId(), saved.get("userId").getAsString());
		assertEquals("中国建设银行", saved.get("bankName").getAsString());
	}

	static String add(AddBankCard a, String name, String card) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_card_num)).setText(card);
		// Clearing the toasts first means the wait below reacts only to a toast from this click.
		ShadowToast.reset();
		a.findViewById(R.id.btn_add_bank_card).performClick();
		// Returns the toast text, or null when the screen finished without showing a toast.
		TestBackend.until(() -> ShadowToast.getLatestToast() != null || a.isFinishing(), 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 列出存着的问卷, 点一项打开该问卷; 没有问卷也没有横幅时提示无数据, 确定后关闭 */
	@Test
	public void surveyHome() throws Exception {
		Campus.login();
		SurveyHomeActivity s = Campus.service("Survey", SurveyHomeActivity.class);
		ListView lv = s.findViewById(R.id.puulto_listview);
		assertTrue(TestBackend.until(() -> Campus.texts(s).contains("篮球社招新问卷"), 5000));
		// Position 2, counting the header rows, is the basketball survey.
		lv.performItemClick(null, 2, 0);
		SurveyTopicActivity topic = Campus.next(s, SurveyTopicActivity.class);
		assertTrue(TestBackend.until(() -> Campus.texts(topic).contains("篮球社招新问卷：你最想参加的训练"), 5000));

		// saved is a deep copy, so the removals below do not affect it. The finally block puts the
		// original entries back in order even if an assertion fails.
		JsonArray acts = CampusServer.data("activities"), saved = acts.deepCopy();
		try {
			for (int i = acts.size() - 1; i >= 0; i--)
				if (acts.get(i).getAsJsonObject().has("isSurveyTopic")) acts.remove(i);
			SurveyHomeActivity empty = Campus.service("Survey", SurveyHomeActivity.class);
			assertTrue(TestBackend.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(empty.getString(R.string.no_data_inmediatery), shadowOf(d).getMessage());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(TestBackend.until(empty::isFinishing, 5000));
		} finally {
			while (acts.size() > 0) acts.remove(0);
			acts.addAll(saved);
		}
	}
}
