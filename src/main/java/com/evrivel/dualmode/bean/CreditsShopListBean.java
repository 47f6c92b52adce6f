/*
 * Holds one item of a points shop list. Every value is text except the free-shipping flag and the
 * status, which are ints. Prices and the coin amount stay as the text they arrived in, so any sum
 * or comparison must parse them first.
 */
package com.evrivel.dualmode.bean;

public class CreditsShopListBean {

	private String id;
	private String store_id;
	private String title;
	private String cate_id;
	private String picture;
	private String goods_id;
	/**
	 * Text such as "12.50" must go through new BigDecimal or a parse call before any arithmetic.
	 */
	private String price;
	private String coin;
	/**
	 * An int, so a value that was never set reads as 0.
	 */
	private int is_free_shipping;
	private int status;
	private String sort_order;
	private String market_price;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setStore_id(String store_id) { this.store_id = store_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public void setCate_id(String cate_id) { this.cate_id = cate_id; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
	public String getGoods_id() { return goods_id; }
	public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getCoin() { return coin; }
	public void setCoin(String coin) { this.coin = coin; }
	public void setIs_free_shipping(int is_free_shipping) { this.is_free_shipping = is_free_shipping; }
	public void setStatus(int status) { this.status = status; }
	public void setSort_order(String sort_order) { this.sort_order = sort_order; }
	public String getMarket_price() { return market_price; }
	public void setMarket_price(String market_price) { this.market_price = market_price; }
}
