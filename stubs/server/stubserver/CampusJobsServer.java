// Stand-in of the campus backend's online affairs (通用办事) and one-card record methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 办事事项 (commonWorks) 与当前用户的申请 (workApplies: type 1 申请, 2 咨询), 一卡通流水 (oneCards), 兴趣小组有回复的帖子, 当前用户的银行卡 (bankCards) */
class CampusJobsServer {

	/** 本方法不归这里时返回 null */
	static JsonObject call(String method, Map<String, String> p, String me) {
		JsonObject r = new JsonObject();
		switch (method) {
		case "OneCardSolutionList": // code 0 = 全部流水
			if ("0".equals(p.get("code"))) p.remove("code");
			return CampusServer.call("OneCardList", p, me);
		case "HobbygroupRepliedPosts": { // 小组里有人回复过的帖子; replierId: 只要该用户回复过的
			String who = p.remove("replierId");
			List<JsonObject> posts = new ArrayList<JsonObject>();
			for (JsonObject o : CampusServer.select("feed:channel=hobby&hobbyGroupId=" + p.get("hobbyGroupId"), null, me))
				if (!CampusServer.select("discussions:resourceType=9&resourceId=" + CampusServer.str(o, "id") + (who == null ? "" : "&userId=" + who), null, me).isEmpty())
					posts.add(o);
			int size = CampusServer.num(p.get("pageSize"), 20), from = (CampusServer.num(p.get("pageNo"), 1) - 1) * size;
			JsonArray items = new JsonArray();
			for (int i = Math.max(from, 0); i < posts.size() && i < from + size; i++) items.add(posts.get(i));
			r.add("items", items);
			return r;
		}
		case "CommonWorkGetCommonWork": {
			String id = p.get("id");
			if (p.containsKey("orderNum"))
				for (JsonObject a : CampusServer.select("workApplies:orderNum=" + p.get("orderNum"), null, me)) id = CampusServer.str(a, "workId");
			r.add("item", view(work(id), me));
			return r;
		}
		case "CommonWorkSubmitCommonWork": { // 未申请或未通过时才可提交; 必填项须有值; 提交后待审核 (0)
			JsonObject in = JsonParser.parseString(p.get("items")).getAsJsonObject(), w = work(CampusServer.str(in, "id"));
			JsonObject a = apply(CampusServer.str(w, "id"), CampusServer.login(me)), values = new JsonObject();
			if (a != null && !CampusServer.str(a, "auditStatus").equals("2")) throw new CampusServer.Fail("当前状态不能提交");
			for (JsonElement e : in.getAsJsonArray("items"))
				values.add(CampusServer.str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("value"));
			for (JsonElement e : w.getAsJsonArray("items"))
				if (e.getAsJsonObject().has("isRequired") && e.getAsJsonObject().get("isRequired").getAsBoolean()
						&& CampusServer.str(values, CampusServer.str(e.getAsJsonObject(), "id")).isEmpty())
					throw new CampusServer.Fail(CampusServer.str(e.getAsJsonObject(), "name") + "不能为空");
			if (a == null) {
				Map<String, String> n = new HashMap<String, String>();
				n.put("type", "1");
				n.put("workId", CampusServer.str(w, "id"));
				a = CampusServer.save("workApplies", n, me);
				JsonObject brief = new JsonObject();
				for (String k : new String[] { "id", "name", "image" }) brief.add(k, w.get(k));
				a.add("commonWorkEntity", brief);
			}
			a.addProperty("auditStatus", 0);
			a.remove("auditResult");
			a.add("values", values);
			a.add("costItems", in.get("costItems"));
			a.add("cost", in.get("cost"));
			a.addProperty("update_Date", System.currentTimeMillis());
			r.add("item", view(w, me));
			return r;
		}
		case "SaveNewOrders": { // 办事缴费 (19): 已通过且收费的申请, 每次一张待付款订单
			JsonObject w = work(p.get("resourceId")), a = apply(CampusServer.str(w, "id"), CampusServer.login(me)), item = new JsonObject();
			if (a == null || !CampusServer.str(a, "auditStatus").equals("1") || !(Double.parseDouble("0" + CampusServer.str(a, "cost")) > 0)) throw new CampusServer.Fail("当前状态不能支付");
			Map<String, String> n = new HashMap<String, String>();
			n.put("orderNum", "19" + System.currentTimeMillis());
			n.put("status", "1");
			n.put("money", CampusServer.str(a, "cost"));
			JsonObject o = CampusServer.save("workOrders", n, me);
			item.add("orderNum", o.get("orderNum"));
			item.add("description", w.get("name"));
			r.add("item", item);
			return r;
		}
		case "GetPayDataParams": // 办事 (19)、学费 (103)、网页第三方缴费 (3) 订单的支付数据; 订单仍待付款
			String orders = "19".equals(p.get("type")) ? "workOrders" : "103".equals(p.get("type")) ? "tuitionOrders" : "3".equals(p.get("type")) ? "thirdOrders" : null;
			return orders == null ? null : StoreServer.payData(CampusServer.select(orders + ":orderNum=" + p.get("orderNum"), null, me), p, me);
		case "PayCostAddBankCard": { // id 为所选银行; 卡号 16-21 位数字
			JsonObject bank = CampusServer.find("banks", p.remove("id"));
			if (bank == null) throw new CampusServer.Fail("请选择银行");
			if (p.getOrDefault("name", "").trim().isEmpty() || !p.getOrDefault("cardNum", "").matches("\\d{16,21}")) throw new CampusServer.Fail("请输入正确的姓名和卡号");
			p.put("bankId", CampusServer.str(bank, "id"));
			p.put("bankName", CampusServer.str(bank, "name"));
			r.add("item", CampusServer.save("bankCards", p, me));
			return r;
		}
		case "CommonWorkCancelCommonWork": { // 只能撤回待审核的申请
			JsonObject a = apply(p.get("id"), CampusServer.login(me));
			if (a == null || !CampusServer.str(a, "auditStatus").equals("0")) throw new CampusServer.Fail("当前状态不能取消申请");
			CampusServer.coll("workApplies").remove(a);
			r.addProperty("result", "1");
			return r;
		}
		}
		return null;
	}

