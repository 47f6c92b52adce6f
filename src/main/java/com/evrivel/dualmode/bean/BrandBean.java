/*
 * Maps a brand to the xUtils table brand: a local key _id plus the brand's id, name and logo as
 * text. BrandItem and HomeBrandItem reuse these columns in tables of their own.
 */
package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "brand")
public class BrandBean {

	@Column(name = "_id", isId = true)
	private int _id;
	@Column(name = "brand_id")
	private String brand_id;
	@Column(name = "brand_name")
	private String brand_name;
	@Column(name = "brand_logo")
	private String brand_logo;

	public String getBrand_id() { return brand_id; }
	public void setBrand_id(String brand_id) { this.brand_id = brand_id; }
	public String getBrand_name() { return brand_name; }
	public void setBrand_name(String brand_name) { this.brand_name = brand_name; }
	public String getBrand_logo() { return brand_logo; }
	public void setBrand_logo(String brand_logo) { this.brand_logo = brand_logo; }
}
