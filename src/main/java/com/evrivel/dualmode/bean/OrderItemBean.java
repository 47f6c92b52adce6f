/*
 * Holds one order's header values as text, plus its unfolded flag and its goods list. Amounts and
 * the shipping fee are strings, so totals need parsing first.
 */
package com.evrivel.dualmode.bean;

import java.util.List;

/**
 * An order of the order list; status is numeric text (0, 10, 11, 20, 30, 40). goods is filled by
 * hand from the reply's order_goods, expend is the row's unfolded state.
 */
public class OrderItemBean {

	private String order_id;
	private String order_sn;
	private String order_amount;
	private String seller_name;
	private String payment_code;
	private String add_time;
	private String shipping_fee;
	/**
	 * Compare with equals, such as "20".equals(getStatus()), because == on strings tests identity
	 * and this also handles null.
	 */
	private String status;
	/**
	 * Starts false, so a freshly built bean is folded until a caller sets the flag.
	 */
	private boolean expend;
	/**
	 * Null until setGoods is called; nothing here builds the list, so readers must handle null.
	 */
	private List<OrderGoodsBean> goods;

	public String getOrder_id() { return order_id; }
	public void setOrder_id(String order_id) { this.order_id = order_id; }
	public String getOrder_sn() { return order_sn; }
	public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }
	public String getOrder_amount() { return order_amount; }
	public void setOrder_amount(String order_amount) { this.order_amount = order_amount; }
	public String getSeller_name() { return seller_name; }
	public void setSeller_name(String seller_name) { this.seller_name = seller_name; }
	public String getPayment_code() { return payment_code; }
	public void setPayment_code(String payment_code) { this.payment_code = payment_code; }
	public String getAdd_time() { return add_time; }
	public void setAdd_time(String add_time) { this.add_time = add_time; }
	public String getShipping_fee() { return shipping_fee; }
	public void setShipping_fee(String shipping_fee) { this.shipping_fee = shipping_fee; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public boolean isExpend() { return expend; }
	public void setExpend(boolean expend) { this.expend = expend; }
	public List<OrderGoodsBean> getGoods() { return goods; }
	public void setGoods(List<OrderGoodsBean> goods) { this.goods = goods; }
}
