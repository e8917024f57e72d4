/*
 * Robolectric tests for the dormitory, admission notice and entrance education enrolment steps of
 * one new-student account. The helpers open a step through EnrolMoreTest.step, wait for its
 * content to load, and choose entries in the dormitory pickers once each popup is showing. The
 * dormitory tests follow the required order of room type, building, floor, room and bed. They
 * check that changing a room voids the chosen bed, and that each out-of-order, floorless or full
 * choice is refused.
 */
package com.zc.hsxy.phaset.enrollment;

import static com.zc.hsxy.phaset.enrollment.EnrolTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.view.ViewGroup;

import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.phaset.enrollment.activity.EnrolStepActivity;
import com.zc.hsxy.phaset.enrollment.activity.EntranceEducationActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitoryCheckInActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitorySelectActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersInformBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 迎新报到环节 (新生 20240004): 宿舍入住与选择、录取通知书、入学教育 */
@RunWith(RobolectricTestRunner.class)
public class EnrolStepsTest {

	/** 登录后从迎新首页"办理报到"点名为 name 的环节，打开它所启动的页面 */
	static <T extends Activity> T step(String name, Class<T> cls) throws Exception {
		// Every test here uses the same new-student account, so the saved dormitory and step
		// states carry over between the tests that rely on them.
		return EnrolMoreTest.step("20240004", name, cls);
	}

