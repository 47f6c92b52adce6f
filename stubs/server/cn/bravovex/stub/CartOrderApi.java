/*
 * Stand-in shop server, area: cart, order confirmation, payment, the bank gateway and my orders.
 * Part of the ShopServer stand-in (see ShopServer.java). Its own seed: cart-data.json (shipping options, payment
 * methods). It reads the cart lines (added by GoodsApi), the addresses (AccountApi) and the coupons (MiscApi), and
 * keeps the orders; the coupon and points chosen on the confirm screen are kept in "checkouts" until submit.
 * The bank gateway ("pay-gateway.example") answers unpaid unless a test sets ShopServer.bankPays.
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

class CartOrderApi {

	static final String STORE_NAME = "汽配商城";
	/** Points worth one yuan. */
	static final int COIN_RATE = 100;
	static final int PAGE_SIZE = 10;

	static void register(final ShopServer s) {
		s.seed("cart-data.json");

		s.on("cart", "list", req -> cart(s, req.get("user_id")));
		s.on("cart", "update", req -> {
			JSONObject line = line(s, req.get("user_id"), req.get("shopping_id"));
			int quantity = req.getInt("quantity", 0);
			if (line == null || quantity < 1) {
				return ShopServer.status(0, "修改失败");
			}
			if (quantity > s.goods(line.getString("goods_id")).getIntValue("stock")) {
				return ShopServer.status(-1, "库存不足");
			}
			line.put("quantity", quantity);
			JSONObject o = ShopServer.status(1, "修改成功");
			o.putAll(cart(s, req.get("user_id")));
			return o;
		});
		s.on("cart", "drop", req -> {
			JSONObject line = line(s, req.get("user_id"), req.get("shopping_id"));
			if (line == null) {
				return ShopServer.status(0, "删除失败");
			}
			lines(s, req.get("user_id")).remove(line);
			JSONObject o = ShopServer.status(1, "删除成功");
			// the client reads this reply's payload from "date"
			o.put("date", cart(s, req.get("user_id")));
			return o;
		});

		s.on("order", "info", req -> {
			String uid = req.get("user_id");
			Object refused = refusal(s, uid);
			if (refused != null) {
				return refused;
			}
			JSONObject address = address(s, uid, null);
			if (address == null) {
				return ShopServer.status(-2, "请先添加收货地址");
			}
			JSONObject checkout = new JSONObject(true);
			checkout.put("coupon_sn", "0");
			checkout.put("use_coin", false);
			object(s.data, "checkouts").put(uid, checkout);
			JSONObject cart = cart(s, uid);
			JSONArray coupons = new JSONArray();
			for (Object c : list(object(s.data, "coupons"), uid)) {
				if (((JSONObject) c).getBigDecimal("min_amount").compareTo(cart.getJSONObject("total").getBigDecimal("goods_amount")) <= 0) {
					coupons.add(c);
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("address", address);
			data.put("shipping", s.data.getJSONArray("shipping"));
			data.put("flow_type", "0");
			if (!coupons.isEmpty()) {
				data.put("coupons", coupons);
			}
			data.put("total", total(s, uid, "0", false, null));
			data.put("goods_list", cart.getJSONArray("goods_list"));
			JSONObject o = ShopServer.status(1, "");
			o.put("data", data);
			return o;
		});
		s.on("order", "update_info", req -> {
			String uid = req.get("user_id");
			JSONObject checkout = object(s.data, "checkouts").getJSONObject(uid);
			if (checkout == null) {
				return ShopServer.status(0, "请重新确认订单");
			}
			String sn = couponSn(req.get("coupo_sn"));
			if (sn.equals(checkout.getString("coupon_sn"))) {
				// the coupon unchanged: the points switch, which sends no on or off of its own
				checkout.put("use_coin", !checkout.getBooleanValue("use_coin"));
			} else if (!"0".equals(sn) && coupon(s, uid, sn) == null) {
				return ShopServer.status(0, "该优惠券不可用");
			} else {
				checkout.put("coupon_sn", sn);
			}
			JSONObject o = ShopServer.status(1, "");
			o.put("data", total(s, uid, sn, checkout.getBooleanValue("use_coin"), req.get("shipping_id")));
			return o;
		});
		s.on("order", "update_address", req -> {
			// also the credits shop's address picker, with no cart checkout behind it
			JSONObject checkout = object(s.data, "checkouts").getJSONObject(req.get("user_id"));
			if (s.user(req.get("user_id")) == null) {
				return ShopServer.status(0, "请先登录");
			}
			JSONObject o = ShopServer.status(1, "设置成功");
			o.put("data", checkout == null ? total(s, req.get("user_id"), "0", false, null)
					: total(s, req.get("user_id"), checkout.getString("coupon_sn"), checkout.getBooleanValue("use_coin"), null));
			return o;
		});
		s.on("order", "submit", req -> {
			String uid = req.get("user_id");
			Object refused = refusal(s, uid);
			if (refused != null) {
				return refused;
			}
			JSONObject checkout = object(s.data, "checkouts").getJSONObject(uid);
			JSONObject ship = shipping(s, req.get("shipping_id"));
			if (checkout == null) {
				return ShopServer.status(0, "请重新确认订单");
			} else if (address(s, uid, req.get("addr_id")) == null) {
				return ShopServer.status(0, "请选择收货地址");
			} else if (ship == null) {
				return ShopServer.status(0, "请选择配送方式");
			}
			String sn = couponSn(req.get("coupo_sn"));
			boolean useCoin = checkout.getBooleanValue("use_coin");
			JSONObject total = total(s, uid, sn, useCoin, ship.getString("shipping_id"));
			JSONObject user = s.user(uid);
			if (useCoin) {
				user.put("can_use_coin", String.valueOf(user.getIntValue("can_use_coin") - total.getIntValue("coin")));
			}
			list(object(s.data, "coupons"), uid).remove(coupon(s, uid, sn));
			JSONArray goods = new JSONArray();
			for (Object o : cart(s, uid).getJSONArray("goods_list")) {
				JSONObject item = (JSONObject) o;
				JSONObject g = s.goods(item.getString("goods_id"));
				g.put("stock", String.valueOf(g.getIntValue("stock") - item.getIntValue("quantity")));
				g.put("sales", String.valueOf(g.getIntValue("sales") + item.getIntValue("quantity")));
				JSONObject og = new JSONObject(true);
				og.put("goods_id", item.get("goods_id"));
				og.put("goods_name", item.get("goods_name"));
				og.put("goods_image", item.get("goods_img"));
				og.put("price", item.get("buy_price"));
				og.put("original_price", item.get("price"));
				og.put("quantity", item.get("quantity"));
				og.put("specification", item.get("specification"));
				goods.add(og);
			}
			lines(s, uid).clear();
			object(s.data, "checkouts").remove(uid);

			int id = 0;
			for (String key : new String[] {"orders", "credit_orders"}) {
				for (Object o : list(s.data, key)) {
					id = Math.max(id, ((JSONObject) o).getIntValue("order_id"));
				}
			}
			id++;
			JSONArray payment = s.data.getJSONArray("payments");
			JSONObject order = new JSONObject(true);
			order.put("order_id", String.valueOf(id));
			order.put("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id));
			order.put("user_id", uid);
			order.put("status", 11);
			order.put("order_amount", money(total.getBigDecimal("amount").add(ship.getBigDecimal("first_price"))));
			order.put("goods_amount", total.getString("goods_price"));
			order.put("shipping_fee", ship.getString("first_price"));
			order.put("payment_code", payment.getJSONObject(0).getString("payment_code"));
			order.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			order.put("seller_name", STORE_NAME);
			order.put("addr_id", req.get("addr_id"));
			order.put("shipping_id", ship.getString("shipping_id"));
			order.put("postscript", req.get("postscript"));
			order.put("coupon_sn", sn);
			order.put("coin", useCoin ? total.getIntValue("coin") : 0);
			order.put("goods", goods);
			list(s.data, "orders").add(order);

			JSONObject data = new JSONObject(true);
			data.put("payment", payment);
			data.put("order_id", order.getString("order_id"));
			data.put("order_amount", order.getString("order_amount"));
			data.put("store_name", STORE_NAME);
			data.put("order_sn", order.getString("order_sn"));
			JSONObject o = ShopServer.status(1, "下单成功");
			o.put("data", data);
			return o;
		});

		s.on("order", "list", req -> {
			int status = req.getInt("status", 0);
			JSONArray mine = new JSONArray();
			JSONArray orders = list(s.data, "orders");
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getString("user_id").equals(req.get("user_id")) && (status == 0 || order.getIntValue("status") == status)) {
					mine.add(listItem(order));
				}
			}
			JSONObject o = ShopServer.status(1, "");
			if (mine.isEmpty()) {
				o.put("data", "");
				return o;
			}
			JSONObject total = new JSONObject();
			// the number of pages
			total.put("total", (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			JSONObject data = new JSONObject(true);
			data.put("total", total);
			data.put("list", ShopServer.page(mine, req.getInt("page", 1), PAGE_SIZE));
			o.put("data", data);
			return o;
		});
		s.on("order", "cancel", req -> {
			JSONObject order = order(s, req.get("user_id"), req.get("order_id"));
			if (order == null || order.getIntValue("status") != 11) {
				return ShopServer.status(0, "该订单不能取消");
			}
			order.put("status", 0);
			return ShopServer.status(1, "取消成功");
		});
		s.on("order", "pay", req -> {
			JSONObject order = order(s, req.get("user_id"), req.get("order_id"));
			String code = req.get("payment_code");
			if (order == null || order.getIntValue("status") != 11) {
				return ShopServer.status(0, "该订单无需支付");
			}
			if ("yue".equals(code)) {
				JSONObject user = s.user(req.get("user_id"));
				BigDecimal left = user.getBigDecimal("money").subtract(order.getBigDecimal("order_amount"));
				if (left.signum() < 0) {
					return ShopServer.status(0, "余额不足");
				}
				user.put("money", money(left));
				order.put("status", 20);
			} else if ("cod".equals(code)) {
				order.put("status", 10);
			} else {
				return ShopServer.status(0, "不支持该支付方式");
			}
			order.put("payment_code", code);
			return ShopServer.status(1, "支付成功");
		});

		s.onHost("pay-gateway.example", req -> {
			JSONObject order = null;
			for (Object o : list(s.data, "orders")) {
				if (((JSONObject) o).getString("order_sn").equals(req.get("order_sn")) && ((JSONObject) o).getIntValue("status") == 11) {
					order = (JSONObject) o;
				}
			}
			if (order == null) {
				return ShopServer.status(0, "订单不存在或已支付");
			}
			if (!s.bankPays) {
				return ShopServer.status(0, "支付未完成");
			}
			order.put("status", 20);
			order.put("payment_code", req.get("payment_code"));
			return ShopServer.status(1, "支付成功");
		});
	}

	/** The cart as the client reads it: the lines with prices and subtotals, and the totals. */
	static JSONObject cart(ShopServer s, String uid) {
		JSONArray items = new JSONArray();
		BigDecimal amount = BigDecimal.ZERO, price = BigDecimal.ZERO;
		for (Object o : lines(s, uid)) {
			JSONObject line = (JSONObject) o;
			JSONObject g = s.goods(line.getString("goods_id"));
			BigDecimal quantity = new BigDecimal(line.getIntValue("quantity"));
			JSONObject item = new JSONObject(true);
			item.put("goods_id", g.get("goods_id"));
			item.put("shopping_id", line.get("rec_id"));
			item.put("goods_name", g.get("goods_name"));
			item.put("goods_img", g.get("default_image"));
			item.put("quantity", line.getIntValue("quantity"));
			// 0: sold out
			item.put("exist", g.getIntValue("stock"));
			item.put("price", g.get("price"));
			item.put("buy_price", g.get("buy_price"));
			item.put("subtotal", money(g.getBigDecimal("buy_price").multiply(quantity)));
			item.put("specification", line.get("specification"));
			items.add(item);
			amount = amount.add(g.getBigDecimal("buy_price").multiply(quantity));
			price = price.add(g.getBigDecimal("price").multiply(quantity));
		}
		JSONObject total = new JSONObject(true);
		total.put("goods_amount", money(amount));
		total.put("goods_price", money(price));
		total.put("saving", money(price.subtract(amount)));
		JSONObject o = new JSONObject(true);
		o.put("goods_list", items);
		o.put("total", total);
		return o;
	}

	/** The order totals for the cart, the coupon, the points switch and the shipping option chosen. */
	static JSONObject total(ShopServer s, String uid, String couponSn, boolean useCoin, String shippingId) {
		JSONObject cart = cart(s, uid).getJSONObject("total");
		BigDecimal goods = cart.getBigDecimal("goods_amount");
		int quantity = 0;
		for (Object o : lines(s, uid)) {
			quantity += ((JSONObject) o).getIntValue("quantity");
		}
		JSONObject coupon = coupon(s, uid, couponSn);
		BigDecimal couponFee = coupon == null ? BigDecimal.ZERO : coupon.getBigDecimal("coupon_value").min(goods);
		JSONObject user = s.user(uid);
		// the points pay at most what the coupon leaves
		int coin = Math.min(user.getIntValue("can_use_coin"), goods.subtract(couponFee).multiply(new BigDecimal(COIN_RATE)).intValue());
		BigDecimal coinMoney = new BigDecimal(coin).divide(new BigDecimal(COIN_RATE), 2, RoundingMode.DOWN);
		JSONObject ship = shipping(s, shippingId);
		if (ship == null) {
			ship = shipping(s, null);
		}
		JSONObject t = new JSONObject(true);
		t.put("surplus", user.getString("money"));
		t.put("coin", String.valueOf(coin));
		// exactly "0" hides the points row
		t.put("coin_money", coin == 0 ? "0" : money(coinMoney));
		t.put("quantity", String.valueOf(quantity));
		t.put("coupon_fee", money(couponFee));
		t.put("goods_price", money(goods));
		// without the shipping fee: the screen adds the fee of the option chosen on it
		t.put("amount", money(goods.subtract(couponFee).subtract(useCoin ? coinMoney : BigDecimal.ZERO)));
		t.put("saving", cart.getString("saving"));
		t.put("shipping_fee", ship == null ? "0.00" : ship.getString("first_price"));
		return t;
	}

	/** Why the user's cart can't be ordered now, or null. */
	static Object refusal(ShopServer s, String uid) {
		if (s.user(uid) == null) {
			return ShopServer.status(0, "请先登录");
		}
		if (lines(s, uid).isEmpty()) {
			return ShopServer.status(0, "购物车中没有商品");
		}
		for (Object o : lines(s, uid)) {
			JSONObject g = s.goods(((JSONObject) o).getString("goods_id"));
			if (((JSONObject) o).getIntValue("quantity") > g.getIntValue("stock")) {
				return ShopServer.status(0, g.getString("goods_name") + "库存不足");
			}
		}
		return null;
	}

	/** An order of the user as the order list shows it. */
	static JSONObject listItem(JSONObject order) {
		JSONObject item = new JSONObject(true);
		for (String k : new String[] {"order_id", "order_sn", "order_amount", "seller_name", "payment_code", "shipping_fee"}) {
			item.put(k, order.get(k));
		}
		item.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.getLongValue("add_time") * 1000)));
		item.put("status", order.getString("status"));
		JSONArray goods = new JSONArray();
		for (Object o : order.getJSONArray("goods")) {
			JSONObject g = (JSONObject) o;
			JSONObject row = new JSONObject(true);
			for (String k : new String[] {"goods_image", "goods_name", "specification", "price", "quantity"}) {
				row.put(k, g.get(k));
			}
			row.put("original_price", g.containsKey("original_price") ? g.get("original_price") : g.get("price"));
			goods.add(row);
		}
		item.put("order_goods", goods);
		return item;
	}

	static JSONObject order(ShopServer s, String uid, String orderId) {
		for (Object o : list(s.data, "orders")) {
			JSONObject order = (JSONObject) o;
			if (order.getString("user_id").equals(uid) && order.getString("order_id").equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	/** The user's address with this id, or with a null id the default one (else the first), or null. */
	static JSONObject address(ShopServer s, String uid, String addrId) {
		JSONArray addresses = list(object(s.data, "addresses"), uid);
		for (Object o : addresses) {
			JSONObject a = (JSONObject) o;
			if (addrId == null ? "Y".equals(a.getString("is_default")) : addrId.equals(a.getString("addr_id"))) {
				return a;
			}
		}
		return addrId == null && !addresses.isEmpty() ? addresses.getJSONObject(0) : null;
	}

	/** The shipping option with this id, or with a null id the default one; null if none. */
	static JSONObject shipping(ShopServer s, String shippingId) {
		for (Object o : s.data.getJSONArray("shipping")) {
			JSONObject ship = (JSONObject) o;
			if (shippingId == null ? ship.getIntValue("is_default") == 1 : shippingId.equals(ship.getString("shipping_id"))) {
				return ship;
			}
		}
		return null;
	}

	static JSONObject coupon(ShopServer s, String uid, String couponSn) {
		for (Object o : list(object(s.data, "coupons"), uid)) {
			if (((JSONObject) o).getString("coupon_sn").equals(couponSn)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The coupon sent, "0" for none. */
	static String couponSn(String sn) {
		return sn.isEmpty() ? "0" : sn;
	}

	static JSONArray lines(ShopServer s, String uid) {
		return list(object(s.data, "carts"), uid);
	}

	static JSONObject line(ShopServer s, String uid, String recId) {
		for (Object o : lines(s, uid)) {
			if (((JSONObject) o).getString("rec_id").equals(recId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static JSONObject object(JSONObject parent, String key) {
		if (parent.getJSONObject(key) == null) {
			parent.put(key, new JSONObject(true));
		}
		return parent.getJSONObject(key);
	}

	static JSONArray list(JSONObject parent, String key) {
		if (parent.getJSONArray(key) == null) {
			parent.put(key, new JSONArray());
		}
		return parent.getJSONArray(key);
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
