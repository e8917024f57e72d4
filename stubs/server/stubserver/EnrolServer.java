// Stand-in of the campus backend's new-student enrolment methods (steps, self services, green channel / delayed report).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.util.Des3Utils;
import com.util.MD5;

import java.util.HashMap;
import java.util.Map;

/** 迎新: 当前用户的报到环节 (enrolSteps)、绿色通道与延迟报到申请 (greenChannels)、上传图片 (uploads) */
class EnrolServer {

	/** 本方法不归迎新时返回 null */
	static JsonObject call(String method, Map<String, String> p, String me) {
		JsonObject r = new JsonObject(), conf = CampusServer.coll("enrolConfig").get(0).getAsJsonObject();
		switch (method) {
		case "ApiEnrollist":
		case "NewcomersEnrollist": {
			JsonArray items = new JsonArray(), self = new JsonArray();
			JsonObject next = new JsonObject();
			next.addProperty("finish", true);
			for (JsonObject s : CampusServer.select("enrolSteps:userId=" + CampusServer.login(me), null, me)) {
				items.add(s);
				if (s.has("selfService")) self.add(s);
				if (next.has("finish") && s.get("completeStatus").getAsInt() != 1) {
					next = new JsonObject();
					next.add("name", s.get("name"));
					next.add("isOpen", s.get("isOpen"));
				}
			}
			r.add("info", conf.get("info"));
			r.add("ipUrl", conf.get("ipUrl"));
			r.add("items", items);
			r.add("nextTache", next);
			if ("2".equals(p.get("type"))) r.add("selfservices", self);
			return r;
		}
		case "ApiGetEnrol":
		case "EnrolGetEnrol":
		case "EnrolGetSelfService": {
			JsonObject s = step(p, me);
			r.add("item", s);
			r.addProperty("result", "1");
			if (s.has("extra"))
				for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("extra").entrySet()) r.add(e.getKey(), e.getValue());
			return r;
		}
		case "ApiSaveData":
		case "ApiSavePurchaseGoods": {
			if (method.equals("ApiSavePurchaseGoods")) p.put("code", "ZDY_016");
			JsonObject s = step(p, me), data = JsonParser.parseString(p.get("data")).getAsJsonObject(),
					to = method.equals("ApiSaveData") ? s : s.getAsJsonObject("extra");
			for (Map.Entry<String, JsonElement> e : data.entrySet()) to.add(e.getKey(), e.getValue());
			s.addProperty("completeStatus", 1);
			r.addProperty("result", "1");
			return r;
		}
		case "GetGreenChannel": {
			r.add("introduce", conf.get("introduce" + p.get("type")));
			for (JsonObject g : CampusServer.select("greenChannels:userId=" + CampusServer.login(me), null, me))
				if (CampusServer.str(g, "type").equals(p.get("type")) && !r.has("item")) r.add("item", g);
			return r;
		}
		case "GreenChannelSave": {
			p.put("status", "2");
			if (p.containsKey("time")) p.put("delayTime", p.remove("time"));
			p.put("id", "");
			JsonObject g = CampusServer.save("greenChannels", p, me);
			JsonArray images = new JsonArray();
			for (String id : p.containsKey("imgIds") ? p.get("imgIds").split(",") : new String[0]) {
				JsonObject img = CampusServer.find("uploads", id);
				if (img == null) throw new CampusServer.Fail("图片不存在");
				images.add(img);
			}
			g.add("images", images);
			r.addProperty("result", "1");
			return r;
		}
		case "ApiImageUploadPhoto": {
			if (!p.containsKey("imgStr") || java.util.Base64.getMimeDecoder().decode(p.get("imgStr")).length == 0)
				throw new CampusServer.Fail("图片为空");
			p.put("id", "");
			JsonObject img = CampusServer.save("uploads", p, me), item = new JsonObject();
			img.remove("imgStr");
			img.addProperty("path", "/img/upload" + CampusServer.str(img, "id") + ".jpg");
			item.add("id", img.get("id"));
			item.add("path", img.get("path"));
			r.add("item", item);
			return r;
		}
		case "EnrolDormList": { // p = "楼,层,房" 中已选的; 无下级时不给 data, 床位只列空的
			String[] path = p.getOrDefault("p", "").split(",");
			JsonArray data = new JsonArray();
			for (JsonElement e : CampusServer.coll("dorms")) {
				JsonObject d = e.getAsJsonObject();
				if (CampusServer.str(d, "parentId").equals(path[path.length - 1]) && (path.length > 1 || !path[0].isEmpty()
						|| CampusServer.str(d, "type").equals(p.get("type")))) {
					r.add("data", data);
					if (!d.has("userId")) data.add(d);
				}
			}
			return r;
		}
		case "ApiDormate": { // 所选房间已住的同学, ";" 分隔
			String[] path = p.get("data").split(",");
			StringBuilder s = new StringBuilder();
			for (JsonObject d : CampusServer.select("dorms:parentId=" + path[path.length - 1], null, me))
				if (d.has("userId"))
					s.append(s.length() == 0 ? "" : ";").append(CampusServer.str(d, "name")).append("床 ").append(CampusServer.str(CampusServer.find("users", CampusServer.str(d, "userId")), "xm"));
			r.addProperty("data", s.toString());
			return r;
		}
		case "EnrolDormSave": { // 选床: 退掉原床位, 宿舍选择与入住环节记下楼层-房间-床
			JsonObject bed = CampusServer.find("dorms", p.get("bedId"));
			if (bed == null || bed.has("userId")) throw new CampusServer.Fail("该床位已被选");
			for (JsonObject d : CampusServer.select("dorms:userId=" + CampusServer.login(me), null, me)) d.remove("userId");
			bed.addProperty("userId", Long.parseLong(me));
			JsonObject room = CampusServer.find("dorms", CampusServer.str(bed, "parentId")), floor = CampusServer.find("dorms", CampusServer.str(room, "parentId"));
			for (JsonObject s : CampusServer.select("enrolSteps:userId=" + me, null, me))
				if (s.has("ch")) {
					s.addProperty("floor", CampusServer.str(floor, "name"));
					s.addProperty("room", CampusServer.str(room, "name"));
					s.addProperty("ch", CampusServer.str(bed, "name"));
					s.addProperty(s.has("finishStatus") ? "finishStatus" : "completeStatus", s.has("finishStatus") ? 2 : 1);
				}
			r.addProperty("result", "1");
			return r;
		}
		case "ApiGetStudentInfo":
			for (JsonObject o : CampusServer.select("studentInfos:userId=" + CampusServer.login(me), null, me)) return o;
			return r;
		case "ApiSaveStudentInfo": { // 记下学生与家庭信息, 信息登记环节完成
			p.put("id", "");
			for (JsonObject o : CampusServer.select("studentInfos:userId=" + CampusServer.login(me), null, me)) p.put("id", CampusServer.str(o, "id"));
			JsonObject data = JsonParser.parseString(p.remove("data")).getAsJsonObject(), o = CampusServer.save("studentInfos", p, me);
			o.add("student", data.get("student"));
			o.add("family", data.get("family"));
			p.put("code", "HS_001");
			p.remove("id");
			step(p, me).addProperty("completeStatus", 1);
			r.addProperty("result", "1");
			return r;
		}
		case "ApiPaymentOnline": { // 学费缴纳记录 (未付), 付款由订单完成
			if (!p.get("lqh").equals(CampusServer.str(CampusServer.find("users", CampusServer.login(me)), "lqh"))) throw new CampusServer.Fail("录取号不符");
			p.put("id", "");
			p.put("status", "0");
			r.add("financialContributionLog", CampusServer.save("tuitionLogs", p, me));
			r.addProperty("result", "1");
			return r;
		}
		case "SaveNewOrders": { // 学费订单 (103)、网页第三方缴费 (3), 待付款
			if ("19".equals(p.get("resourceType"))) return null; // 办事缴费: CampusJobsServer
			if ("3".equals(p.get("resourceType"))) return thirdPay(p.get("data"), me);
			JsonObject log = CampusServer.find("tuitionLogs", p.get("resourceId")), item = new JsonObject();
			if (!"103".equals(p.get("resourceType")) || log == null || !CampusServer.str(log, "userId").equals(me)) throw new CampusServer.Fail("缴费记录不存在");
			p.put("id", "");
			p.put("status", "1");
			p.put("money", CampusServer.str(log, "money"));
			p.put("orderNum", "103" + System.currentTimeMillis());
			JsonObject o = CampusServer.save("tuitionOrders", p, me);
			item.add("orderNum", o.get("orderNum"));
			item.addProperty("description", "学费");
			item.add("money", log.get("money"));
			r.addProperty("result", 1);
			r.add("item", item);
			r.addProperty("payTools", CampusServer.payTools());
			return r;
		}
		case "DormStaff_CheckAccount":
			r.addProperty("reStatus", CampusServer.find("users", CampusServer.login(me)).has("dormStaff"));
			return r;
		case "ApiRoomCheck":
		case "ApiRoomCheckSubmit": { // 按录取号或姓名找新生; 入住: 0 未选宿舍, 1 可确认, 2 已入住
			if (!CampusServer.find("users", CampusServer.login(me)).has("dormStaff")) throw new CampusServer.Fail("无权限");
			JsonObject u = null, s = null, d = new JsonObject();
			for (JsonElement e : CampusServer.coll("users"))
				if (p.get("lqh").equals(CampusServer.str(e.getAsJsonObject(), "lqh")) || p.get("lqh").equals(CampusServer.str(e.getAsJsonObject(), "xm"))) u = e.getAsJsonObject();
			if (u != null) for (JsonObject o : CampusServer.select("enrolSteps:code=ZDY_014&userId=" + CampusServer.str(u, "id"), null, me)) s = o;
			if (s == null) throw new CampusServer.Fail("查无此新生");
			if (method.equals("ApiRoomCheckSubmit")) {
				if (CampusServer.str(s, "ch").isEmpty()) throw new CampusServer.Fail("该生尚未选择宿舍");
				s.addProperty("completeStatus", 1);
				r.addProperty("result", "1");
				return r;
			}
			boolean bed = !CampusServer.str(s, "ch").isEmpty();
			for (String k : new String[] { "xm:name", "lqh:lqh", "zymc:zymc", "headImage:headImg" }) d.add(k.split(":")[1], u.get(k.split(":")[0]));
			d.addProperty("completeStatus", s.get("completeStatus").getAsInt() == 1 ? 2 : bed ? 1 : 0);
			d.addProperty("tips", bed ? CampusServer.str(s, "floor") + "-" + CampusServer.str(s, "room") + "-" + CampusServer.str(s, "ch") + "床" : "尚未选择宿舍");
			r.add("data", d);
			return r;
		}
		case "GetNewcomersInform":
			for (JsonObject o : CampusServer.select("enrolInforms", p, me)) r.add("itme", o);
			if (!r.has("itme")) throw new CampusServer.Fail("暂无内容");
			return r;
		}
		return null;
	}

	/** 当前用户按 id 和/或 code 找到的环节 */
	static JsonObject step(Map<String, String> p, String me) {
		for (JsonObject s : CampusServer.select("enrolSteps:userId=" + CampusServer.login(me), null, me))
			if ((!p.containsKey("id") || CampusServer.str(s, "id").equals(p.get("id")))
					&& (!p.containsKey("code") || CampusServer.str(s, "code").equals(p.get("code"))))
				return s;
		throw new CampusServer.Fail("环节不存在");
	}

	/** 网页第三方缴费 (3): data 为 Des3 加密的 JSON, 按应用的算法验签, 存一张待付款订单 (thirdOrders) */
	static JsonObject thirdPay(String data, String me) {
		JsonObject d, r = new JsonObject(), item = new JsonObject();
		try {
			java.lang.reflect.Field key = Des3Utils.class.getDeclaredField("SECRET_KEY"); // 与 app 共用的 3DES 密钥
			key.setAccessible(true);
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(((String) key.get(null)).getBytes("UTF-8"), "DESede"));
			d = JsonParser.parseString(new String(c.doFinal(java.util.Base64.getDecoder().decode(data)), "UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			throw new CampusServer.Fail("订单数据有误");
		}
		String sign = "";
		for (String k : new String[] { "description", "feetype", "money", "uniqueid", "thirdordernum", "clienturl" }) sign += CampusServer.str(d, k);
		if (!MD5.getStringMD5String(sign).toUpperCase().equals(CampusServer.str(d, "sign"))) throw new CampusServer.Fail("签名错误");
		Map<String, String> n = new HashMap<String, String>();
		n.put("orderNum", "3" + System.currentTimeMillis());
		n.put("status", "1");
		n.put("money", CampusServer.str(d, "money"));
		n.put("name", CampusServer.str(d, "description"));
		JsonObject o = CampusServer.save("thirdOrders", n, me);
		item.add("orderNum", o.get("orderNum"));
		item.add("description", o.get("name"));
		item.add("money", o.get("money"));
		r.add("item", item);
		r.addProperty("payTools", CampusServer.payTools());
		return r;
	}
}
