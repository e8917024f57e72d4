/*
 * Tests the one-card records. Opening the OneCard service first finishes that screen and starts
 * the protocol screen. After the user agrees, a new card screen lists only the logged-in user's
 * records. The second test adds 20 copies to the stub data to check paging.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.priledor.PullToRefreshListView;
import com.zc.hsxy.OneCardSolutionActivity;
import com.zc.hsxy.PublishProtocolActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.CampusServer;

/** 一卡通: 先同意协议, 再看自己的流水 (充值为 +, 消费为 -) */
@RunWith(RobolectricTestRunner.class)
public class OneCardTest {

	@Rule
	public TestRule kept = TestBackend.keep("oneCards");

	@Test
	public void agreeThenOwnRecords() throws Exception {
		Campus.login();
		OneCardSolutionActivity first = Campus.service("OneCard", OneCardSolutionActivity.class);
		// Without an agreement, the card screen finishes at once and hands over to the protocol
		// screen.
		assertTrue(first.isFinishing());
		PublishProtocolActivity protocol = Campus.next(first, PublishProtocolActivity.class);
		protocol.findViewById(R.id.group_check).performClick();
		protocol.findViewById(R.id.textview_continue).performClick();
		OneCardSolutionActivity card = Campus.next(protocol, OneCardSolutionActivity.class);
		ListView lv = card.findViewById(R.id.pull_to_refresh_listview);
		// Four rows: the header, the user's two records and the footer.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 4, 5000)); // 下拉头、本人两条、加载更多
		assertTrue(Campus.texts(lv.getAdapter().getView(1, null, lv)).startsWith("第一食堂消费\n-12.50元\n"));
		assertTrue(Campus.texts(lv.getAdapter().getView(2, null, lv)).startsWith("支付宝充值\n+100.00元\n"));
	}

	/** 满一页 (20 条) 时拉到底加载第二页 */
	@Test
	public void fullPageLoadsNextPageAtBottom() throws Exception {
		TestBackend.start();
		JsonArray cards = CampusServer.data("oneCards");
		for (int i = 0; i < 20; i++) {
			// Each copy is a deep copy of record 0, so the original is untouched, and each gets
			// its own id from 100 to 119.
			JsonObject o = cards.get(0).getAsJsonObject().deepCopy();
			o.addProperty("id", 100 + i);
			cards.add(o);
		}
		Campus.login();
		PublishProtocolActivity protocol = Campus.next(Campus.service("OneCard", OneCardSolutionActivity.class), PublishProtocolActivity.class);
		protocol.findViewById(R.id.group_check).performClick();
		protocol.findViewById(R.id.textview_continue).performClick();
		PullToRefreshListView lv = Campus.next(protocol, OneCardSolutionActivity.class).findViewById(R.id.pull_to_refresh_listview);
		// 22 rows are the header, a full page of 20 records and the footer, although the user now
		// has 22 records.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 22, 5000));
		// Reports the first visible row as 12 with 10 rows visible out of 22, so the footer is on
		// screen and the next page is requested. The remaining 2 records bring the count to 24.
		lv.onScroll(lv, 12, 10, 22);
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 24, 5000));
	}
}
