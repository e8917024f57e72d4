/*
 * Drives DataLoader's routing calls from a bare Robolectric activity and checks the intent each
 * one starts: the target class, that it is a concrete manifest activity, and the extras the target
 * screen reads. setUp starts the test backend and builds the starting activity before every test.
 * opened pops the next started intent from that activity's shadow, so each routing call is
 * followed by one opened() and every check sees the intent from its own call. Service lists come
 * from backend replies, while resource and native-code cases use hand-built JSON.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.util.MD5;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.CommunitydetailsActivity;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.PostDetailsActivity;
import com.zc.hsxy.SecondHandandLostActivity;
import com.zc.hsxy.SecondHandandLostDetailsActivity;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Modifier;
import java.util.HashMap;

/** 路由：nativeCode 打开原生页面，url 打开网页，ownerResource 打开资源详情 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

	/**
	 * Every routing call starts from this activity, and its shadow records the intents they start.
	 */
	Activity from;

	@Before
	public void setUp() {
		TestBackend.start();
		// setup() takes the activity through create, start and resume before any routing call uses
		// it.
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	Intent opened() {
		// Returns null when nothing was started; nativeCodeOpensScreenOrLogin relies on this for
		// an item that should open nothing.
		return shadowOf(from).getNextStartedActivity();
	}

	JSONObject reply(TaskType type, String key, Object value) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put(key, value);
		// Wraps one key and value in a parameter map; element 0 of the result array is cast to
		// JSONObject, so a task whose first result is not a JSONObject throws ClassCastException
		// here.
		return (JSONObject) TestBackend.run(type, p)[0];
	}

	/** 替身的全部服务（首页全部服务、校友中心）每项都打开登记过的具体页面，带上名称 */
	@Test
	public void everyServiceOpensItsScreen() throws Exception {
		HashMap<String, Object> login = new HashMap<String, Object>();
		login.put("account", TestBackend.ACCOUNT);
		// The password is the test password after the fixed prefix, run through MD5 twice; logging
		// in first lets services that need a login reach their own screens instead of
		// LoginActivity.
		login.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + TestBackend.PASSWORD)));
		login.put("sign", 1);
		TestBackend.run(TaskType.TaskOrMethod_UserLogin, login);
		// Starts from the home list's campusServer entries and appends every group's campusServer
		// array, so both the home services and the grouped services are checked.
		JSONArray services = reply(TaskType.TaskOrMethod_SchoolmatecenterGethomelist, "pageNo", 1).getJSONArray("campusServer");
		JSONArray groups = reply(TaskType.TaskOrMethod_CampusGetListTypes, "type", 1).getJSONArray("items");
		for (int i = 0; i < groups.length(); i++)
			services = DataLoader.getInstance().joinJSONArray(services, groups.getJSONObject(i).getJSONArray("campusServer"));
		// Guards against an empty or short service list, which would let the loop below pass
		// without checking anything.
		assertTrue(services.length() > 30);
		for (int i = 0; i < services.length(); i++) {
			JSONObject item = services.getJSONObject(i);
			DataLoader.getInstance().openNativeOrThirdWeb(from, item, false);
			Intent it = opened();
			assertNotNull(item.toString(), it);
			// A null native type means the nativeCode is not registered, so WebViewActivity is
			// expected; otherwise the activity stored on the type.
			NativeType type = DefineHandler.getNativeType(item.optString("nativeCode"));
			Class<?> screen = Class.forName(it.getComponent().getClassName());
			assertEquals(item.toString(), type == null ? WebViewActivity.class : type.activity, screen);
			// An abstract class would match the expected type but could not be started.
			assertFalse(Modifier.isAbstract(screen.getModifiers()));
			// getActivityInfo throws NameNotFoundException when the component is not declared in
			// the manifest, so this also checks the declaration.
			assertNotNull(from.getPackageManager().getActivityInfo(it.getComponent(), 0));
			// The item's name must arrive as the title extra.
			assertEquals(item.optString("name"), it.getStringExtra("title"));
		}
	}

	/** 未登录时需登录的服务去登录页；失物招领与二手闲置共用列表页，由 nativeCode 区分；无 nativeCode 无 url 不跳转 */
	@Test
	public void nativeCodeOpensScreenOrLogin() throws Exception {
		// This test never logs in, so a service that needs login, such as OneCard, is sent to
		// LoginActivity.
		DataLoader.getInstance().openNativeOrThirdWeb(from, new JSONObject("{\"nativeCode\":\"OneCard\"}"), false);
		assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
		DataLoader.getInstance().openNativeOrThirdWeb(from, new JSONObject("{\"nativeCode\":\"LostFound\",\"name\":\"失物招领\"}"), false);
		Intent it = opened();
		// Lost-and-found and second-hand share SecondHandandLostActivity; building it from the
		// intent shows which title its nativeCode selects.
		BaseActivity lost = Robolectric.buildActivity(SecondHandandLostActivity.class, it).setup().get();
		assertEquals(from.getString(com.zc.hsxy.R.string.lost_found), lost.getTitleText());
		DataLoader.getInstance().openNativeOrThirdWeb(from, new JSONObject("{\"nativeCode\":\"None\",\"name\":\"x\"}"), false);
		// An unknown code with no url starts nothing, so opened() returns null.
		assertEquals(null, opened());
	}

	/** 信息流中的资源打开其详情页，带上详情页读的参数；未知资源有 url 时打开网页 */
	@Test
	public void ownerResourceOpensItsDetail() throws Exception {
		// Scans the home feed for the first item whose ownerResource is 2; the loop has no bound,
		// so a feed without one ends in a JSONException past the last index.
		JSONArray feed = reply(TaskType.TaskOrMethod_HomepageGethomelist, "pageNo", 1).getJSONArray("items");
		JSONObject community = null;
		for (int i = 0; community == null; i++)
			if (feed.getJSONObject(i).optInt("ownerResource") == 2)
				community = feed.getJSONObject(i);
		String name = community.optString("name");
		DataLoader.getInstance().openResource(from, 2, community);
		Intent it = opened();
		assertEquals(CommunitydetailsActivity.class.getName(), it.getComponent().getClassName());
		BaseActivity detail = Robolectric.buildActivity(CommunitydetailsActivity.class, it).setup().get();
		// The detail screen sets its title from a backend reply, so this polls for up to 5000 ms
		// until the title equals the feed item's name.
		assertTrue(TestBackend.until(() -> name.equals(detail.getTitleText()), 5000));

		// The first string argument reaches PostDetailsActivity as the int extra resouceType, so
		// "9" becomes 9.
		DataLoader.getInstance().openQrcodeSources(from, new HashMap<String, String>(), "9", "5", false);
		it = opened();
		assertEquals(PostDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(9, it.getIntExtra("resouceType", 0));
		// For resource type 15 the id is passed on as the string extra shopId.
		DataLoader.getInstance().openResource(from, 15, new JSONObject("{\"id\":\"7\"}"));
		it = opened();
		assertEquals(StoreGoodsMoreDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("7", it.getStringExtra("shopId"));
		// openResourceMsg with type 17 maps id to goodsid and the item's type field to the int
		// extra nativeCode, here 2.
		DataLoader.getInstance().openResourceMsg(from, 17, new JSONObject("{\"id\":\"8\",\"type\":2}"));
		it = opened();
		assertEquals(SecondHandandLostDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("8", it.getStringExtra("goodsid"));
		assertEquals(2, it.getIntExtra("nativeCode", 0));
		// For resource type 28 the string id "9" arrives as the long extra id, 9L.
		DataLoader.getInstance().openResource(from, 28, new JSONObject("{\"id\":\"9\"}"));
		it = opened();
		assertEquals(GroupBuyDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(9L, it.getLongExtra("id", 0));
		// Type 99 has no dedicated screen, so the item's url is opened in WebViewActivity.
		DataLoader.getInstance().openResource(from, 99, new JSONObject("{\"url\":\"http://h/a\",\"name\":\"n\"}"));
		it = opened();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("http://h/a", it.getStringExtra("url"));
	}
}
