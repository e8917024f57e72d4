/*
 * Opens the face capture demo and the ID-card capture screen under Robolectric and checks that
 * each stops at its startup check with a toast. Each of the demo's three buttons must start
 * CameraActivity for a result, carrying its index as the extraTag extra. The camera screen then
 * stops at the engine's key check. The ID-card screen stops at its licence check and is still
 * running when the test ends.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.example.mpidfacerecog_gz.CameraActivity;
import com.example.mpidfacerecog_gz.MainActivity;
import com.ixlevia.micropattern.moduleidcard.activity.IdcardCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 人脸 / 证件采集页: 演示页的三个按钮各打开采集页，停在引擎的密钥检查；身份证正反面页停在授权检查 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreensTest {

	@Test
	public void cameraStopsAtExpiredKey() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = {R.id.btn_start_camera0, R.id.btn_start_camera, R.id.btn_start_camera1};
		// tag is both the index into buttons and the expected extraTag value, 0 to 2.
		for (int tag = 0; tag < 3; tag++) {
			main.findViewById(buttons[tag]).performClick();
			ShadowActivity.IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(CameraActivity.class.getName(), it.intent.getComponent().getClassName());
			assertEquals(tag, it.intent.getIntExtra(MainActivity.extraTag, -1));
			// Clearing toasts first means the toast checked below comes from this iteration's
			// CameraActivity and not from an earlier one.
			ShadowToast.reset();
			Robolectric.buildActivity(CameraActivity.class, it.intent).setup();
			assertEquals("算法初始化失败，密钥已过期，请联系示例科技", ShadowToast.getTextOfLatestToast());
		}
	}

	/** 没有授权文件: 提示非法授权 (5 秒后退出进程，测试不走到那时) */
	@Test
	public void idcardStopsAtLicence() {
		IdcardCameraActivity a = Robolectric.buildActivity(IdcardCameraActivity.class).setup().get();
		assertEquals("非法授权，请联系示例科技解决", ShadowToast.getTextOfLatestToast());
		// The screen has shown its toast but has not finished yet.
		assertFalse(a.isFinishing());
	}
}
