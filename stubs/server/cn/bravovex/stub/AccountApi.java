/*
 * Stand-in shop server, area: log in, register, personal centre, profile, addresses, areas, settings and contact us.
 * Part of the ShopServer stand-in (see ShopServer.java). Its own seed (areas, store text, sign-in reward) is
 * account-data.json; users and their addresses are the shared state of shop-data.json, the favourites, coupons
 * and service phone counted in the personal centre are MiscApi's.
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;

class AccountApi {

	static final String PHONE = "^1[3-9]\\d{9}$";
	static final String EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

	static void register(final ShopServer s) {
		s.seed("account-data.json");
		for (Object o : s.data.getJSONArray("users")) {
			((JSONObject) o).putIfAbsent("if_receiver_app_mes", 1);
		}

		s.on("user", "login", req -> {
			JSONObject u = byName(s, req.get("username"));
			if (u == null || !u.getString("password").equals(req.get("password"))) {
				return ShopServer.status(1, "用户名或密码错误");
			}
			return loggedIn(u, "登录成功");
		});
		s.on("user", "user_register", req -> {
			String name = req.get("username").trim();
			if (name.isEmpty()) {
				return ShopServer.status(1, "请输入用户名");
			}
			if (byName(s, name) != null) {
				return ShopServer.status(1, "用户名已存在");
			}
			if (!req.get("email").matches(EMAIL)) {
				return ShopServer.status(1, "邮箱格式不正确");
			}
			if (!req.get("phone_mob").matches(PHONE)) {
				return ShopServer.status(1, "手机号码格式不正确");
			}
			String password = req.get("password");
			if (password.length() < 6 || password.length() > 20) {
				return ShopServer.status(1, "密码长度须为6到20位");
			}
			if (!password.equals(req.get("password_confirm"))) {
				return ShopServer.status(1, "两次输入的密码不一致");
			}
			if (leafArea(s, req.get("region_id")) == null) {
				return ShopServer.status(1, "请选择所在地区");
			}
			JSONArray users = s.data.getJSONArray("users");
			JSONObject u = new JSONObject(true);
			u.put("user_id", nextId(users, "user_id"));
			u.put("user_name", name);
			u.put("password", password);
			u.put("email", req.get("email"));
			u.put("phone_mob", req.get("phone_mob"));
			u.put("real_name", req.get("real_name"));
			u.put("gender", "0");
			u.put("portrait", s.data.getString("default_portrait"));
			u.put("can_use_coin", "0");
			u.put("money", "0.00");
			u.put("region_id", req.get("region_id"));
			u.put("region_name", req.get("region_name"));
			u.put("address", req.get("address"));
			u.put("if_receiver_app_mes", 1);
			users.add(u);
			return loggedIn(u, "注册成功");
		});
		s.on("user", "get_user_info", req -> {
			JSONObject o = new JSONObject(true);
			JSONObject u = s.user(req.get("user_id"));
			if (u == null) {
				o.put("data", "");
				return o;
			}
			JSONObject d = new JSONObject(true);
			d.put("user_name", u.get("user_name"));
			d.put("coin_total", u.getIntValue("can_use_coin") + u.getIntValue("coin_locked"));
			d.put("coin_locked", u.getIntValue("coin_locked"));
			d.put("collecting", countOf(s.data.getJSONObject("favorites"), u));
			d.put("coupons", countOf(s.data.getJSONObject("coupons"), u));
			for (String k : new String[] {"phone_mob", "real_name", "email", "gender", "portrait"}) {
				d.put(k, u.get(k));
			}
			d.put("is_sign_in", today().equals(u.getString("sign_in_date")) ? 1 : 0);
			d.put("phone_400", s.data.getJSONObject("service").get("phone_400"));
			o.put("data", d);
			return o;
		});
		s.on("user", "sign_in", req -> {
			JSONObject u = s.user(req.get("user_id"));
			if (u == null) {
				return ShopServer.status(0, "签到失败");
			}
			if (today().equals(u.getString("sign_in_date"))) {
				return ShopServer.status(2, "今天已经签到过了");
			}
			int coin = s.data.getIntValue("sign_in_coin");
			u.put("sign_in_date", today());
			u.put("can_use_coin", String.valueOf(u.getIntValue("can_use_coin") + coin));
			return ShopServer.status(1, "签到成功，获得" + coin + "积分");
		});
		s.on("user", "edit_info", req -> {
			JSONObject u = s.user(req.get("user_id"));
			if (u == null) {
				return ShopServer.status(0, "用户不存在");
			}
			if (!req.get("phone_mob").isEmpty() && !req.get("phone_mob").matches(PHONE)) {
				return ShopServer.status(0, "手机号码格式不正确");
			}
			if (!req.get("email").isEmpty() && !req.get("email").matches(EMAIL)) {
				return ShopServer.status(0, "邮箱格式不正确");
			}
			if (!req.get("gender").matches("[012]?")) {
				return ShopServer.status(0, "性别不正确");
			}
			for (String k : new String[] {"real_name", "email", "phone_mob", "gender"}) {
				u.put(k, req.get(k));
			}
			return ShopServer.status(1, "修改成功");
		});
		s.on("user", "edit_head", req -> {
			JSONObject u = s.user(req.get("user_id"));
			byte[] image = req.files.get("Filedata");
			if (u == null || image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
				return ShopServer.status(0, "上传失败");
			}
			int n = u.getIntValue("portrait_version") + 1;
			u.put("portrait_version", n);
			u.put("portrait", "http://shop.example/data/files/head_" + u.getString("user_id") + "_" + n + ".jpg");
			return ShopServer.status(1, "上传成功");
		});
		s.on("user", "logout", req -> ShopServer.status(1, "退出成功"));
		s.on("user", "get_message_setting", req -> {
			JSONObject u = s.user(req.get("user_id"));
			if (u == null) {
				return ShopServer.status(0, "请先登录");
			}
			JSONObject o = ShopServer.status(1, "");
			JSONObject d = new JSONObject(true);
			d.put("if_receiver_app_mes", u.getIntValue("if_receiver_app_mes"));
			o.put("data", d);
			return o;
		});
		s.on("user", "set_message_setting", req -> {
			JSONObject u = s.user(req.get("user_id"));
			if (u == null) {
				return ShopServer.status(0, "请先登录");
			}
			int on = req.getInt("if_receiver_app_mes", 0) == 1 ? 1 : 0;
			u.put("if_receiver_app_mes", on);
			return ShopServer.status(1, on == 1 ? "已开启消息推送" : "已关闭消息推送");
		});

		s.on("address", "list", req -> {
			if (s.user(req.get("user_id")) == null) {
				return ShopServer.status(0, "请先登录");
			}
			JSONObject o = ShopServer.status(1, "");
			o.put("data", addresses(s, req.get("user_id")));
			return o;
		});
		s.on("address", "add", req -> {
			String error = checkAddress(s, req);
			if (error != null) {
				return ShopServer.status(0, error);
			}
			JSONArray list = addresses(s, req.get("user_id"));
			JSONObject a = new JSONObject(true);
			JSONArray all = new JSONArray();
			for (Object l : s.data.getJSONObject("addresses").values()) {
				all.addAll((JSONArray) l);
			}
			a.put("addr_id", nextId(all, "addr_id"));
			fillAddress(a, req);
			a.put("is_default", list.isEmpty() ? "Y" : "N");
			list.add(a);
			return ShopServer.status(1, "添加成功");
		});
		s.on("address", "edit", req -> {
			String error = checkAddress(s, req);
			JSONObject a = address(s, req);
			if (error == null && a == null) {
				error = "地址不存在";
			}
			if (error != null) {
				return ShopServer.status(0, error);
			}
			fillAddress(a, req);
			return ShopServer.status(1, "修改成功");
		});
		s.on("address", "set_default", req -> {
			JSONObject a = address(s, req);
			if (a == null) {
				return ShopServer.status(0, "地址不存在");
			}
			String was = a.getString("is_default");
			for (Object o : addresses(s, req.get("user_id"))) {
				((JSONObject) o).put("is_default", "N");
			}
			a.put("is_default", "Y".equals(was) ? "N" : "Y");
			return ShopServer.status(1, "设置成功");
		});
		s.on("address", "delete", req -> {
			JSONObject a = address(s, req);
			if (a == null) {
				return ShopServer.status(0, "地址不存在");
			}
			addresses(s, req.get("user_id")).remove(a);
			return ShopServer.status(1, "删除成功");
		});
		s.on("area", "list", req -> {
			JSONArray children = new JSONArray();
			for (Object o : s.data.getJSONArray("areas")) {
				JSONObject area = (JSONObject) o;
				if (area.getString("parent_id").equals(req.get("parent_id"))) {
					JSONObject item = new JSONObject(true);
					item.put("region_id", area.get("region_id"));
					item.put("region_name", area.get("region_name"));
					children.add(item);
				}
			}
			JSONObject o = ShopServer.status(1, "");
			o.put("data", children);
			return o;
		});
		s.on("store", "info", req -> {
			JSONObject o = new JSONObject(true);
			JSONObject d = new JSONObject(true);
			if ("1".equals(req.get("flag"))) {
				d.put("store_address", s.data.getJSONObject("store").get("store_address"));
			}
			o.put("data", d);
			return o;
		});
	}

	/** The reply of a successful log-in or register: status "0" and the user's id at the top level. */
	private static JSONObject loggedIn(JSONObject u, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("status", "0");
		o.put("msg", msg);
		o.put("user_id", u.getString("user_id"));
		return o;
	}

	private static JSONObject byName(ShopServer s, String name) {
		for (Object o : s.data.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getString("user_name").equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** The area with this id when it is a third-level one (the picker always ends on one), else null. */
	private static JSONObject leafArea(ShopServer s, String regionId) {
		for (Object o : s.data.getJSONArray("areas")) {
			JSONObject area = (JSONObject) o;
			if (area.getString("region_id").equals(regionId)) {
				for (Object c : s.data.getJSONArray("areas")) {
					if (((JSONObject) c).getString("parent_id").equals(regionId)) {
						return null;
					}
				}
				return area;
			}
		}
		return null;
	}

	/** How many entries a per-user map (user_id: [...]) holds for this user. */
	private static int countOf(JSONObject perUser, JSONObject u) {
		JSONArray list = perUser == null ? null : perUser.getJSONArray(u.getString("user_id"));
		return list == null ? 0 : list.size();
	}

	private static String nextId(JSONArray list, String key) {
		int max = 0;
		for (Object o : list) {
			max = Math.max(max, ((JSONObject) o).getIntValue(key));
		}
		return String.valueOf(max + 1);
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	/** The user's addresses, created empty on first use. */
	static JSONArray addresses(ShopServer s, String userId) {
		return CartOrderApi.list(CartOrderApi.object(s.data, "addresses"), userId);
	}

	private static JSONObject address(ShopServer s, ShopServer.Request req) {
		if (s.user(req.get("user_id")) == null) {
			return null;
		}
		return CartOrderApi.address(s, req.get("user_id"), req.get("addr_id"));
	}

	private static String checkAddress(ShopServer s, ShopServer.Request req) {
		if (s.user(req.get("user_id")) == null) {
			return "请先登录";
		}
		if (req.get("consignee").trim().isEmpty()) {
			return "请填写收货人姓名";
		}
		if (!req.get("phone_mob").matches(PHONE)) {
			return "请输入正确的手机号码";
		}
		if (leafArea(s, req.get("region_id")) == null) {
			return "请选择所在地区";
		}
		if (req.get("address").trim().isEmpty()) {
			return "请输入详细地址";
		}
		return null;
	}

	private static void fillAddress(JSONObject a, ShopServer.Request req) {
		for (String k : new String[] {"consignee", "phone_mob", "region_id", "region_name", "address"}) {
			a.put(k, req.get(k));
		}
	}
}
