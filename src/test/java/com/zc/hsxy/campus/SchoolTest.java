/*
 * Tests leaving school and the new-student checklist. The leave-school screen shows one pager page
 * and one top-bar entry per step, each step marked done or not, and its consult button opens
 * OnlineConsultActivity with QAType_LXBL. The checklist test logs in as account 20240003 and reads
 * the header's completed count. It then expands a row's description by clicking it and opens the
 * online consult screen.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.model.DefineHandler;
import com.zc.hsxy.EnterSchoolActivity;
import com.zc.hsxy.LeaveSchoolActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 离校手续 (各环节的页与办理状态、咨询) 与新生入学事项 (完成数、展开说明、咨询) */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

	@Test
	public void leaveSchoolPagesAndConsult() throws Exception {
		Campus.login();
		LeaveSchoolActivity leave = Campus.service("LeaveSchool", LeaveSchoolActivity.class);
		assertEquals(View.GONE, leave.findViewById(R.id.leaveSchool_empty_data).getVisibility());
		ViewPager pager = leave.findViewById(R.id.view_pager);
		// Four pages, one for each leave-school step.
		assertEquals(4, pager.getAdapter().getCount());
		String done = leave.getString(R.string.enter_school_content_text1), todo = leave.getString(R.string.enter_school_content_text2);
		assertEquals("图书归还\n" + done + "\n到图书馆一楼办理借阅清退\n", Campus.texts(pager.getChildAt(0)));
		assertTrue(Campus.texts(pager.getChildAt(1)).startsWith("宿舍退房\n" + todo));
		// The top bar holds one view per step plus three other children.
		assertEquals(4, ((ViewGroup) leave.findViewById(R.id.layout_topView)).getChildCount() - 3);

		leave.online_consult_Click(null);
		Intent it = Campus.next(leave, OnlineConsultActivity.class).getIntent();
		assertEquals(DefineHandler.QAType_LXBL, it.getStringExtra("typeNum"));
	}

	@Test
	public void enterSchoolChecklist() throws Exception {
		Campus.login("20240003");
		EnterSchoolActivity enter = Campus.service("EnterSchool", EnterSchoolActivity.class);
		ListView lv = enter.findViewById(R.id.enter_school_listview);
		String header = Campus.texts(lv.getAdapter().getView(1, null, lv));
		// The header is expected to show 1, the number of finished items for this account.
		assertTrue(header, header.contains("1"));
		View row = lv.getAdapter().getView(2, null, lv);
		assertTrue(Campus.texts(row).contains("信息登记\n" + enter.getString(R.string.enter_school_content_text1)));
		// The description stays hidden until the row is clicked, and the click expands it inside
		// the same row view.
		assertFalse(Campus.texts(row).contains("填写个人与家庭信息"));
		row.findViewById(R.id.list_item_layout).performClick();
		assertTrue(Campus.texts(row).contains("填写个人与家庭信息"));
		assertTrue(Campus.texts(lv.getAdapter().getView(3, null, lv)).contains("录取通知书\n" + enter.getString(R.string.enter_school_content_text2)));
		enter.onClickOnlineButton(null);
		Campus.next(enter, OnlineConsultActivity.class);
	}
}
