/*
 * One goods line of an order as text values: name, quantity, image, paid price and specification.
 * Unlike OrderGoodsBean it is Serializable, so a list of these can be passed whole in an Intent,
 * and it carries no original price.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;

public class OrderGoodsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goods_name;
	private String quantity;
	private String goods_img;
	private String buy_price;
	private String specification;

	public String getGoods_name() { return goods_name; }
	public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
	public String getQuantity() { return quantity; }
	public void setQuantity(String quantity) { this.quantity = quantity; }
	public String getGoods_img() { return goods_img; }
	public void setGoods_img(String goods_img) { this.goods_img = goods_img; }
	public String getBuy_price() { return buy_price; }
	public void setBuy_price(String buy_price) { this.buy_price = buy_price; }
	public String getSpecification() { return specification; }
	public void setSpecification(String specification) { this.specification = specification; }
}