	static JsonObject work(String id) {
		JsonObject w = CampusServer.find("commonWorks", id);
		if (w == null) throw new CampusServer.Fail("事项不存在");
		return w;
	}

	static JsonObject apply(String workId, String me) {
		List<JsonObject> a = CampusServer.select("workApplies:type=1&workId=" + workId + "&userId=" + me, null, me);
		return a.isEmpty() ? null : a.get(0);
	}

	/** 事项加上当前用户申请的状态、意见、费用与所填值 (result; 选项 checked); 无申请为 5 */
	static JsonObject view(JsonObject w, String me) {
		w = w.deepCopy();
		JsonObject a = me == null ? null : apply(CampusServer.str(w, "id"), me), v = a == null ? new JsonObject() : a.getAsJsonObject("values");
		w.addProperty("auditStatus", a == null ? 5 : a.get("auditStatus").getAsInt());
		for (String k : new String[] { "auditResult", "costItems", "cost" })
			if (a != null && a.has(k)) w.add(k, a.get(k));
		for (JsonElement e : w.getAsJsonArray("items")) {
			String val = CampusServer.str(v, CampusServer.str(e.getAsJsonObject(), "id"));
			e.getAsJsonObject().addProperty("result", val);
			if (e.getAsJsonObject().has("items"))
				for (JsonElement o : e.getAsJsonObject().getAsJsonArray("items"))
					o.getAsJsonObject().addProperty("checked", Arrays.asList(val.split(",")).contains(CampusServer.str(o.getAsJsonObject(), "id")));
		}
		return w;
	}
}
