// Stand-in of the campus backend's store methods: goods, cart, addresses, orders and their pay data, group buying.
package stubserver;

import static stubserver.CampusServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 商城: goods, shops, 购物车 shopcar, 收货地址 addresses, 订单 orders; 团购 groupBuying 与订单 groupOrders、评价 groupReviews; 缴费中心 payBills */
class StoreServer {

	/** 本方法不归商城时返回 null */
	static JsonObject call(String method, Map<String, String> p, String me) {
		JsonObject r = new JsonObject();
		switch (method) {
		case "GoodsListGoods": { // 按店铺、分类 (parentType = typeId)、关键字查, schema 排序; goodsId 查一件
			Map<String, String> q = new HashMap<String, String>();
			q.put("shopId", p.getOrDefault("shopId", ""));
			q.put("typeId", p.getOrDefault("parentType", ""));
			q.put("subType", p.getOrDefault("subType", ""));
			q.put("goodId", p.getOrDefault("goodsId", ""));
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject g : select("goods", q, me))
				if (str(g, "goodName").contains(p.getOrDefault("keyword", ""))) {
					g = g.deepCopy();
					g.addProperty("shopName", str(find("shops", str(g, "shopId")), "name"));
					all.add(g);
				}
			String s = p.getOrDefault("schema", "");
			String key = s.equals("sales") || s.equals("newGoods") ? (s.equals("sales") ? "sales" : "createDate") : s.startsWith("price") ? "price" : null;
			if (key != null) {
				Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.get(key).getAsDouble());
				all.sort(s.equals("priceAsc") ? c : c.reversed());
			}
			r.add("items", page(all, p));
			return r;
		}
		case "ShoppingCarListShoppingCar": { // 按店铺分组的购物车
			Map<String, JsonObject> shops = new LinkedHashMap<String, JsonObject>();
			for (JsonObject c : select("shopcar:userId=" + login(me), null, me)) {
				JsonObject g = find("goods", str(c, "goodsId")), row = new JsonObject();
				if (g == null) continue;
				JsonObject s = shops.get(str(g, "shopId"));
				if (s == null) {
					JsonObject shop = find("shops", str(g, "shopId"));
					s = new JsonObject();
					s.add("shopId", shop.get("id"));
					s.add("shopName", shop.get("name"));
					for (String k : new String[] { "deliver", "deliverFee", "sendingFee", "fullReduction", "address", "discount", "fullDiscount", "newCustomerDiscount", "newCustomerLimit" })
						if (shop.has(k)) s.add(k, shop.get(k));
					s.addProperty("isFirst", select("orders:userId=" + me + "&shopId=" + str(shop, "id"), null, me).isEmpty() ? "1" : "0"); // 本店新客
					s.add("goods", new JsonArray());
					shops.put(str(g, "shopId"), s);
					if (!r.has("payType")) r.add("payType", shop.get("payType"));
				}
				row.add("goodsId", g.get("id"));
				row.add("goodsName", g.get("goodName"));
				row.add("image", g.get("image"));
				row.add("price", g.get("price"));
				row.add("inventory", g.get("inventory"));
				row.add("number", c.get("count"));
				row.add("shoppingCarId", c.get("id"));
				s.getAsJsonArray("goods").add(row);
			}
			JsonArray items = new JsonArray();
			for (JsonObject s : shops.values()) items.add(s);
			r.add("items", items);
			return r;
		}
		case "ShoppingCarSaveShoppingCar": { // isAdd false: 加 count 件; true: 改为 count 件
			login(me);
			if (find("goods", p.get("goodsId")) == null) throw new Fail("商品不存在");
			List<JsonObject> line = select("shopcar:userId=" + me + "&goodsId=" + p.get("goodsId"), null, me);
			int n = num(p.get("count"), 1);
			if (line.isEmpty()) {
				Map<String, String> rec = new HashMap<String, String>();
				rec.put("goodsId", p.get("goodsId"));
				line.add(save("shopcar", rec, me));
			} else if (!"true".equals(p.get("isAdd"))) n += line.get(0).get("count").getAsInt();
			line.get(0).addProperty("count", n);
			r.addProperty("count", select("shopcar:userId=" + me, null, me).size());
			return r;
		}
		case "ShoppingCarDelShoppingCar":
			for (String id : p.getOrDefault("ids", "").split(","))
				coll("shopcar").remove(mine("shopcar", id, me));
			r.addProperty("count", select("shopcar:userId=" + me, null, me).size());
			return r;
		case "ShoppingCarCheckGoods": // 结算前: 商品在售且购物车数量不超过库存
			for (String id : p.getOrDefault("ids", "").split(",")) {
				JsonObject g = find("goods", id);
				if (g == null || "9".equals(str(g, "shopStatus"))) throw new Fail("商品已下架");
				for (JsonObject c : select("shopcar:userId=" + login(me) + "&goodsId=" + id, null, me))
					if (c.get("count").getAsInt() > g.get("inventory").getAsInt()) throw new Fail(str(g, "goodName") + "库存不足");
			}
			r.addProperty("result", "1");
			return r;
		case "UserAddressListUserAddress":
			r.add("items", page(select("addresses:userId=" + login(me), null, me), p));
			return r;
		case "UserAddressGetBuildingList": {
			JsonArray list = new JsonArray();
			for (JsonElement e : coll("buildings")) list.add(e.getAsJsonObject().get("name"));
			r.add("list", list);
			return r;
		}
		case "UserAddressSaveUserAddress": // mark 1 = 默认地址, 只有一个
			if ("1".equals(p.get("mark")))
				for (JsonObject a : select("addresses:userId=" + login(me), null, me)) a.addProperty("mark", 0);
			r.add("item", save("addresses", p, me));
			r.addProperty("result", "1");
			return r;
		case "OrdersSaveNewOrders": { // 每店一单, 同一交易号; 货到付款 (payType 2) 待发货, 否则待付款; 下单的购物车行删去
			JsonObject d = JsonParser.parseString(p.get("data")).getAsJsonObject();
			String deal = "D" + System.currentTimeMillis(), tools = "";
			int i = 0;
			for (JsonElement e : d.getAsJsonArray("data")) {
				JsonObject o = e.getAsJsonObject(), shop = find("shops", str(o, "shopId"));
				for (JsonElement ge : o.getAsJsonArray("goods")) {
					JsonObject g = ge.getAsJsonObject(), goods = find("goods", str(g, "goodsId"));
					if (goods == null || g.get("number").getAsInt() > goods.get("inventory").getAsInt()) throw new Fail(str(g, "goodsName") + "库存不足");
					coll("shopcar").remove(mine("shopcar", str(g, "shoppingCarId"), me));
				}
				Map<String, String> rec = new HashMap<String, String>();
				rec.put("dealNumber", deal);
				rec.put("orderNum", deal + "-" + ++i);
				rec.put("status", "2".equals(str(d, "payType")) ? "2" : "1");
				JsonObject order = save("orders", rec, me);
				for (Map.Entry<String, JsonElement> kv : o.entrySet()) order.add(kv.getKey(), kv.getValue());
				if (tools.isEmpty()) tools = str(shop, "payTools");
			}
			r.addProperty("result", "1");
			r.addProperty("dealNumber", deal);
			r.addProperty("payTools", tools);
			return r;
		}
		case "GetPayTypeParams": // 商城订单的支付数据 (按交易号或订单号)
			return payData(select("orders:" + (p.containsKey("dealNumber") ? "dealNumber=" + p.get("dealNumber") : "orderNum=" + p.get("orderNum")), null, me), p, me);
		case "GroupBuyingGetActivityList":
			r.add("items", page(select("groupBuying", p, me), p));
			r.add("banner", new JsonArray());
			for (JsonObject b : select("banners:place=groupbuy", null, me)) r.getAsJsonArray("banner").add(b);
			return r;
		case "GroupBuyingSaveNewOrder": { // 团购下单: 金额按所选套餐单价算, 不超过限购数
			JsonObject g = find("groupBuying", p.get("goodsId")), detail = null;
			if (g == null) throw new Fail("团购不存在");
			for (JsonElement e : g.getAsJsonArray("details"))
				if (str(e.getAsJsonObject(), "id").equals(p.get("detailId"))) detail = e.getAsJsonObject();
			int n = num(p.get("count"), 0);
			if (detail == null || n < 1 || n > g.get("maxBuyNumber").getAsInt()) throw new Fail("购买数量有误");
			Map<String, String> rec = new HashMap<String, String>();
			rec.put("orderNum", "G" + System.currentTimeMillis());
			rec.put("goodsId", str(g, "id"));
			rec.put("detailId", str(detail, "id"));
			rec.put("name", str(g, "name"));
			rec.put("image", str(g, "image"));
			rec.put("number", "" + n);
			rec.put("money", String.format("%.2f", detail.get("price").getAsDouble() * n));
			rec.put("status", "1");
			rec.put("payTools", payTools());
			rec.put("expireTime", "" + (System.currentTimeMillis() + 30L * 86400000));
			JsonObject o = save("groupOrders", rec, me), item = new JsonObject();
			item.addProperty("paymentType", 1);
			for (String k : new String[] { "orderNum", "id", "money" }) item.add(k, o.get(k));
			r.add("item", item);
			r.add("payTools", o.get("payTools"));
			return r;
		}
		case "GroupBuyingListOrder":
			r.add("items", page(select("groupOrders:userId=" + login(me), null, me), p));
			return r;
		case "GroupBuyingOrderIsExist": { // 待付款的订单才可支付
			JsonObject o = mine("groupOrders", p.get("id"), me);
			if (o == null || !str(o, "orderNum").equals(p.get("orderNum"))) throw new Fail("订单不存在");
			if (!"1".equals(str(o, "status"))) throw new Fail("订单已支付或已取消");
			r.add("payTools", o.get("payTools"));
			return r;
		}
		case "GroupBuyingGetPayTypeParams":
			return payData(select("groupOrders:orderNum=" + p.get("orderNum"), null, me), p, me);
		case "GroupBuyingGetOrderInfo": { // 团购订单详情: 订单加上团购商品的简介、价格、标签
			JsonObject o = mine("groupOrders", p.get("id"), me);
			if (o == null) throw new Fail("订单不存在");
			JsonObject item = o.deepCopy(), g = find("groupBuying", str(o, "goodsId"));
			for (String k : new String[] { "digest", "detailNumber", "minPrice", "labelList" })
				if (g != null && g.has(k)) item.add(k, g.get(k));
			r.add("item", item);
			return r;
		}
		case "GroupBuyingGetBuyingCode": { // 自己订单中待使用 (verifyStatus 2) 的券码, 有效期同订单
			JsonObject o = mine("groupOrders", p.get("id"), me);
			if (o == null) throw new Fail("订单不存在");
			JsonArray items = new JsonArray();
			for (JsonElement e : o.has("verifyList") ? o.getAsJsonArray("verifyList") : new JsonArray())
				if ("2".equals(str(e.getAsJsonObject(), "verifyStatus"))) {
					JsonObject c = new JsonObject();
					c.add("verifyCode", e.getAsJsonObject().get("verifyCode"));
					c.addProperty("expireTime", str(o, "expireTime"));
					items.add(c);
				}
			r.add("items", items);
			return r;
		}
		case "GroupBuyingConfirmOrder": { // 核销扫到的券码: 待使用 (2) 的改为已使用 (3), 订单的码都用了订单即为已使用 (3)
			login(me);
			for (JsonObject o : select("groupOrders", null, me))
				for (JsonElement e : o.has("verifyList") ? o.getAsJsonArray("verifyList") : new JsonArray())
					if (str(e.getAsJsonObject(), "verifyCode").equals(p.get("verifyCode"))) {
						if (!"2".equals(str(e.getAsJsonObject(), "verifyStatus"))) throw new Fail("该券码已使用或已过期");
						e.getAsJsonObject().addProperty("verifyStatus", 3);
						boolean left = false;
						for (JsonElement c : o.getAsJsonArray("verifyList")) left |= "2".equals(str(c.getAsJsonObject(), "verifyStatus"));
						if (!left) o.addProperty("status", "3");
						JsonObject item = new JsonObject();
						item.add("orderId", o.get("id"));
						r.add("item", item);
						return r;
					}
			throw new Fail("券码不存在");
		}
		case "OrdersEvaluateOrders": { // 评价自己已使用 (3) 的团购订单: 存一条评价, 订单改为已评价 (5)
			JsonObject o = mine("groupOrders", p.get("orderId"), me);
			if (o == null) throw new Fail("订单不存在");
			if (!"3".equals(str(o, "status"))) throw new Fail("订单当前不能评价");
			Map<String, String> rec = new HashMap<String, String>();
			rec.put("goodsId", str(o, "goodsId"));
			rec.put("orderId", str(o, "id"));
			rec.put("evaluate", p.get("evaluate"));
			rec.put("content", p.get("content"));
			r.add("item", save("groupReviews", rec, me));
			o.addProperty("status", "5");
			return r;
		}
		case "GroupBuyingGoodsEvaluate": { // 团购商品的评价, 带评价人的昵称与头像
			JsonArray items = new JsonArray();
			for (JsonElement e : page(select("groupReviews:goodsId=" + p.get("goodsId"), null, me), p)) {
				JsonObject o = e.getAsJsonObject().deepCopy(), u = brief(str(o, "userId"));
				o.add("nickName", u.get("nickName"));
				o.add("image", u.get("headImage"));
				items.add(o);
			}
			r.add("items", items);
			return r;
		}
		case "CustomGoodsList": // 某店 (shopId 0 为全部) 的外卖商品
			if ("0".equals(p.get("shopId"))) p.remove("shopId");
			r.add("item", page(select("goods:custom=1", p, me), p));
			return r;
		case "CustomgoodsGoodsList": // 更多推荐: showType 1 外卖 (custom), 2 文创 (art)
			r.add("item", page(select("goods:" + ("2".equals(p.get("showType")) ? "art" : "custom") + "=1", null, me), p));
			return r;
		case "PayHomePage": { // 缴费中心: 当前用户待缴与退费条数; 列表按 isRefund 筛选
			JsonObject item = new JsonObject();
			for (JsonObject b : select("banners:place=pay", null, me)) item.add("image", b.get("image"));
			item.addProperty("pay_count", select("payBills:isRefund=0&status=1&userId=" + login(me), null, me).size());
			item.addProperty("refund_count", select("payBills:isRefund=1&userId=" + me, null, me).size());
			r.add("item", item);
			r.add("items", page(select("payBills:userId=" + me, p, me), p));
			return r;
		}
		case "GetWaitPayCenterParams": // 待缴费项的支付数据
			return payData(select("payBills:orderNum=" + p.get("orderNum"), null, me), p, me);
		}
		return null;
	}

	/** 当前用户的一条记录 */
	static JsonObject mine(String name, String id, String me) {
		JsonObject o = find(name, id);
		return o != null && str(o, "userId").equals(login(me)) ? o : null;
	}

	static JsonArray page(List<JsonObject> all, Map<String, String> p) {
		int size = num(p.get("pageSize"), all.size()), from = (num(p.get("pageNo"), 1) - 1) * size;
		JsonArray items = new JsonArray();
		for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) items.add(all.get(i));
		return items;
	}

	/** 待付款订单的支付数据: 合计金额, 按支付方式 (7 微信为 JSON, 8 银联为带流水号 tn 的 JSON, 9 网页为 HTML, 其余为串); 订单仍待付款, 付款结果只由支付通知改 */
	static JsonObject payData(List<JsonObject> orders, Map<String, String> p, String me) {
		double money = 0;
		for (JsonObject o : orders) {
			if (!str(o, "userId").equals(login(me))) throw new Fail("订单不存在");
			if (!"1".equals(str(o, "status"))) throw new Fail("订单已支付或已取消");
			money += o.get("money").getAsDouble();
		}
		if (orders.isEmpty()) throw new Fail("订单不存在");
		JsonObject r = new JsonObject(), data = new JsonObject();
		String no = "P" + System.currentTimeMillis(), amount = String.format("%.2f", money);
		r.add("orderId", orders.get(0).get("id"));
		r.addProperty("payOrderNo", no);
		if ("7".equals(p.get("payType"))) {
			data.addProperty("appid", "campus");
			data.addProperty("prepayid", no);
			data.addProperty("package", "total_fee=" + amount);
			r.add("data", data);
		} else if ("8".equals(p.get("payType"))) {
			data.addProperty("tn", no);
			r.add("data", data);
		} else {
			String s = "out_trade_no=" + no + "&total_amount=" + amount + "&subject=" + p.getOrDefault("name", "");
			r.addProperty("data", "9".equals(p.get("payType")) ? "<html><body>" + s + "</body></html>" : s);
		}
		return r;
	}
}
