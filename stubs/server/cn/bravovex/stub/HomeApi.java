/*
 * Stand-in shop server, area "start and home": the splash ad, the version check and the home feed.
 * Part of the ShopServer stand-in (see ShopServer.java).
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class HomeApi {

	static void register(final ShopServer s) {
		s.on("home", "advertisement", req -> {
			JSONObject o = new JSONObject(true);
			o.put("status", 1);
			o.put("data", s.data.getJSONObject("splash"));
			return o;
		});
		s.on("home", "version", req -> {
			JSONObject o = new JSONObject(true);
			o.put("code", "1");
			o.put("data", s.data.getJSONObject("version"));
			return o;
		});
		s.on("home", "get_index", req -> index(s, s.user(req.get("user_id")) != null));
	}

	/**
	 * The home feed: a bare object, one key a section, every key left out when its section is empty. Only a
	 * known user (member) is sent the member price buy_price; a guest (user_id 0) gets the plain price alone.
	 */
	static JSONObject index(ShopServer s, boolean member) {
		JSONObject ads = s.data.getJSONObject("ads");
		JSONObject o = new JSONObject(true);
		putIfAny(o, "ads_on", ads.getJSONArray("ads_on"));
		JSONArray cates = new JSONArray();
		for (Object c : s.data.getJSONArray("categories")) {
			JSONObject cate = (JSONObject) c;
			if ("0".equals(cate.getString("parent_id"))) {
				JSONObject item = new JSONObject(true);
				item.put("cate_id", cate.get("cate_id"));
				item.put("cate_name", cate.get("cate_name"));
				item.put("img_url", cate.get("picture"));
				cates.add(item);
			}
		}
		putIfAny(o, "cate_list", cates);
		JSONArray like = new JSONArray();
		JSONArray fresh = new JSONArray(), hot = new JSONArray(), recommend = new JSONArray();
		for (Object g : s.data.getJSONArray("goods")) {
			JSONObject goods = (JSONObject) g;
			if (goods.getIntValue("is_sales") == 1) {
				JSONObject item = new JSONObject(true);
				item.put("goods_id", goods.get("goods_id"));
				item.put("goods_name", goods.get("goods_name"));
				item.put("default_image", goods.get("default_image"));
				like.add(item);
			}
			if (goods.getIntValue("is_new") == 1) {
				fresh.add(listItem(goods, member));
			}
			if (goods.getIntValue("is_hot") == 1) {
				hot.add(listItem(goods, member));
			}
			if (goods.getIntValue("is_recommend") == 1) {
				recommend.add(listItem(goods, member));
			}
		}
		putIfAny(o, "is_sales", like);
		JSONArray notices = new JSONArray();
		JSONArray messages = s.data.getJSONArray("messages");
		for (int i = 0; i < messages.size() && i < 4; i++) {
			notices.add(messages.get(i));
		}
		putIfAny(o, "message_data", notices);
		putIfAny(o, "show_brand", s.data.getJSONArray("brands"));
		putIfAny(o, "new_list", fresh);
		putIfAny(o, "hot_list", hot);
		putIfAny(o, "recommend_list", recommend);
		o.put("is_on", ads.getJSONObject("is_on"));
		for (String k : new String[] {"ads_1", "ads_2", "ads_3", "ads_4"}) {
			putIfAny(o, k, ads.getJSONArray(k));
		}
		return o;
	}

	private static JSONObject listItem(JSONObject goods, boolean member) {
		JSONObject item = ShopServer.goodsItem(goods);
		if (!member) {
			item.remove("buy_price");
		}
		return item;
	}

	private static void putIfAny(JSONObject o, String key, JSONArray list) {
		if (list != null && !list.isEmpty()) {
			o.put(key, list);
		}
	}
}