	/**
	 * Waits for the step's content to load, then returns the same activity so calls can chain.
	 */
	static <T extends Activity> T loaded(T a) {
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.all_view).isShown(), 5000));
		return a;
	}

	/** 等选择列表弹出后选第 i 项 */
	static void pick(int i) {
		// The popup opens only after its list has loaded, so choosing earlier would act on a stale
		// or missing popup.
		assertTrue(TestBackend.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5000));
		choose(i);
	}

	static String info(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.tv_info);
	}

	/** 宿舍入住: 未选宿舍时去选择；选好床位保存后两处都显示所选床位 */
	@Test
	public void dormCheckInLeadsToBedChoiceAndShowsIt() throws Exception {
		NewcomersDormitoryCheckInActivity in = loaded(step("宿舍入住", NewcomersDormitoryCheckInActivity.class));
		// Without a chosen dormitory, the check-in step shows the go-choose text.
		assertEquals(in.getString(R.string.enrol_dormitory_check_in_info3), info(in));
		in.findViewById(R.id.btn_dorm_checkin_jump).performClick();
		// Tapping jump closes check-in and starts the selection screen.
		assertTrue(in.isFinishing());
		NewcomersDormitorySelectActivity sel = loaded(open(in, NewcomersDormitorySelectActivity.class));
		assertTrue(sel.findViewById(R.id.ll_dorm_select).isShown());
		sel.findViewById(R.id.ll_dorm_checkin_type).performClick();
		pick(0); // 四人间 -> 宿舍楼列表
		pick(0); // 1号楼
		sel.findViewById(R.id.ll_dorm_checkin_floor).performClick();
		pick(0); // 1层
		sel.findViewById(R.id.ll_dorm_checkin_room).performClick();
		pick(0); // 101
		assertTrue(TestBackend.until(() -> sel.findViewById(R.id.ll_selected_dormitory).isShown(), 5000));
		// Each child of the bed list is a bed label with its occupant.
		assertEquals("1床 李华", ((TextView) ((ViewGroup) sel.findViewById(R.id.ll_selected_dormitory_list)).getChildAt(0)).getText().toString());
		sel.findViewById(R.id.ll_dorm_checkin_bed).performClick();
		pick(0); // 2 号床
		sel.findViewById(R.id.ll_dorm_checkin_room).performClick(); // 改房间后原床位作废
		pick(0);
		sel.findViewById(R.id.btn_dorm_checkin_save).performClick();
		// Because the room change cleared the bed, saving is refused until a bed is picked again.
		assertEquals("请完成选择", toast());
		sel.findViewById(R.id.ll_dorm_checkin_bed).performClick();
		pick(0);
		sel.findViewById(R.id.btn_dorm_checkin_save).performClick();
		confirm(R.id.btn_confirm);
		assertTrue(TestBackend.until(() -> sel.findViewById(R.id.ll_dorm_select_status).isShown(), 5000));
		// After saving, the status line is the resource prefix followed by floor, room and bed and
		// a trailing comma.
		assertEquals(sel.getString(R.string.enrol_dormitory_check_in_info8) + "1层-101-2床，", info(sel));
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());

		NewcomersDormitoryCheckInActivity again = loaded(step("宿舍入住", NewcomersDormitoryCheckInActivity.class));
		assertEquals(sel.getString(R.string.enrol_dormitory_check_in_info8) + "1层-101-2床，", info(again));
		// Once a bed is held, check-in hides the jump to selection.
		assertFalse(again.findViewById(R.id.btn_dorm_checkin_jump).isShown());
	}

	/** 宿舍选择: 未选类型先选宿舍楼、无楼层的楼、已满的房间 */
	@Test
	public void dormSelectionRefusesOutOfOrderEmptyAndFull() throws Exception {
		NewcomersDormitorySelectActivity sel = loaded(step("宿舍选择", NewcomersDormitorySelectActivity.class));
		sel.findViewById(R.id.ll_dorm_checkin_dorm).performClick();
		// Choosing a building before a room type is refused.
		assertEquals("请先选择入住类型", toast());
		sel.findViewById(R.id.ll_dorm_checkin_type).performClick();
		pick(1); // 六人间
		pick(0); // 2号楼, 没有楼层
		sel.findViewById(R.id.ll_dorm_checkin_floor).performClick();
		assertTrue(TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		// A building without floors answers with a dialog instead of a popup.
		assertEquals("暂无可选的楼层", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		sel.findViewById(R.id.ll_dorm_checkin_room).performClick();
		// A room cannot be chosen while the floor is still missing.
		assertEquals("请先完成前面的选择", toast());
		sel.findViewById(R.id.ll_dorm_checkin_type).performClick();
		pick(0);
		pick(0);
		sel.findViewById(R.id.ll_dorm_checkin_floor).performClick();
		pick(0);
		sel.findViewById(R.id.ll_dorm_checkin_room).performClick();
		pick(1); // 102, 唯一的床已有人
		sel.findViewById(R.id.ll_dorm_checkin_bed).performClick();
		assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		// The bed list loads before the full-room toast appears, so the test waits for it.
		assertEquals("您所选的宿舍已经满了", toast());
	}

	/** 录取通知书: 已完成的环节显示完成说明和录取号条码，并回报完成 */
	@Test
	public void admissionNoticeShowsFinishedStep() throws Exception {
		NewcomersInformBookActivity book = step("录取通知书", NewcomersInformBookActivity.class);
		assertTrue(TestBackend.until(() -> !info(book).isEmpty(), 5000));
		// The finished step shows the completion text, reports RESULT_OK and hides the jump
		// button.
		assertEquals(book.getString(R.string.enrol_dormitory_check_in_book), info(book));
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		assertFalse(book.findViewById(R.id.btn_dorm_checkin_jump).isShown());
	}

	/** 入学教育: 开始学习 (无易班) 去网页；确认已学习后保存，再进入为已完成 */
	@Test
	public void entranceEducationConfirmsLearning() throws Exception {
		EntranceEducationActivity e = step("入学教育", EntranceEducationActivity.class);
		assertTrue(TestBackend.until(() -> e.findViewById(R.id.ll_bottom).isShown(), 5000));
		e.findViewById(R.id.tv_start_learn).performClick();
		confirm(R.id.tv_yes);
		// With no campus app to hand off to, starting the lesson opens a web view intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(e).getNextStartedActivity().getAction());
		e.findViewById(R.id.tv_already_learn).performClick();
		confirm(R.id.tv_yes);
		// Confirming that the lesson is done saves the step and shows the finished block.
		assertTrue(TestBackend.until(() -> e.findViewById(R.id.ll_finished).isShown(), 5000));
		assertEquals(e.getString(R.string.information_report_toast_submit), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		EntranceEducationActivity again = step("入学教育", EntranceEducationActivity.class);
		assertTrue(TestBackend.until(() -> again.findViewById(R.id.ll_finished).isShown(), 5000));
	}
}
