/*
 * Expandable list adapter whose groups are strings from mDatas and whose children all come from
 * the one shared mChildDatas list, whichever group is asked for. Group rows and child rows use the
 * same item_list_text layout and differ only in the background colours, which are read once in the
 * constructor.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import java.util.List;

/**
 * 车型排量/年份列表：组为排量车型，子项为当前展开组的年份。所有组共用同一个子项列表，
 * 同一时间只展开一个组（见CarModelActivity2）。
 */
public class CarModelListAdapter2 extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<String> mDatas;
	/**
	 * Shared by every group; its size and entries are returned regardless of groupPosition.
	 */
	private List<String> mChildDatas;
	private int mGroupBg;
	private int mChildBg;

	public CarModelListAdapter2(Context context, List<String> datas, List<String> childDatas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		mChildDatas = childDatas;
		mGroupBg = context.getResources().getColor(R.color.adapter_group_bg);
		mChildBg = context.getResources().getColor(R.color.adapter_child_bg);
	}

	@Override
	public int getGroupCount() {
		return mDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For example, with 5 groups and 3 year strings, each group reports 3 children, and they
		// are the same strings.
		return mChildDatas.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildDatas.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not survive changes to the lists.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView text = getTextView(convertView, parent);
		text.setText(mDatas.get(groupPosition));
		// The background is set on every bind, so a recycled row always shows the group colour.
		text.setBackgroundColor(mGroupBg);
		return text;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView text = getTextView(convertView, parent);
		text.setText(mChildDatas.get(childPosition));
		// The background is set on every bind, so a recycled row always shows the child colour.
		text.setBackgroundColor(mChildBg);
		return text;
	}

	/**
	 * 组和子项共用同一个单行文字布局
	 */
	private TextView getTextView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_text, parent, false);
		}
		// The cast requires the root of item_list_text to be the TextView itself.
		return (TextView) convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 年份可点击，点击后按车型搜索商品
		return true;
	}
}
