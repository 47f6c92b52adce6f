/*
 * Turns a flat category list into a tree and gives a ListView only the nodes whose ancestors are
 * all expanded, in depth-first order. updateDatas builds the tree and the visible list.
 * expandOrCollapse either toggles a node and rebuilds the visible list, or passes a leaf to the
 * listener. getView and the other adapter methods read the visible list by position, so it must be
 * rebuilt after any change to expansion.
 */
package com.evrivel.dualmode.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.CategoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类树列表的适配器：由扁平的分类列表建树，只显示展开路径上的节点，按层级缩进。
 * 点击有子分类的行展开/收起，点击叶子回调 onLeafClick。
 */
public class TreeListViewAdapter extends BaseAdapter {

	public interface OnTreeListListener {
		void onLeafClick(Node node);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private OnTreeListListener mListener;
	// 顶级节点
	private List<Node> mRootNodes = new ArrayList<Node>();
	// 当前显示的节点
	private List<Node> mVisibleNodes = new ArrayList<Node>();
	// 每一级缩进
	private int mIndent;

	public TreeListViewAdapter(Context context, OnTreeListListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListener = listener;
		// Left padding in pixels for each level; a level-3 node gets three times this value.
		mIndent = mContext.getResources().getDimensionPixelSize(R.dimen.views1_tree_indent);
	}

	/**
	 * @param datas              分类列表，cate_id/parent_id 定父子关系
	 * @param defaultExpandLevel 层级不大于此值的节点默认展开，0 为全部收起
	 */
	public void updateDatas(List<CategoryBean> datas, int defaultExpandLevel) {
		mRootNodes.clear();
		List<Node> nodes = new ArrayList<Node>();
		Map<String, Node> nodeMap = new HashMap<String, Node>();
		// The first pass creates every node and indexes it by id, so a parent may appear after its
		// children in the input. With a repeated id, only the last node stays in the map.
		for (CategoryBean bean : datas) {
			Node node = new Node(bean.getCate_id(), bean.getParent_id(), bean.getCate_name(), bean.getLevel());
			// Example: with defaultExpandLevel 1, level-1 nodes start open, so their level-2
			// children show but start closed. With 0, every node starts closed.
			node.setExpand(node.getLevel() <= defaultExpandLevel);
			nodes.add(node);
			nodeMap.put(node.get_id(), node);
		}
		for (Node node : nodes) {
			Node parent = nodeMap.get(node.getpId());
			// A node whose parent id is not found, or that names itself as its parent, becomes a
			// root. Roots keep the input order.
			if (parent != null && parent != node) {
				parent.getChildren().add(node);
			} else {
				mRootNodes.add(node);
			}
		}
		filterVisibleNodes();
	}

	/**
	 * 点击一行：有子分类则展开或收起，叶子则回调 onLeafClick
	 */
	public void expandOrCollapse(int position) {
		// The position indexes mVisibleNodes, which must be the same list the ListView last drew.
		Node node = mVisibleNodes.get(position);
		if (node.isLeaf()) {
			mListener.onLeafClick(node);
		} else {
			node.setExpand(!node.isExpand());
			filterVisibleNodes();
			notifyDataSetChanged();
		}
	}

	private void filterVisibleNodes() {
		mVisibleNodes.clear();
		for (Node node : mRootNodes) {
			addVisibleNode(node);
		}
	}

	/**
	 * Depth-first: each node is added before its children, so an open node is followed directly by
	 * its visible subtree.
	 */
	private void addVisibleNode(Node node) {
		mVisibleNodes.add(node);
		if (node.isExpand()) {
			for (Node child : node.getChildren()) {
				addVisibleNode(child);
			}
		}
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tree_node, parent, false);
			holder = new ViewHolder();
			holder.tv_tree_name = convertView.findViewById(R.id.tv_tree_name);
			holder.tv_tree_indicator = convertView.findViewById(R.id.tv_tree_indicator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Node node = mVisibleNodes.get(position);
		holder.tv_tree_name.setText(node.getName());
		// Recycled rows always get their padding set again, so they never keep the indent of an
		// earlier node.
		holder.tv_tree_name.setPadding(mIndent * node.getLevel(), 0, 0, 0);
		// 顶级分类白底，子分类灰底
		convertView.setBackgroundResource(node.getLevel() > 1 ? R.color.views1_tree_child_bg : R.color.views1_tree_root_bg);
		// 叶子显示进入箭头，其余显示展开/收起
		if (node.isLeaf()) {
			holder.tv_tree_indicator.setText(">");
		} else if (node.isExpand()) {
			holder.tv_tree_indicator.setText("-");
		} else {
			holder.tv_tree_indicator.setText("+");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_tree_name;
		TextView tv_tree_indicator;
	}
}
