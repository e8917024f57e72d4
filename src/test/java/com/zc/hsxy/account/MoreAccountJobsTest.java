/*
 * Drives several signed-in account screens end to end against the stub CampusServer and checks
 * both what the screens show and what the server stored. Each test reaches its screen through
 * shared helpers: AccountTest.fromMe, StartApp, and RegisterTest's open, dialog, toast, type and
 * commit. It then acts by clicks, typed text or synthetic touches, and waits with
 * TestBackend.until wherever a load is asynchronous. Server state is read directly through
 * CampusServer.find and CampusServer.data. The kept rule names the collections these tests change.
 */
package com.zc.hsxy.account;

import static com.zc.hsxy.account.RegisterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.elmevia.FrameActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.model.CacheHandler;
import com.model.TaskType;
import com.model.image.ImageLoaderConfigs;
import com.priledor.photoalbum.Bimp;
import com.zc.hsxy.*;
import com.zc.hsxy.alumnus_center.AreaScreens;
import com.zc.hsxy.pay.WaitPayCenterNewList;
import com.zc.hsxy.phaset.CommentListActivity;
import com.zc.hsxy.phaset.IdentifyRequestActivity;
import com.zc.hsxy.phaset.ImageTextActivity;
import com.zc.hsxy.phaset.integral.IntegralWebViewActivity;
import com.zc.hsxy.phaset.register.IdentifyCompanyActivity;
import com.zc.hsxy.phaset.register.IdentitySelectActivity;
import com.zc.hsxy.phaset.register.RegisterPageActivity;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

import stubserver.CampusServer;

