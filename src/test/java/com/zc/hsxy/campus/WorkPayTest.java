/*
 * A Robolectric test that pays for an approved, chargeable application on the general-affairs form
 * and checks what happens on return. Pressing the pay button starts WebViewActivity with the order
 * text in its "result" extra. The test then opens that page itself and makes its web client handle
 * the app's payment-result address, which must close the page. Finally it waits for the form's
 * button to show the pay label again.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 通用办事: 已通过且收费的申请立即支付, 支付页返回后申请仍待付款 */
@RunWith(RobolectricTestRunner.class)
public class WorkPayTest {

	@Test
	public void payApprovedApplicationStaysUnpaid() {
		Campus.login();
		UniOfficesActivity a = UniOfficesTest.tab(Campus.open(UniOfficesActivity.class, new Intent().putExtra("id", "127")), 2);
		UniOfficesTest.button(a).performClick();
		// The payment request is asynchronous, so the test waits until an activity has actually
		// been started.
		assertTrue(TestBackend.until(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getBooleanExtra("isTybs", false));
		String data = it.getStringExtra("result");
		// The order string carries the amount and subject that the backend computed for this
		// application.
		assertTrue(data, data.contains("total_amount=10.00") && data.contains("subject=补办学生证"));

		WebViewActivity pay = Campus.open(WebViewActivity.class, it);
		WebView web = pay.findViewById(R.id.webview);
		// Handing the payment-result address to the page's client is what finishes the payment
		// page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "localaccesshsej://paymentresult");
		assertTrue(pay.isFinishing());
		// 表单按服务端重载: 申请仍待付款
		UniOfficesTest.button(a).setText("");
		assertTrue(TestBackend.until(() -> "立即支付".equals(UniOfficesTest.button(a).getText().toString()), 5000));
	}
}
