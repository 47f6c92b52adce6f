/*
 * Maps a liked goods entry to table home_like. HomeLikeAdapter shows goods_name, passes
 * default_image to ImageLoaderUtils.formatImageUrl with its square size, and hands the whole bean
 * to its click listener.
 */
package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "home_like")
public class HomeLikeBean {

	@Column(name = "_id", isId = true)
	private int _id;
	@Column(name = "goods_id")
	private String goods_id;
	@Column(name = "goods_name")
	private String goods_name;
	@Column(name = "default_image")
	private String default_image;

	public String getGoods_id() { return goods_id; }
	public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
	public String getGoods_name() { return goods_name; }
	public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
	public String getDefault_image() { return default_image; }
	public void setDefault_image(String default_image) { this.default_image = default_image; }
}
