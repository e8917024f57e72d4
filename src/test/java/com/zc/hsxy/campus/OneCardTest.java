package com.zc.hsxy.campus;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.zc.hsxy.OneCardSolutionActivity;
import com.zc.hsxy.PublishProtocolActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 一卡通: 先同意协议, 再看自己的流水 (充值为 +, 消费为 -) */
@RunWith(RobolectricTestRunner.class)
public class OneCardTest {

	@Test
	public void agreeThenOwnRecords() throws Exception {
		Campus.login();
		OneCardSolutionActivity first = Campus.service("OneCard", OneCardSolutionActivity.class);
		assertTrue(first.isFinishing());
		PublishProtocolActivity protocol = Campus.next(first, PublishProtocolActivity.class);
		protocol.findViewById(R.id.group_check).performClick();
		protocol.findViewById(R.id.textview_continue).performClick();
		OneCardSolutionActivity card = Campus.next(protocol, OneCardSolutionActivity.class);
		ListView lv = card.findViewById(R.id.pull_to_refresh_listview);
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 4, 5000)); // 下拉头、本人两条、加载更多
		assertTrue(Campus.texts(lv.getAdapter().getView(1, null, lv)).startsWith("第一食堂消费\n-12.50元\n"));
		assertTrue(Campus.texts(lv.getAdapter().getView(2, null, lv)).startsWith("支付宝充值\n+100.00元\n"));
	}
}
