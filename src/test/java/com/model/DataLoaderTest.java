/*
 * Robolectric tests of DataLoader tasks against a local stub backend started once for the class.
 * Each test runs one task through TestBackend.run and checks the returned result and success flag.
 * Settings must be cached in preferences and readable by key. A good login must store the session
 * and user fields, and a wrong password must yield the server's message as an Error. A stopped
 * backend must yield the app's no-connection message.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.util.MD5;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

	static int port;

	@BeforeClass
	public static void backend() {
		port = TestBackend.start();
	}

	/**
	 * Builds login params for the test account; the password gets a fixed prefix and is MD5-hashed
	 * twice.
	 */
	static HashMap<String, Object> login(String password) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", TestBackend.ACCOUNT);
		p.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + password)));
		p.put("sign", 1);
		return p;
	}

	@Test
	public void settingsReachMainThreadAndAreSaved() throws Exception {
		Object[] r = TestBackend.run(TaskType.TaskOrMethod_SettingsGet, null);
		assertTrue(r[0] instanceof JSONObject);
		assertEquals(true, r[1]);
		Context ctx = RuntimeEnvironment.getApplication();
		// The whole settings JSON is stored in its string form.
		assertEquals(r[0].toString(), SharedPreferenceHandler.getSetting(ctx));
		String operate = ((JSONObject) r[0]).optJSONObject("settings").optString("operate");
		assertFalse(operate.isEmpty());
		assertEquals(operate, DataLoader.getInstance().getSettingKey("operate"));
	}

	@Test
	public void goodLoginSavesSession() {
		assertFalse(DataLoader.getInstance().isLogin());
		Object[] r = TestBackend.run(TaskType.TaskOrMethod_UserLogin, login(TestBackend.PASSWORD));
		assertTrue(String.valueOf(r[0]), r[0] instanceof JSONObject);
		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals(((JSONObject) r[0]).optJSONObject("item").optString("id"), DataLoader.getInstance().getHeaderUsetId());
		assertEquals("10001", DataLoader.getInstance().getUsetInfoKey("xxdm"));
	}

	@Test
	public void wrongPasswordGivesServerMessage() {
		Object[] r = TestBackend.run(TaskType.TaskOrMethod_UserLogin, login("wrong"));
		assertEquals("密码错误", ((Error) r[0]).getMessage());
		assertFalse(DataLoader.getInstance().isLogin());
	}

	@Test
	public void stoppedBackendGivesNoConnectionError() {
		CampusServer.stop();
		try {
			Object[] r = TestBackend.run(TaskType.TaskOrMethod_SettingsGet, null);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_avaiable_false), ((Error) r[0]).getMessage());
		} finally {
			CampusServer.start(port);
		}
	}
}
