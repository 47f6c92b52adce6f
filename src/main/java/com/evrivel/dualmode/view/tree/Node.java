/*
 * Holds one category of a tree: its id, parent id, name, level and expanded flag. Its child list
 * is mutable and is filled after construction by whoever builds the tree.
 */
package com.evrivel.dualmode.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类树的节点
 */
public class Node {

	private String _id;
	private String pId;
	private String name;
	// 层级，顶级分类为 1
	private int level;
	private boolean isExpand = false;
	private List<Node> children = new ArrayList<Node>();

	public Node(String _id, String pId, String name, int level) {
		this._id = _id;
		this.pId = pId;
		this.name = name;
		this.level = level;
	}

	public String get_id() {
		return _id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * A node counts as a leaf when no children were attached, so a category whose children are not
	 * in the loaded data is still a leaf.
	 */
	public boolean isLeaf() {
		return children.size() == 0;
	}
}
