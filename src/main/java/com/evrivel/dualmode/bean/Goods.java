/*
 * Only the five fields with @Column become columns when a subclass table is saved. The cart and
 * favourites values (shopping_id, quantity, exist, subtotal, specification, favorites_id) live
 * only in memory. The class has no @Table, so it is no table itself, and each home subclass adds
 * its own _id key.
 */
package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;

/**
 * A goods row of the lists, the cart and the favourites. The columns are stored by the home
 * page's goods tables (HomeNewItemGoods, HomeHotItemGoods, HomeRecommedItemGoods).
 */
public class Goods {

	@Column(name = "goods_id")
	private String goods_id;
	@Column(name = "goods_name")
	private String goods_name;
	@Column(name = "goods_img")
	private String goods_img;
	/**
	 * Paid price and listed price are separate text columns, and neither is parsed here.
	 */
	@Column(name = "buy_price")
	private String buy_price;
	@Column(name = "price")
	private String price;
	private String shopping_id;
	/**
	 * Not a column, so a goods row read back from a home table has quantity 0.
	 */
	private int quantity;
	private int exist;
	/**
	 * Text that is not computed from quantity and price here, so it must be set together with
	 * them.
	 */
	private String subtotal;
	private String specification;
	private String favorites_id;

	public String getGoods_id() { return goods_id; }
	public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
	public String getGoods_name() { return goods_name; }
	public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
	public String getGoods_img() { return goods_img; }
	public void setGoods_img(String goods_img) { this.goods_img = goods_img; }
	public String getBuy_price() { return buy_price; }
	public void setBuy_price(String buy_price) { this.buy_price = buy_price; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getShopping_id() { return shopping_id; }
	public void setShopping_id(String shopping_id) { this.shopping_id = shopping_id; }
	public int getQuantity() { return quantity; }
	public void setQuantity(int quantity) { this.quantity = quantity; }
	public int getExist() { return exist; }
	public void setExist(int exist) { this.exist = exist; }
	public String getSubtotal() { return subtotal; }
	public void setSubtotal(String subtotal) { this.subtotal = subtotal; }
	public String getSpecification() { return specification; }
	public void setSpecification(String specification) { this.specification = specification; }
	public String getFavorites_id() { return favorites_id; }
	public void setFavorites_id(String favorites_id) { this.favorites_id = favorites_id; }
}