/** 家长认证请求、图集、单位认证 (三张照片)、大图长按保存、资料文字、消息去向、收藏删除 */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountJobsTest {

	/**
	 * The rule passes TestBackend.keep the collections that tests here write to. These are users
	 * (speciality edit), messages (verify and read status), favorites (delete), feed
	 * (allowComment) and discussions.
	 */
	@Rule
	public TestRule kept = TestBackend.keep("users", "messages", "discussions", "favorites", "feed");

	@Test
	public void parentRequestAgreedFromMessages() {
		// Row 4 of the message list must be the parent verification request. Agreeing to it sets
		// message 4's verifyStatus to 2 on the server and finishes the request screen with
		// RESULT_OK.
		MyMessageActivity msg = AccountTest.fromMe(R.id.group_person_message, MyMessageActivity.class);
		ListView list = AreaScreens.list(msg);
		assertTrue(TestBackend.until(() -> AreaScreens.texts(list).contains("张建国申请认证为你的家长"), 5000));
		assertTrue(AreaScreens.row(list, 4).contains(msg.getString(R.string.identify_msg)));
		AreaScreens.tap(list, 4);
		IdentifyRequestActivity req = open(IdentifyRequestActivity.class, msg);
		AlertDialog ok = dialog(() -> req.findViewById(R.id.tv_agree).performClick());
		assertEquals(req.getString(R.string.agree_already), shadowOf(ok).getMessage().toString());
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(req::isFinishing, 2000));
		assertEquals(Activity.RESULT_OK, shadowOf(req).getResultCode());
		assertEquals(2, CampusServer.find("messages", "4").get("verifyStatus").getAsInt());

		// After the result is fed back, the loop keeps tapping row 4 until the launched Intent
		// carries verifyStatus 2. The reload is asynchronous, so an earlier tap may still carry
		// the old value; getIntExtra falls back to 1 if the extra is absent.
		shadowOf(msg).receiveResult(new Intent(msg, IdentifyRequestActivity.class), Activity.RESULT_OK, null); // 列表重新加载
		Intent[] again = new Intent[1];
		assertTrue(TestBackend.until(() -> {
			AreaScreens.tap(list, 4);
			return (again[0] = AreaScreens.next(msg)).getIntExtra("verifyStatus", 1) == 2;
		}, 5000));
		// Opened with the updated Intent, the screen shows the agreed state: the button group is
		// GONE and tv_statu reads agree_already.
		IdentifyRequestActivity done = org.robolectric.Robolectric.buildActivity(IdentifyRequestActivity.class, again[0]).setup().get();
		assertEquals(View.GONE, done.findViewById(R.id.group_btn).getVisibility());
		assertEquals(done.getString(R.string.agree_already), AccountTest.text(done, R.id.tv_statu));
		// Calling the verify task directly on message 2, which is not a verification request, must
		// give an Error as the first element of the result.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("id", 2); // 不是认证请求
		p.put("fromId", 7);
		p.put("verifyStatus", 3);
		assertTrue(TestBackend.run(TaskType.TaskOrMethod_UserVerifyPatriarch, p)[0] instanceof Error);
	}

	/** 首页轮播图的第二张是图集 */
	static ImageTextActivity pictureArticle() {
		FrameActivity frame = StartApp.start();
		AreaScreens.login();
		Gallery g = frame.findViewById(R.id.banner).findViewById(R.id.gallery);
		// Integer division rounds the selected position down to an even index, and adding one
		// always gives an odd index. For example, 1000 and 1001 both give 1001. The doc comment
		// above calls that entry the second banner picture.
		g.performItemClick(null, g.getSelectedItemPosition() / 2 * 2 + 1, 0);
		ImageTextActivity art = open(ImageTextActivity.class, frame);
		// Page tag 1/2 confirms the article loaded with two pictures before callers use it.
		assertTrue(TestBackend.until(() -> AccountTest.text(art, R.id.tv_pagetag).equals("1/2"), 5000));
		return art;
	}

	@Test
	public void pictureClosedToCommentsKeepsTheBarHiddenAfterTaps() {
		// Feed item 6 is set to allowComment false before the article opens, so the screen reads
		// the new value when it loads.
		CampusServer.find("feed", "6").addProperty("allowComment", false);
		ImageTextActivity art = pictureArticle();
		View photo = ((ViewPager) art.findViewById(R.id.viewpager_photoview)).getChildAt(0).findViewById(R.id.photoview);
		// Each pass is one single tap: DOWN and UP 50 ms apart at the same point. It is followed
		// by a 600 ms wait whose condition is never true, so the whole span passes and the tap
		// counts as single, not double.
		for (int i = 0; i < 2; i++) {
			long t = android.os.SystemClock.uptimeMillis();
			photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
			TestBackend.until(() -> false, 600); // 单击在双击超时后才算
		}
		// After two taps the intro panel is VISIBLE again and the comment bar stays GONE, because
		// comments are disabled.
		assertEquals(View.VISIBLE, art.findViewById(R.id.group_intro_bottom).getVisibility());
		assertEquals(View.GONE, art.findViewById(R.id.group_bottom).getVisibility());
	}

	@Test
	public void pictureArticleFromBannerShowsPagesAndComments() {
		ImageTextActivity art = pictureArticle();
		// The intro text is the page tag plus the caption. Moving the pager to item 1 switches it
		// to 2/2 with the second caption.
		assertEquals("1/2 图书馆", AccountTest.text(art, R.id.tv_intro));
		ViewPager pager = art.findViewById(R.id.viewpager_photoview);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("2/2 湖边", AccountTest.text(art, R.id.tv_intro));

		// Posting through the comment bar must raise the count to 1, and the text must then appear
		// in the comment list opened from the count.
		View bar = art.findViewById(R.id.view_comment_special);
		((com.priledor.CommentSpecialView) bar).getEditView().setText("拍得真美");
		AreaScreens.click(bar, "发送");
		assertTrue(TestBackend.until(() -> AccountTest.text(art, R.id.tv_comment_count).equals("1"), 5000));
		art.findViewById(R.id.group_comment_num).performClick();
		CommentListActivity comments = open(CommentListActivity.class, art);
		assertTrue(TestBackend.until(() -> AreaScreens.texts(AreaScreens.list(comments)).contains("拍得真美"), 5000));
	}

	/** 点图片格, 选"从相册选择", 相册交回一张图 */
	static void pick(Activity a, int slot) throws Exception {
		a.findViewById(slot).performClick();
		// Each slot gets a distinct file name built from its view id, so the three uploaded
		// pictures can be told apart.
		AreaScreens.albumPick(a, 1, "id" + slot + ".jpg");
	}

	@Test
	public void companyIdentityAfterRegisterUploadsThreePhotos() throws Exception {
		IdentitySelectActivity select = register(registerPage(), "王经理", "13800000021");
		select.findViewById(R.id.group_company).performClick();
		IdentifyCompanyActivity c = open(IdentifyCompanyActivity.class, select);

		// Commit reports fields in order. With nothing filled it asks for the name; once the four
		// text fields are filled it asks for the front ID photo.
		assertEquals(c.getString(R.string.identify_xm_hint), commit(c));
		type(c, R.id.edt_xm, "王强");
		type(c, R.id.edt_sfz, "110101198001010011");
		type(c, R.id.edt_company_name, "校园文印社");
		type(c, R.id.edt_company_code, "91110000MA01");
		assertEquals(c.getString(R.string.identify_img_zheng_hint), commit(c));
		// CAMERA is granted so that menu item tag 0 (take photo) launches the camera. The result
		// comes back with no data, so no photo is stored and commit still asks for the front
		// photo.
		shadowOf(c.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		c.findViewById(R.id.group_sfz_zheng).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick(); // 拍照, 相机没有存下照片
		shadowOf(c).receiveResult(AreaScreens.next(c), Activity.RESULT_OK, null);
		assertEquals(c.getString(R.string.identify_img_zheng_hint), commit(c));
		// With front and back ID photos taken from the album, only the business licence photo is
		// still missing.
		pick(c, R.id.group_sfz_zheng);
		pick(c, R.id.group_sfz_fan);
		assertEquals(c.getString(R.string.identify_img_yyzz_hint), commit(c));
		pick(c, R.id.group_yyzz);
		// The upload count is taken before submitting, so exactly three new uploads can be
		// asserted.
		int uploads = CampusServer.data("uploads").size();
		AlertDialog ok = dialog(() -> AreaScreens.click(c.getWindow().getDecorView(), c.getString(R.string.commit)));
		assertEquals("已提交，请等待审核", shadowOf(ok).getMessage().toString());
		assertEquals(uploads + 3, CampusServer.data("uploads").size());
		JsonArray applies = CampusServer.data("companyApplies");
		JsonObject a = applies.get(applies.size() - 1).getAsJsonObject();
		assertEquals("校园文印社", a.get("companyName").getAsString());
		// The absolute indexes 0 and 2 hold only if uploads was empty before this submit. They
		// show the licence is uploaded first and the front photo third.
		assertTrue(a.get("imageFront").getAsString().endsWith(CampusServer.data("uploads").get(2).getAsJsonObject().get("path").getAsString()));
		assertTrue(a.get("imageLicense").getAsString().endsWith(CampusServer.data("uploads").get(0).getAsJsonObject().get("path").getAsString()));
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(c::isFinishing, 2000));
		// Bimp holds picked pictures in static lists, so they are emptied here, as closing the
		// page would empty them, keeping them from reaching later tests.
		Bimp.drr.clear(); // 关闭页面时 cleanBimp 所做的
		Bimp.base64Arr.clear();
	}

	@Test
	public void chatPictureLongPressSavesIt() {
		FeedbackActivity chat = ChatAndSignUpTest.chatWithUser2();
		ListView list = AreaScreens.list(chat);
		// Keeps the last laid-out row whose chat_img is VISIBLE and takes its content layout. If
		// no such row exists, pic stays null and the click throws.
		View pic = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.chat_img) != null && list.getChildAt(i).findViewById(R.id.chat_img).getVisibility() == View.VISIBLE)
				pic = list.getChildAt(i).findViewById(R.id.chat_contentlayout);
		pic.performClick();
		// The click opens a popup with a pager. The test waits until a page exists and the image
		// loader has a local file for court.png on the stub server.
		ViewPager pager = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photoview_viewpager);
		String url = System.getProperty("hsxy.server") + "/img/court.png";
		assertTrue(TestBackend.until(() -> pager.getChildCount() > 0 && ImageLoaderConfigs.getImgLocPath(url) != null, 5000));
		// The saved copy is expected in the user save-image directory, named after the cached file
		// plus .jpg. It must not exist before the long press.
		File saved = new File(CacheHandler.getUserSaveImageCacheDir(chat), new File(ImageLoaderConfigs.getImgLocPath(url)).getName() + ".jpg");
		assertFalse(saved.exists());
		// The long press opens a dialog whose first item saves the picture and toasts
		// save_success; the saved file must then be non-empty.
		pager.getChildAt(0).findViewById(R.id.photoview).performLongClick();
		assertEquals(chat.getString(R.string.save_success), toast(chat, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick()));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void editSpecialityKeepsOtherProfileTexts() {
		MyAccountActivity account = AccountTest.fromMe(R.id.group_person_head, MyAccountActivity.class);
		account.findViewById(R.id.group_account_speciality).performClick();
		MyAccountChangeActivity change = open(MyAccountChangeActivity.class, account);
		JsonObject u = CampusServer.find("users", "1");
		// The other three texts are joined with | before the edit, so the check after saving
		// proves only speciality changed. For example, A|B|C must become 人工智能|A|B|C.
		String others = u.get("nickName").getAsString() + "|" + u.get("selfIntroduction").getAsString() + "|" + u.get("declaration").getAsString();
		// The edit box starts out filled with the current speciality.
		assertEquals(u.get("speciality").getAsString(), AccountTest.text(change, R.id.edittext));
		type(change, R.id.edittext, "人工智能");
		assertEquals(change.getString(R.string.myaccount_change_success), toast(change, () -> change.findViewById(R.id.textview_right_text).performClick()));
		JsonObject v = CampusServer.find("users", "1");
		assertEquals("人工智能|" + others, v.get("speciality").getAsString() + "|" + v.get("nickName").getAsString() + "|"
				+ v.get("selfIntroduction").getAsString() + "|" + v.get("declaration").getAsString());
	}

	@Test
	public void messageRowsOpenTheirScreens() {
		MyMessageActivity msg = AccountTest.fromMe(R.id.group_person_message, MyMessageActivity.class);
		ListView list = AreaScreens.list(msg);
		// Waits for more than nine rows, so rows 3 to 9 all exist before they are tapped.
		assertTrue(TestBackend.until(() -> list.getAdapter().getCount() > 9, 5000));
		// Row 7 shows the leave-approved title but not the sender 学工处.
		assertTrue(AreaScreens.row(list, 7).contains("请假申请已通过|") && !AreaScreens.row(list, 7).contains("学工处"));
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i], checked
		// through the class name in the Intent.
		int[] rows = { 3, 5, 6, 7, 8, 9 };
		Class<?>[] screens = { SystemAnnouncementActivity.class, OnlineConsultActivity.class, FeedbackActivity.class, UniOfficesActivity.class,
				IntegralWebViewActivity.class, WaitPayCenterNewList.class };
		Intent[] it = new Intent[rows.length];
		for (int i = 0; i < rows.length; i++) {
			AreaScreens.tap(list, rows[i]);
			it[i] = AreaScreens.next(msg);
			assertEquals(screens[i].getName(), it[i].getComponent().getClassName());
		}
		// Indexes into it follow rows, so it[1] is row 5, it[2] row 6, it[3] row 7 and it[4] row
		// 8.
		assertEquals("2", it[1].getStringExtra("typeNum"));
		assertTrue(it[2].getBooleanExtra("isFeedback", false));
		assertEquals("42", it[3].getStringExtra("id"));
		String url = it[4].getStringExtra("url");
		// The points URL must carry XPS-UserId=1 and end with the item id 3.
		assertTrue(url, url.contains("gift_details.html?XPS-UserId=1&") && url.endsWith("&id=3"));
		// Opening the rows must also, within 3000 ms, set message 5's status on the server to
		// "10".
		assertTrue(TestBackend.until(() -> CampusServer.find("messages", "5").get("status").getAsString().equals("10"), 3000));
	}

	@Test
	public void favouritesEditDeletesSelected() {
		MyFavoriteActivity fav = AccountTest.fromMe(R.id.group_person_favorite, MyFavoriteActivity.class);
		// A second type-3 favourite (id 21) is added through the task directly, so the delete can
		// be shown to leave it in place.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("resourceType", 3);
		p.put("resourceIds", "21");
		p.put("statuses", "0");
		TestBackend.run(TaskType.TaskOrMethod_FavoriteApply, p); // 再收藏一条活动, 删除时须留下
		((android.view.ViewGroup) fav.findViewById(R.id.layout_tabbar)).getChildAt(1).performClick();
		// Tab 1 shows the type-3 favourites. The test waits until the added item is listed.
		assertTrue(TestBackend.until(() -> AreaScreens.texts(fav.findViewById(R.id.layout_group)).contains("新生篮球友谊赛"), 5000));
		ListView list = AreaScreens.list(fav.findViewById(R.id.layout_group));
		// Edit mode shows the bottom bar. The loop starts at row 1 and selects each row whose text
		// holds the item to delete.
		fav.findViewById(R.id.ico_postedit).performClick();
		assertEquals(View.VISIBLE, fav.findViewById(R.id.buttom).getVisibility());
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (AreaScreens.row(list, i).contains("秋季运动会报名")) AreaScreens.tap(list, i);
		AreaScreens.click(fav.findViewById(R.id.buttom), fav.getString(R.string.delete));
		assertTrue(TestBackend.until(() -> !AreaScreens.texts(list).contains("秋季运动会报名"), 5000));
		assertTrue(AreaScreens.texts(list).contains("新生篮球友谊赛"));
		// Collects the ids of user 1's type-3 favourites as text such as "21,". Prefixing a comma
		// makes ",21," and ",3," match whole ids only, so id 3 is not found inside 13 or 31.
		String left = "";
		for (com.google.gson.JsonElement e : CampusServer.data("favorites"))
			if (e.getAsJsonObject().get("userId").getAsInt() == 1 && e.getAsJsonObject().get("resourceType").getAsString().equals("3")) left += e.getAsJsonObject().get("id") + ",";
		assertTrue(left, ("," + left).contains(",21,") && !("," + left).contains(",3,"));
	}
}
