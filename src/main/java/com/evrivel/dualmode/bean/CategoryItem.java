/*
 * Maps a category entry to the xUtils table category_item: a local key, the category's id and
 * name, and an image address. HomeCategoryItem reuses these columns in its own table.
 */
package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "category_item")
public class CategoryItem {

	@Column(name = "_id", isId = true)
	private int _id;
	@Column(name = "cate_id")
	private String cate_id;
	@Column(name = "cate_name")
	private String cate_name;
	@Column(name = "img_url")
	private String img_url;

	public String getCate_id() { return cate_id; }
	public void setCate_id(String cate_id) { this.cate_id = cate_id; }
	public String getCate_name() { return cate_name; }
	public void setCate_name(String cate_name) { this.cate_name = cate_name; }
	public String getImg_url() { return img_url; }
	public void setImg_url(String img_url) { this.img_url = img_url; }
}
