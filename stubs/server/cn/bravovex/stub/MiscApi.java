/*
 * Stand-in shop server, area: favourites, coupons, messages, feedback, customer service and web pages.
 * Part of the ShopServer stand-in (see ShopServer.java). Its own seed: misc-data.json (coupons per user, the
 * service phone and QQ numbers, the feedback left, the ad web pages).
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MiscApi {

	static void register(final ShopServer s) {
		s.seed("misc-data.json");

		s.on("favorite", "get_favorite_list", req -> {
			if (s.user(req.get("user_id")) == null) {
				return ShopServer.status(0, "请先登录");
			}
			JSONArray list = new JSONArray();
			for (Object id : favorites(s, req.get("user_id"))) {
				JSONObject g = s.goods((String) id);
				if (g != null) {
					JSONObject item = new JSONObject(true);
					item.put("favorites_id", id);
					item.put("goods_id", g.get("goods_id"));
					item.put("goods_name", g.get("goods_name"));
					item.put("default_image", g.get("default_image"));
					item.put("price", g.get("price"));
					list.add(item);
				}
			}
			JSONObject o = ShopServer.status(1, "获取成功");
			o.put("data", list);
			return o;
		});
		s.on("favorite", "cancel", req -> {
			if (s.user(req.get("user_id")) == null) {
				return ShopServer.status(0, "请先登录");
			}
			if (!favorites(s, req.get("user_id")).remove(req.get("favorites_id"))) {
				return ShopServer.status(0, "该商品不在收藏夹中");
			}
			return ShopServer.status(1, "取消收藏成功");
		});

		s.on("coupon", "list", req -> {
			if (s.user(req.get("user_id")) == null) {
				return ShopServer.status(0, "请先登录");
			}
			JSONArray coupons = s.data.getJSONObject("coupons").getJSONArray(req.get("user_id"));
			if (coupons == null || coupons.isEmpty()) {
				return ShopServer.status(1, "暂无优惠券");
			}
			JSONObject o = ShopServer.status(1, "获取成功");
			o.put("data", coupons);
			return o;
		});

		s.on("message", "list", req -> {
			JSONArray list = ShopServer.page(s.data.getJSONArray("messages"), req.getInt("page", 1), req.getInt("size", 10));
			if (list.isEmpty()) {
				return ShopServer.status(0, "没有更多消息了");
			}
			JSONObject o = ShopServer.status(1, "获取成功");
			o.put("data", list);
			return o;
		});
		s.on("message", "leave", req -> {
			if (req.get("title").trim().isEmpty() || req.get("content").trim().isEmpty()) {
				return ShopServer.status(0, "标题和留言内容不能为空");
			}
			JSONArray feedback = s.data.getJSONArray("feedback");
			JSONObject item = new JSONObject(true);
			item.put("feedback_id", String.valueOf(feedback.size() + 1));
			item.put("user_id", req.get("user_id"));
			item.put("title", req.get("title"));
			item.put("content", req.get("content"));
			item.put("add_time", System.currentTimeMillis() / 1000);
			feedback.add(item);
			return ShopServer.status(1, "提交成功");
		});
		s.on("message", "phone", req -> {
			JSONObject o = ShopServer.status(1, "获取成功");
			o.put("data", s.data.getJSONObject("service"));
			return o;
		});

		for (final String path : s.data.getJSONObject("pages").keySet()) {
			s.onPage(path, req -> {
				JSONObject page = s.data.getJSONObject("pages").getJSONObject(path);
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.getString("title")
						+ "</title></head><body>" + page.getString("body") + "</body></html>";
			});
		}
	}

	/** The user's favourite goods ids (s.data "favorites" {user_id: ["goods_id", ...]}, created lazily). */
	static JSONArray favorites(ShopServer s, String userId) {
		return CartOrderApi.list(CartOrderApi.object(s.data, "favorites"), userId);
	}
}
