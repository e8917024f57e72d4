/*
 * Drives login under Robolectric and shares its helpers with other tests. openLogin taps the
 * person tab and builds the LoginActivity it starts. tryLogin fills both fields, taps login and
 * returns the latest toast. loggedIn chains these from app start to a successful login.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elmevia.FrameActivity;
import com.model.DataLoader;
import com.zc.hsxy.phaset.FragmentPersonPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 登录 (空项提示、错误密码、成功)，"我的"显示用户，设置里注销回到未登录 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** 点"我的" (最后一个标签)：未登录时打开并返回登录页 */
	static LoginActivity openLogin(FrameActivity frame) {
		ViewGroup tabs = frame.findViewById(R.id.view_channel_tabbar);
		// The last tab bar child is the person tab, and while logged out its click starts
		// LoginActivity, which the assertion below requires.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, it).setup().get();
	}

	static String tryLogin(LoginActivity login, String account, String password) {
		// Clearing toasts first makes a null result mean this attempt showed none, rather than
		// returning one left by an earlier attempt.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.edittext_account)).setText(account);
		((EditText) login.findViewById(R.id.edittext_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The wait ends on a toast for a rejected login or on the activity finishing for a
		// success, so one helper serves both outcomes.
		TestBackend.until(() -> ShadowToast.getLatestToast() != null || login.isFinishing(), 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 从启动起登录 20230001，回到"我的"标签 */
	static FrameActivity loggedIn() {
		FrameActivity frame = StartApp.start();
		LoginActivity login = openLogin(frame);
		assertNull(tryLogin(login, TestBackend.ACCOUNT, TestBackend.PASSWORD));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The condition never holds, so this only ends on its time limit, giving the frame time to
		// react to the login result before the person page is read.
		TestBackend.until(() -> false, 500);
		return frame;
	}

	static FragmentPersonPage mePage(FrameActivity frame) {
		return (FragmentPersonPage) frame.getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	@Test
	public void loginShowsUserAndLogoutEndsIt() {
		FrameActivity frame = loggedIn();
		assertTrue(DataLoader.getInstance().isLogin());
		assertTrue(HomeTabTest.texts(mePage(frame).getView()).startsWith("小张\n"));

		mePage(frame).getView().findViewById(R.id.group_person_setting).performClick();
		Intent it = shadowOf(frame).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, it).setup().get();
		setting.findViewById(R.id.setting_btn_logout).performClick();
		assertTrue(TestBackend.until(setting::isFinishing, 5000));
		assertFalse(DataLoader.getInstance().isLogin());
		TestBackend.until(() -> false, 300);
		// After logout the content is no longer the person page, and openLogin then checks that
		// the tab leads to login again.
		assertFalse(frame.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof FragmentPersonPage);
		openLogin(frame);
	}

	@Test
	public void loginChecksFieldsAndPassword() {
		LoginActivity login = openLogin(StartApp.start());
		assertEquals(login.getString(R.string.login_account_hint), tryLogin(login, " ", "123456"));
		assertEquals(login.getString(R.string.login_password_hint), tryLogin(login, TestBackend.ACCOUNT, ""));
		assertEquals("密码错误", tryLogin(login, TestBackend.ACCOUNT, "654321"));
		assertFalse(login.isFinishing());
		assertFalse(DataLoader.getInstance().isLogin());
	}
}
