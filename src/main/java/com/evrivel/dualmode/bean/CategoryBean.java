/*
 * Maps one node of the category tree to the xUtils table category. A node names its parent through
 * parent_id, and level stores its depth as a number.
 */
package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A node of the category tree; level is 1 for a top category, 2 for its children, ...
 */
@Table(name = "category")
public class CategoryBean {

	/**
	 * Local primary key; cate_id holds the server's id.
	 */
	@Column(name = "_id", isId = true)
	private int _id;
	@Column(name = "cate_id")
	private String cate_id;
	@Column(name = "cate_name")
	private String cate_name;
	@Column(name = "parent_id")
	private String parent_id;
	@Column(name = "picture")
	private String picture;
	/**
	 * An int, so a bean never filled from data reads 0, below the top level of 1.
	 */
	@Column(name = "level")
	private int level;

	public String getCate_id() { return cate_id; }
	public void setCate_id(String cate_id) { this.cate_id = cate_id; }
	public String getCate_name() { return cate_name; }
	public void setCate_name(String cate_name) { this.cate_name = cate_name; }
	public String getParent_id() { return parent_id; }
	public void setParent_id(String parent_id) { this.parent_id = parent_id; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
}
