/*
 * Stand-in shop server, area: the credits shop.
 * Part of the ShopServer stand-in (see ShopServer.java). Its own seed: credit-data.json (the credit goods, some
 * with specs, and the credit orders made). The points are the users' can_use_coin; shipping methods and payments
 * are the shop's (cart-data.json); an order with cash left to pay also goes into "orders", where order/pay pays it.
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CreditApi {

	static final String STORE_NAME = "积分商城";

	static void register(final ShopServer s) {
		s.seed("credit-data.json");

		s.on("credit", "list", req -> {
			List<Object> onSale = new ArrayList<Object>();
			for (Object o : s.data.getJSONArray("credit_goods")) {
				if (((JSONObject) o).getIntValue("status") == 1) {
					onSale.add(o);
				}
			}
			onSale.sort((a, b) -> ((JSONObject) a).getIntValue("sort_order") - ((JSONObject) b).getIntValue("sort_order"));
			int limit = req.getInt("limit", 10);
			JSONArray rows = new JSONArray();
			for (Object o : ShopServer.page(new JSONArray(onSale), req.getInt("page", 1), limit)) {
				JSONObject row = new JSONObject(true);
				for (String k : new String[] {"id", "store_id", "title", "cate_id", "picture", "goods_id", "price", "coin",
						"is_free_shipping", "status", "sort_order", "market_price"}) {
					row.put(k, ((JSONObject) o).get(k));
				}
				rows.add(row);
			}
			JSONObject total = new JSONObject();
			// the client takes it as the number of pages
			total.put("total", (onSale.size() + limit - 1) / limit);
			JSONObject o = ShopServer.status(1, "获取成功");
			o.put("data", rows);
			o.put("total", total);
			return o;
		});

		s.on("credit", "detail", req -> {
			JSONObject c = item(s, req.get("cid"));
			if (c == null) {
				return ShopServer.status(0, "该商品已下架");
			}
			JSONObject info = new JSONObject(true);
			for (String k : new String[] {"id", "goods_id", "title", "price", "coin", "stock", "is_free_shipping",
					"market_price", "description"}) {
				info.put(k, c.get(k));
			}
			JSONArray specs = c.getJSONArray("specs");
			info.put("spec_qty", specs == null ? 0 : specs.size());
			JSONArray imgs = new JSONArray();
			for (Object url : c.getJSONArray("images")) {
				JSONObject img = new JSONObject();
				img.put("image_url", url);
				imgs.add(img);
			}
			JSONObject data = new JSONObject(true);
			data.put("info", info);
			data.put("img_list", imgs);
			JSONObject u = s.user(req.get("user_id"));
			data.put("can_use_coin", u == null ? 0 : u.getIntValue("can_use_coin"));
			data.put("specs", specs);
			JSONObject o = ShopServer.status(1, "获取成功");
			o.put("data", data);
			return o;
		});

		// the order preview: what CreditOrderSubmitActivity shows
		s.on("credit", "buy", req -> {
			int qty = req.getInt("purchase_quantity", 0);
			Object refused = refusal(s, req, qty);
			if (refused != null) {
				return refused;
			}
			JSONObject c = item(s, req.get("cid"));
			JSONObject address = CartOrderApi.address(s, req.get("user_id"), null);
			if (address == null) {
				return ShopServer.status(0, "请先添加收货地址");
			}
			JSONArray shipping = shipping(s, c);
			String fee = "0.00";
			for (Object o : shipping) {
				if (((JSONObject) o).getIntValue("is_default") == 1) {
					fee = ((JSONObject) o).getString("first_price");
				}
			}
			BigDecimal amount = c.getBigDecimal("price").multiply(new BigDecimal(qty));
			BigDecimal saving = c.getBigDecimal("market_price").multiply(new BigDecimal(qty)).subtract(amount);
			JSONObject total = new JSONObject(true);
			total.put("goods_price", CartOrderApi.money(amount));
			total.put("shipping_fee", fee);
			total.put("coin", String.valueOf(c.getIntValue("coin") * qty));
			total.put("goods_amount", CartOrderApi.money(amount));
			total.put("saving", CartOrderApi.money(saving.max(BigDecimal.ZERO)));
			JSONObject goods = new JSONObject(true);
			goods.put("goods_name", c.getString("title"));
			goods.put("goods_img", c.getString("picture"));
			goods.put("buy_price", c.getString("price"));
			goods.put("coin", c.getString("coin"));
			goods.put("quantity", String.valueOf(qty));
			goods.put("specification", specName(c, req.get("spec_id")));
			JSONArray goodsList = new JSONArray();
			goodsList.add(goods);
			JSONObject param = new JSONObject(true);
			param.put("goods_id", c.getString("goods_id"));
			param.put("spec_id", req.get("spec_id"));
			param.put("buy_quantity", String.valueOf(qty));
			param.put("cid", c.getString("id"));
			JSONObject data = new JSONObject(true);
			data.put("total", total);
			data.put("address", address);
			data.put("goods_list", goodsList);
			data.put("shipping", shipping);
			data.put("param", param);
			JSONObject o = ShopServer.status(1, "");
			o.put("data", data);
			return o;
		});

		// creates the order and takes the points; the cash part (goods and shipping) is left to pay
		s.on("credit", "submit", req -> {
			int qty = req.getInt("buy_quantity", 0);
			Object refused = refusal(s, req, qty);
			if (refused != null) {
				return refused;
			}
			JSONObject c = item(s, req.get("cid"));
			JSONObject u = s.user(req.get("user_id"));
			JSONObject address = CartOrderApi.address(s, req.get("user_id"), req.get("addr_id"));
			if (address == null) {
				return ShopServer.status(0, "请选择收货地址");
			}
			JSONObject ship = null;
			for (Object o : shipping(s, c)) {
				if (((JSONObject) o).getString("shipping_id").equals(req.get("shipping_id"))) {
					ship = (JSONObject) o;
				}
			}
			if (ship == null) {
				return ShopServer.status(0, "请选择配送方式");
			}
			int coin = c.getIntValue("coin") * qty;
			u.put("can_use_coin", String.valueOf(u.getIntValue("can_use_coin") - coin));
			c.put("stock", c.getIntValue("stock") - qty);
			JSONObject spec = spec(c, req.get("spec_id"));
			if (spec != null) {
				spec.put("stock", spec.getIntValue("stock") - qty);
			}
			BigDecimal goodsAmount = c.getBigDecimal("price").multiply(new BigDecimal(qty));
			BigDecimal amount = goodsAmount.add(ship.getBigDecimal("first_price"));
			boolean paid = amount.signum() == 0;

			int id = 0;
			for (String list : new String[] {"orders", "credit_orders"}) {
				for (Object o : CartOrderApi.list(s.data, list)) {
					id = Math.max(id, ((JSONObject) o).getIntValue("order_id"));
				}
			}
			id++;
			JSONObject order = new JSONObject(true);
			order.put("order_id", String.valueOf(id));
			order.put("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id));
			order.put("user_id", u.getString("user_id"));
			order.put("status", paid ? 20 : 11);
			order.put("order_amount", CartOrderApi.money(amount));
			order.put("goods_amount", CartOrderApi.money(goodsAmount));
			order.put("shipping_fee", ship.getString("first_price"));
			order.put("payment_code", s.data.getJSONArray("payments").getJSONObject(0).getString("payment_code"));
			order.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			order.put("seller_name", STORE_NAME);
			order.put("coin", coin);
			order.put("cid", c.getString("id"));
			order.put("spec_id", req.get("spec_id"));
			order.put("addr_id", address.getString("addr_id"));
			order.put("shipping_id", ship.getString("shipping_id"));
			order.put("postscript", req.get("postscript"));
			JSONObject g = new JSONObject(true);
			g.put("goods_id", c.getString("goods_id"));
			g.put("goods_name", c.getString("title"));
			g.put("goods_image", c.getString("picture"));
			g.put("price", c.getString("price"));
			g.put("quantity", qty);
			g.put("specification", specName(c, req.get("spec_id")));
			JSONArray goods = new JSONArray();
			goods.add(g);
			order.put("goods", goods);
			CartOrderApi.list(s.data, "credit_orders").add(order);
			if (!paid) {
				CartOrderApi.list(s.data, "orders").add(order);
			}

			JSONObject data = new JSONObject(true);
			data.put("pay_status", paid ? "success" : "unpaid");
			data.put("order_amount", CartOrderApi.money(amount));
			data.put("order_sn", order.getString("order_sn"));
			data.put("order_id", order.getString("order_id"));
			data.put("store_name", STORE_NAME);
			data.put("payment", s.data.getJSONArray("payments"));
			JSONObject o = ShopServer.status(1, "兑换成功");
			o.put("data", data);
			return o;
		});
	}

	/** Why this user can't exchange qty of the item (as the item page checks it), or null. */
	private static Object refusal(ShopServer s, ShopServer.Request req, int qty) {
		JSONObject u = s.user(req.get("user_id"));
		JSONObject c = item(s, req.get("cid"));
		if (u == null) {
			return ShopServer.status(0, "请先登录");
		}
		if (c == null) {
			return ShopServer.status(0, "该商品已下架");
		}
		JSONObject spec = spec(c, req.get("spec_id"));
		if (c.getJSONArray("specs") != null && spec == null) {
			return ShopServer.status(0, "请选择规格");
		}
		if ((spec == null ? c : spec).getIntValue("stock") < qty) {
			return ShopServer.status(0, "亲，不好意思，库存不足了");
		}
		if (qty < 1) {
			return ShopServer.status(0, "请输入兑换数量");
		}
		if (u.getIntValue("can_use_coin") < c.getIntValue("coin") * qty) {
			return ShopServer.status(0, "亲，您的积分不够兑换宝贝哦");
		}
		return null;
	}

	private static JSONObject item(ShopServer s, String cid) {
		for (Object o : s.data.getJSONArray("credit_goods")) {
			if (((JSONObject) o).getString("id").equals(cid) && ((JSONObject) o).getIntValue("status") == 1) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject spec(JSONObject c, String specId) {
		JSONArray specs = c.getJSONArray("specs");
		for (int i = 0; specs != null && i < specs.size(); i++) {
			if (specs.getJSONObject(i).getString("spec_id").equals(specId)) {
				return specs.getJSONObject(i);
			}
		}
		return null;
	}

	private static String specName(JSONObject c, String specId) {
		JSONObject spec = spec(c, specId);
		return spec == null ? "" : spec.getString("spec_name");
	}

	/** The shipping methods of a credit order; all free for goods sent free. */
	private static JSONArray shipping(ShopServer s, JSONObject c) {
		JSONArray list = new JSONArray();
		for (Object o : s.data.getJSONArray("shipping")) {
			JSONObject m = (JSONObject) ((JSONObject) o).clone();
			if (c.getIntValue("is_free_shipping") == 1) {
				m.put("first_price", "0.00");
			}
			list.add(m);
		}
		return list;
	}
}
