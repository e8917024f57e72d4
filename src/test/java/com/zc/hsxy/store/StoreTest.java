/*
 * Store tests plus shared helpers that the other test classes import statically: login, open,
 * next, idle, text, inCart, dialogText, dialogTextOf and firstList. A test logs in, seeds or reads
 * CampusServer data, and drives screens by clicking views. It then asserts both what the screens
 * show and what the backend saved. Screens are opened with open for the first one and next for
 * each screen the previous one launched. next also asserts which class was launched.
 */
package com.zc.hsxy.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.MD5;
import com.zc.hsxy.MyFavoriteActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.deals.MyCarDollar;
import com.zc.hsxy.phaset.deals.SubmitOrderActivity;
import com.zc.hsxy.store.activity.StoreAddAddressActivity;
import com.zc.hsxy.store.activity.StoreCheckOrderActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.CampusServer;

/** 商城: 商品详情加购物车、购物车勾选改数删除、确认订单下单、支付页 (替身只会取消)、新增收货地址 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Keyed on "shopcar" and "favorites", the collections these tests change.
	 */
	@Rule
	public TestRule kept = TestBackend.keep("shopcar", "favorites");

	/** 以 20230002 (密码 654321, 有一个收货地址) 登录 */
	static void login() {
		// Starts the backend and fetches settings before the login task. The password is the
		// prefixed password hashed twice with MD5, and the assert makes a failed login stop the
		// test here.
		TestBackend.start();
		TestBackend.run(TaskType.TaskOrMethod_SettingsGet, null);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", "20230002");
		p.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn654321")));
		p.put("sign", 1);
		TestBackend.run(TaskType.TaskOrMethod_UserLogin, p);
		assertTrue(DataLoader.getInstance().isLogin());
	}

	static <T extends Activity> T open(Class<T> cls, Intent it) {
		// setup() takes the activity through create, start and resume. idle then gives the backend
		// replies a second to arrive.
		T a = Robolectric.buildActivity(cls, it).setup().get();
		idle();
		return a;
	}

	/** from 启动的下一个页面须是 cls, 打开它 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Waits up to 5 s for a launch, then pops the intent so the next call sees the following
		// launch. The activity is built from that same intent, so its extras reach the new screen.
		TestBackend.until(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return open(cls, it);
	}

	static void idle() {
		// The condition never holds, so this always polls for the full second while pending work
		// runs.
		TestBackend.until(() -> false, 1000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 当前用户购物车里 goodsId 那一行的件数, 没有为 0 */
	static int inCart(String goodsId) {
		for (JsonElement e : CampusServer.data("shopcar")) {
			JsonObject c = e.getAsJsonObject();
			// User "2" is hard-coded. The count of the first matching row is returned.
			if (c.get("userId").getAsString().equals("2") && c.get("goodsId").getAsString().equals(goodsId)) return c.get("count").getAsInt();
		}
		return 0;
	}

	/** 从商品详情加入购物车, 在购物车全选结算, 确认订单提交, 选支付宝: 替身取消, 订单仍待付款 */
	@Test
	public void buyFromGoodsDetail() {
		login();
		StoreGoodsMoreDetailsActivity detail = open(StoreGoodsMoreDetailsActivity.class, new Intent().putExtra("shopId", "3"));
		assertEquals("每日坚果", text(detail, R.id.goods_name));
		// Two taps with idle between them make the count 2. The cart then shows one row priced 2 ×
		// 4.5 = 9.00.
		detail.findViewById(R.id.goods_add_car).performClick();
		idle();
		detail.findViewById(R.id.goods_add_car).performClick();
		idle();
		assertEquals(2, inCart("3"));
		detail.findViewById(R.id.textview_right_text).performClick();
		StoreShoppingCarActivity cart = next(detail, StoreShoppingCarActivity.class);
		assertTrue(text(cart, R.id.shopping_car).endsWith("(1)"));
		cart.findViewById(R.id.select_all).performClick();
		assertEquals("¥9.00", text(cart, R.id.total_price));
		cart.findViewById(R.id.but_pay).performClick();
		StoreCheckOrderActivity order = next(cart, StoreCheckOrderActivity.class);
		assertTrue(text(order, R.id.store_consignee).endsWith("李华"));
		order.findViewById(R.id.pay_finish).performClick();
		// Without cash on delivery, submitting leads to the pay-tool screen with a deal number,
		// and the cart row is already gone.
		CommodityDetails pay = next(order, CommodityDetails.class);
		String deal = pay.getIntent().getStringExtra("dealNumber");
		assertEquals(0, inCart("3"));
		assertEquals("每日坚果", text(pay, R.id.tv_pay_name));
		ListView tools = pay.findViewById(R.id.lv_pay_tools);
		assertEquals(3, tools.getAdapter().getCount());
		tools.performItemClick(null, 0, 0);
		InThePaymentActivity paying = next(pay, InThePaymentActivity.class);
		// The first of the three tools launches the payment page with payType 6. The backend
		// answers with a cancel, shown as the cancelpay toast.
		assertEquals(6, paying.getIntent().getIntExtra("payType", 0));
		TestBackend.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals(paying.getString(R.string.cancelpay)), 5000);
		assertEquals(paying.getString(R.string.cancelpay), ShadowToast.getTextOfLatestToast());
		// Exactly one stored order must carry this deal number, still unpaid (status "1").
		int orders = 0;
		for (JsonElement e : CampusServer.data("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("dealNumber").getAsString().equals(deal)) {
				orders++;
				assertEquals("1", o.get("status").getAsString());
				assertEquals(10.0, o.get("money").getAsDouble(), 0.001); // 9 元商品 + 1 元配送费
			}
		}
		assertEquals(1, orders);
	}

	/** 最近一个对话框里的文字 */
	static String dialogText() {
		StringBuilder out = new StringBuilder();
		// Walks the latest dialog's decor view. If no dialog was shown, getLatestDialog gives null
		// and this throws.
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		return out.toString();
	}

	/**
	 * Depth-first, parent before children. Each TextView's text is followed by a newline, and the
	 * loop condition ends at non-group views.
	 */
	static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** 购物车: 加减受库存所限并存到服务器; 结算查起送价、服务器库存 (失败则重载后本地再拦), 管理模式删除 */
	@Test
	public void cartRules() {
		login();
		// Goods 4 at price 6 starts at count 1.
		HashMap<String, Object> add = DataLoader.getInstance().setsaveShoppingCarTypeParams(1, "", "", "6", "4", false, "");
		TestBackend.run(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, add);
		StoreShoppingCarActivity cart = open(StoreShoppingCarActivity.class, new Intent());
		ListView list = cart.findViewById(R.id.pullToListView_shoppingCar);
		View row = list.getAdapter().getView(2, null, list); // 头一行是下拉头, 然后店铺、商品
		// Three plus taps from 1 stop at the stock of 3 and show the over-inventory dialog, so the
		// stored count is 3.
		for (int i = 0; i < 3; i++) {
			row.findViewById(R.id.cart_plus).performClick();
			idle();
		}
		assertTrue(dialogText().contains(cart.getString(R.string.shopcar_above_inventory, "3")));
		assertEquals(3, inCart("4"));
		// Two minus taps bring the count to 1 and are saved to the backend.
		row.findViewById(R.id.cart_minus).performClick();
		idle();
		row.findViewById(R.id.cart_minus).performClick();
		idle();
		assertEquals(1, inCart("4"));
		cart.findViewById(R.id.select_all).performClick();
		cart.findViewById(R.id.but_pay).performClick();
		// One item at 6 is below the minimum of 10, so the dialog states 10.0 and the 4.0 still
		// missing (10 − 6).
		assertTrue(dialogText().contains(cart.getString(R.string.goods_send_fee2, "10.0", "4.0")));

		// Count becomes 2, then stock in the backend drops to 1. The server-side check at checkout
		// fails with an alert naming the goods.
		row.findViewById(R.id.cart_plus).performClick();
		idle();
		JsonObject goods = null;
		for (JsonElement e : CampusServer.data("goods")) if (e.getAsJsonObject().get("id").getAsInt() == 4) goods = e.getAsJsonObject();
		goods.addProperty("inventory", 1); // 别人买走了
		cart.findViewById(R.id.but_pay).performClick();
		idle();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("方格笔记本库存不足", shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the alert's button reloads the cart, the local check blocks paying for 2 against
		// stock 1. select_all is tapped again for that reason.
		cart.findViewById(R.id.select_all).performClick();
		cart.findViewById(R.id.but_pay).performClick();
		assertEquals(cart.getString(R.string.shopcar_above_inventory_pay, "方格笔记本", "1"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Stock goes back to 3 for the deletion steps that follow.
		goods.addProperty("inventory", 3);

		// Manage mode then delete removes the selected row. The wrapped adapter, which excludes
		// the pull header, is then empty, and no screen was launched.
		cart.findViewById(R.id.store_shopping_edit).performClick();
		cart.findViewById(R.id.store_shopping_delete).performClick();
		idle();
		assertEquals(0, inCart("4"));
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertTrue(shadowOf(cart).getNextStartedActivity() == null);
	}

	/** 购物车标题栏的 "管理" 有字可点; 移入收藏、删除点了它才现出 (结算收起), 删除所选 */
	@Test
	public void cartManage() {
		login();
		TestBackend.run(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, DataLoader.getInstance().setsaveShoppingCarTypeParams(1, "", "", "4.5", "3", false, ""));
		StoreShoppingCarActivity cart = open(StoreShoppingCarActivity.class, new Intent());
		TextView manage = cart.findViewById(R.id.store_shopping_edit);
		// A non-zero width shows the label was laid out, not just set.
		assertTrue(manage.getText().length() > 0 && manage.getWidth() > 0);
		assertEquals(View.GONE, cart.findViewById(R.id.store_shopping_collection).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.store_shopping_delete).getVisibility());
		manage.performClick();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.store_shopping_collection).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.store_shopping_delete).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.but_pay).getVisibility());
		cart.findViewById(R.id.select_all).performClick();
		cart.findViewById(R.id.store_shopping_delete).performClick();
		idle();
		assertEquals(0, inCart("3"));
	}

	/** 购物车删去一家店的一件商品后, 勾选另一家店的商品: 合计是它的价钱 */
	@Test
	public void cartTickAfterDeletingOneGoods() {
		login();
		// Goods 3, 4 and 1 are added in that order.
		for (String[] g : new String[][] { { "4.5", "3" }, { "6", "4" }, { "12.5", "1" } }) // 新加的列在前
			TestBackend.run(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, DataLoader.getInstance().setsaveShoppingCarTypeParams(1, "", "", g[0], g[1], false, ""));
		StoreShoppingCarActivity cart = open(StoreShoppingCarActivity.class, new Intent());
		ListView list = cart.findViewById(R.id.pullToListView_shoppingCar);
		// 下拉头, 校园文具店, 中性笔, 方格笔记本, 东门超市, 每日坚果
		list.getAdapter().getView(2, null, list).findViewById(R.id.cart_check).performClick();
		cart.findViewById(R.id.store_shopping_edit).performClick();
		cart.findViewById(R.id.store_shopping_delete).performClick();
		idle();
		assertEquals(0, inCart("1"));
		// After the delete, position 4 is the nuts row. Its total of 4.50 alone shows the deleted
		// pen no longer counts.
		View nuts = list.getAdapter().getView(4, null, list);
		assertEquals("每日坚果", ((TextView) nuts.findViewById(R.id.goods_name)).getText().toString());
		nuts.findViewById(R.id.cart_check).performClick();
		assertEquals("¥4.50", text(cart, R.id.total_price));
	}

	/** 购物车移入收藏: 所选商品列在我的收藏的 "商品" 页, 点开是商品详情 */
	@Test
	public void collectFromCart() {
		login();
		TestBackend.run(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, DataLoader.getInstance().setsaveShoppingCarTypeParams(1, "", "", "4.5", "3", false, ""));
		StoreShoppingCarActivity cart = open(StoreShoppingCarActivity.class, new Intent());
		cart.findViewById(R.id.store_shopping_edit).performClick();
		cart.findViewById(R.id.select_all).performClick();
		cart.findViewById(R.id.store_shopping_collection).performClick();
		idle();
		View hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(cart.getString(R.string.collect_success), ((TextView) hint.findViewById(R.id.store_car_hint)).getText().toString());
		Configs.IsShowStoreChannel = true; // 有生活频道时 FrameActivity 如此设
		MyFavoriteActivity fav = open(MyFavoriteActivity.class, new Intent());
		// Child 6 of the tab bar is the goods tab, which this line checks by its text.
		View tab = ((ViewGroup) fav.findViewById(R.id.layout_tabbar)).getChildAt(6);
		assertTrue(dialogTextOf(tab).contains("商品"));
		tab.performClick();
		TestBackend.until(() -> dialogTextOf(fav.findViewById(R.id.layout_group)).contains("每日坚果"), 5000);
		// Taps position 1 of the first ListView under the tab content. The detail screen receives
		// shopId "3".
		firstList(fav.findViewById(R.id.layout_group)).performItemClick(null, 1, 0);
		assertEquals("3", next(fav, StoreGoodsMoreDetailsActivity.class).getIntent().getStringExtra("shopId"));
	}

	/** 新增收货地址: 姓名、手机号、楼栋缺一不可; 存为默认地址后确认订单页显示它 */
	@Test
	public void addAddress() {
		login();
		StoreAddAddressActivity add = open(StoreAddAddressActivity.class, new Intent().putExtra("isFromOrder", true));
		// Checks run in order name, phone, building. The short number 1380000 fails the phone
		// check.
		add.findViewById(R.id.store_save_address).performClick();
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.address_contacter_name)).setText("王五");
		((EditText) add.findViewById(R.id.address_contacter_phone)).setText("1380000");
		add.findViewById(R.id.store_save_address).performClick();
		assertEquals(add.getString(R.string.login_register_phone_valid), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.address_contacter_phone)).setText("13900000009");
		add.findViewById(R.id.store_save_address).performClick();
		assertEquals("请输入楼栋", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.address_contacter_detail_address)).setText("5 舍 101");
		add.findViewById(R.id.build).performClick();
		// The popup content's child 0 holds the building options, and its child 1 picks "1 号楼".
		ViewGroup picker = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		picker.getChildAt(1).performClick();
		assertEquals("1 号楼", text(add, R.id.tv_build));
		add.findViewById(R.id.store_save_address).performClick();
		// A successful save finishes the page, which is polled for up to 5 s.
		TestBackend.until(add::isFinishing, 5000);
		assertTrue(add.isFinishing());
		// A new order page shows the saved default address as the detail followed by the building
		// in brackets.
		StoreCheckOrderActivity order = open(StoreCheckOrderActivity.class, new Intent().putExtra("ShoppingCar",
				"[{\"shopId\":\"2\",\"shopName\":\"博文书店\",\"deliver\":\"1\",\"deliverFee\":0,\"money\":15,\"totality\":1,\"payType\":\"1\",\"goods\":[{\"goodsId\":\"2\",\"goodsName\":\"校园明信片\",\"price\":15,\"number\":1}]}]"));
		assertTrue(text(order, R.id.store_consignee).endsWith("王五"));
		assertTrue(text(order, R.id.store_address).endsWith("5 舍 101(1 号楼)"));
	}

	static ListView firstList(View v) {
		// Depth-first search that stops at a ListView without looking inside it. It returns the
		// first one found, or null.
		for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = firstList(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return v instanceof ListView ? (ListView) v : null;
	}

	/** 团购: 详情选套餐, 下单 (限购数内) 进支付页, 我的团购里是待付款的这一单 */
	@Test
	public void groupBuying() {
		login();
		GroupBuyDetailActivity detail = open(GroupBuyDetailActivity.class, new Intent().putExtra("id", 1L));
		firstList(detail.getWindow().getDecorView()).performItemClick(null, 3, 0); // 下拉头、商品头之后的第二个套餐
		SubmitOrderActivity submit = next(detail, SubmitOrderActivity.class);
		assertEquals("双套", text(submit, R.id.rooms));
		// Five add taps reach the limit of 5, and a toast states that limit.
		for (int i = 0; i < 5; i++) submit.addAccount(null);
		assertEquals("5", text(submit, R.id.editInput));
		assertEquals(submit.getString(R.string.most_more_number, "5"), ShadowToast.getTextOfLatestToast());
		((TextView) submit.findViewById(R.id.editInput)).setText("9"); // 手输超过限购再点加: 仍为限购数
		submit.addAccount(null);
		assertEquals("5", text(submit, R.id.editInput));
		// One subtract leaves 4 sets, which gives money 75.2 on the pay screen and number "4" in
		// the stored order.
		submit.subtractAccount(null);
		submit.onNowPayMoney(null);
		CommodityDetails pay = next(submit, CommodityDetails.class);
		assertEquals(75.2, pay.getIntent().getDoubleExtra("money", 0), 0.001);
		MyCarDollar mine = open(MyCarDollar.class, new Intent());
		String shown = dialogTextOf(mine.getWindow().getDecorView());
		assertTrue(shown, shown.contains("笔记本三件套"));
		// Reads entry 0 of groupOrders as the order just placed.
		JsonObject order = CampusServer.data("groupOrders").get(0).getAsJsonObject();
		assertEquals("1", order.get("status").getAsString());
		assertEquals("4", order.get("number").getAsString());
	}

	/**
	 * Same walk as dialogText, but over any given view.
	 */
	static String dialogTextOf(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}
}
