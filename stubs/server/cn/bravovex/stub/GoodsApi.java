/*
 * Stand-in shop server, area: search, browse and goods: search, categories, brands, goods lists, goods page, add to cart, cart count, add to favourites.
 * Part of the ShopServer stand-in (see ShopServer.java). Its own seed: goods-data.json (the hot keywords, and per goods
 * the extras of its page: more images, free shipping). The VIN search of brand/search is searchVin, which CarApi
 * (owner of that route) calls.
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class GoodsApi {

	/** Goods lists (goods/list) are paged by the server, this many a page. */
	static final int LIST_PAGE_SIZE = 10;

	static void register(final ShopServer s) {
		s.seed("goods-data.json");

		s.on("search", "hot", req -> {
			JSONArray hot = new JSONArray();
			for (Object word : s.data.getJSONArray("hot_search")) {
				JSONObject item = new JSONObject(true);
				item.put("search_name", word);
				hot.add(item);
			}
			JSONObject o = new JSONObject(true);
			o.put("data", hot);
			return o;
		});
		s.on("search", "list", req -> {
			String keyword = req.get("keyword").toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object g : s.data.getJSONArray("goods")) {
				if (((JSONObject) g).getString("goods_name").toLowerCase().contains(keyword)) {
					found.add((JSONObject) g);
				}
			}
			return pagedList(found, "", "DESC", req.getInt("page", 1), req.getInt("limit", 20));
		});

		s.on("home", "search", req -> {
			JSONObject o = new JSONObject(true);
			o.put("category", children(s, "0", false));
			o.put("brand", s.data.getJSONArray("brands"));
			return o;
		});
		s.on("goods", "get_category_list", req -> {
			JSONObject o = ShopServer.status(1, "");
			o.put("data", children(s, "0", true));
			return o;
		});
		s.on("brand", "list", req -> {
			JSONObject o = new JSONObject(true);
			o.put("data", s.data.getJSONArray("brands"));
			return o;
		});

		s.on("goods", "list", req -> {
			List<String> cates = new ArrayList<String>();
			if (!req.get("cate_id").isEmpty()) {
				subCategories(s, req.get("cate_id"), cates);
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : s.data.getJSONArray("goods")) {
				JSONObject g = (JSONObject) o;
				if ((cates.isEmpty() || cates.contains(g.getString("cate_id")))
						&& (req.get("brand_id").isEmpty() || req.get("brand_id").equals(g.getString("brand_id")))
						&& (req.get("intro_type").isEmpty() || g.getIntValue(req.get("intro_type")) == 1)) {
					found.add(g);
				}
			}
			return pagedList(found, req.get("sort"), req.get("order"), req.getInt("page", 1), LIST_PAGE_SIZE);
		});

		s.on("goods", "detail", req -> detail(s, req.get("goods_id")));

		s.on("cart", "add", req -> {
			String userId = req.get("user_id");
			JSONObject g = s.goods(req.get("goods_id"));
			int quantity = req.getInt("quantity", 0);
			if (s.user(userId) == null) {
				return ShopServer.status(0, "请先登录");
			}
			if (g == null) {
				return ShopServer.status(0, "该商品不存在");
			}
			if (quantity < 1) {
				return ShopServer.status(0, "请输入购买数量");
			}
			JSONArray lines = CartOrderApi.lines(s, userId);
			JSONObject line = null;
			for (Object o : lines) {
				if (((JSONObject) o).getString("goods_id").equals(g.getString("goods_id"))) {
					line = (JSONObject) o;
				}
			}
			int had = line == null ? 0 : line.getIntValue("quantity");
			if (had + quantity > g.getIntValue("stock")) {
				return ShopServer.status(0, "亲，不好意思，库存不足了");
			}
			if (line == null) {
				line = new JSONObject(true);
				line.put("rec_id", String.valueOf(nextRecId(s)));
				line.put("goods_id", g.getString("goods_id"));
				lines.add(line);
			}
			line.put("quantity", had + quantity);
			return ShopServer.status(1, "已成功加入购物车");
		});
		s.on("cart", "count", req -> {
			int count = 0;
			for (Object o : s.user(req.get("user_id")) == null ? new JSONArray() : CartOrderApi.lines(s, req.get("user_id"))) {
				count += ((JSONObject) o).getIntValue("quantity");
			}
			JSONObject o = ShopServer.status(1, "");
			o.put("data", count);
			return o;
		});

		s.on("favorite", "add", req -> {
			if (s.user(req.get("user_id")) == null) {
				return ShopServer.status(0, "请先登录");
			}
			if (s.goods(req.get("goods_id")) == null) {
				return ShopServer.status(0, "该商品不存在");
			}
			JSONArray favorites = MiscApi.favorites(s, req.get("user_id"));
			if (favorites.contains(req.get("goods_id"))) {
				return ShopServer.status(0, "您已经收藏过该商品了");
			}
			favorites.add(req.get("goods_id"));
			return ShopServer.status(1, "收藏成功");
		});
	}

	/**
	 * The VIN search (brand/search with a vin field): the car model whose vin_prefix the VIN starts with (the longest
	 * such prefix), answered with its name parts and the goods that fit it, sorted as asked.
	 */
	static Object searchVin(ShopServer s, ShopServer.Request req) {
		String vin = req.get("vin").toUpperCase();
		JSONObject car = null;
		JSONArray models = s.data.getJSONArray("car_models");
		for (int i = 0; models != null && i < models.size(); i++) {
			JSONObject m = models.getJSONObject(i);
			String prefix = m.getString("vin_prefix").toUpperCase();
			if (vin.startsWith(prefix) && (car == null || prefix.length() > car.getString("vin_prefix").length())) {
				car = m;
			}
		}
		if (car == null) {
			return ShopServer.status(0, "暂无此搜索结果");
		}
		List<JSONObject> fit = new ArrayList<JSONObject>();
		for (Object id : car.getJSONArray("goods_ids")) {
			JSONObject g = s.goods(String.valueOf(id));
			if (g != null) {
				fit.add(g);
			}
		}
		JSONObject info = new JSONObject(true);
		for (String k : new String[] {"factory", "displacementModel", "year"}) {
			info.put(k, car.get(k));
		}
		JSONObject data = new JSONObject(true);
		data.put("info", info);
		data.put("list", pagedList(fit, req.get("sort"), req.get("order"), 1, fit.size()).getJSONArray("data"));
		JSONObject o = ShopServer.status(1, "");
		o.put("data", data);
		return o;
	}

	/** One page of goods as list items, sorted by add_time (sort ""), sales or price, with the page count. */
	static JSONObject pagedList(List<JSONObject> goods, final String sort, String order, int page, int size) {
		final String field = "sales".equals(sort) || "price".equals(sort) ? sort : "add_time";
		List<JSONObject> sorted = new ArrayList<JSONObject>(goods);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.getDoubleValue(field), b.getDoubleValue(field));
			}
		});
		if (!"ASC".equalsIgnoreCase(order)) {
			Collections.reverse(sorted);
		}
		JSONArray items = new JSONArray();
		for (JSONObject g : sorted) {
			items.add(ShopServer.goodsItem(g));
		}
		JSONObject total = new JSONObject(true);
		int perPage = Math.max(size, 1);
		total.put("total", String.valueOf((sorted.size() + perPage - 1) / perPage));
		JSONObject o = new JSONObject(true);
		o.put("data", ShopServer.page(items, page, perPage));
		o.put("total", total);
		return o;
	}

	/** The categories under parentId; with tree, each carries its own sub_cate_list. */
	private static JSONArray children(ShopServer s, String parentId, boolean tree) {
		JSONArray list = new JSONArray();
		for (Object o : s.data.getJSONArray("categories")) {
			JSONObject c = (JSONObject) o;
			if (parentId.equals(c.getString("parent_id"))) {
				JSONObject item = new JSONObject(true);
				item.putAll(c);
				if (tree) {
					item.put("sub_cate_list", children(s, c.getString("cate_id"), true));
				}
				list.add(item);
			}
		}
		return list;
	}

	/** Adds cateId and the ids of every category below it. */
	private static void subCategories(ShopServer s, String cateId, List<String> into) {
		into.add(cateId);
		for (Object o : s.data.getJSONArray("categories")) {
			JSONObject c = (JSONObject) o;
			if (cateId.equals(c.getString("parent_id"))) {
				subCategories(s, c.getString("cate_id"), into);
			}
		}
	}

	private static String categoryName(ShopServer s, String cateId) {
		for (Object o : s.data.getJSONArray("categories")) {
			if (((JSONObject) o).getString("cate_id").equals(cateId)) {
				return ((JSONObject) o).getString("cate_name");
			}
		}
		return "";
	}

	private static String brandName(ShopServer s, String brandId) {
		for (Object o : s.data.getJSONArray("brands")) {
			if (((JSONObject) o).getString("brand_id").equals(brandId)) {
				return ((JSONObject) o).getString("brand_name");
			}
		}
		return "";
	}

	/** The goods page: the goods with its category and brand names, its images, its parameters, try-on. */
	private static JSONObject detail(ShopServer s, String goodsId) {
		JSONObject g = s.goods(goodsId);
		if (g == null) {
			return ShopServer.status(0, "该商品不存在");
		}
		// The goods with the extras of its page (goods-data.json "goods_details") laid over it.
		JSONObject all = new JSONObject();
		all.putAll(g);
		JSONObject extra = s.data.getJSONObject("goods_details").getJSONObject(goodsId);
		if (extra != null) {
			all.putAll(extra);
		}
		JSONObject goods = new JSONObject(true);
		for (String k : new String[] {"goods_id", "goods_name", "price", "buy_price", "market_price", "stock", "sales"}) {
			goods.put(k, g.get(k));
		}
		goods.put("cate_name", categoryName(s, g.getString("cate_id")));
		goods.put("brand_name", brandName(s, g.getString("brand_id")));
		goods.put("spec_qty", 0);
		goods.put("is_free_shipping", all.containsKey("is_free_shipping") ? all.getString("is_free_shipping") : "0");
		goods.put("app_picture", all.containsKey("app_picture") ? all.getString("app_picture") : "");
		goods.put("wap_description", g.get("description"));

		JSONArray images = new JSONArray();
		JSONArray urls = all.getJSONArray("images");
		for (Object url : urls != null ? urls : Collections.singletonList(g.get("default_image"))) {
			JSONObject image = new JSONObject(true);
			image.put("image_url", url);
			images.add(image);
		}
		JSONArray prop = new JSONArray();
		String[][] rows = {{"品牌", goods.getString("brand_name")}, {"分类", goods.getString("cate_name")},
				{"市场价", "¥" + g.getString("market_price")}};
		for (String[] row : rows) {
			JSONObject p = new JSONObject(true);
			p.put("pro_name", row[0]);
			p.put("value", row[1]);
			prop.add(p);
		}
		JSONObject data = new JSONObject(true);
		data.put("goods", goods);
		data.put("image_list", images);
		data.put("prop", prop);
		data.put("if_try_wear", all.getIntValue("if_try_wear"));
		JSONObject o = ShopServer.status(1, "");
		o.put("data", data);
		return o;
	}

	/** A rec_id no cart line of any user has yet. */
	private static int nextRecId(ShopServer s) {
		int max = 0;
		for (Object lines : s.data.getJSONObject("carts").values()) {
			for (Object o : (JSONArray) lines) {
				max = Math.max(max, ((JSONObject) o).getIntValue("rec_id"));
			}
		}
		return max + 1;
	}
}
