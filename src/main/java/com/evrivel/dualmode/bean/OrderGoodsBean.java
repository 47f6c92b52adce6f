/*
 * One goods line of an order in the order list: image, name, specification, original price, paid
 * price and quantity, all as text. Quantity is a String, so arithmetic needs Integer.parseInt: "3"
 * gives 3, and empty text throws NumberFormatException.
 */
package com.evrivel.dualmode.bean;

public class OrderGoodsBean {

	private String goods_image;
	private String goods_name;
	private String specification;
	private String original_price;
	private String price;
	private String quantity;

	public String getGoods_image() { return goods_image; }
	public void setGoods_image(String goods_image) { this.goods_image = goods_image; }
	public String getGoods_name() { return goods_name; }
	public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
	public String getSpecification() { return specification; }
	public void setSpecification(String specification) { this.specification = specification; }
	public String getOriginal_price() { return original_price; }
	public void setOriginal_price(String original_price) { this.original_price = original_price; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getQuantity() { return quantity; }
	public void setQuantity(String quantity) { this.quantity = quantity; }
}
