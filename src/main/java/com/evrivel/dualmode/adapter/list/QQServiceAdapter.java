/*
 * Shows a list of strings, one per row, in one text view of a row layout. The public constructor
 * fixes that layout and text view, and the protected one lets subclasses such as
 * SearchHistoryListAdapter supply their own. Rows are recycled through a ViewHolder that holds the
 * single text view.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import java.util.List;

/**
 * QQ客服列表：每行一个QQ号码（点击时从 tv_qq_item 读取号码）。
 */
public class QQServiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mDatas;
	/**
	 * Resource ids chosen once at construction, so every row of one adapter uses the same pair.
	 */
	private int mLayoutId, mTextId;

	public QQServiceAdapter(Context context, List<String> datas) {
		this(context, datas, R.layout.item_qq_service, R.id.tv_qq_item);
	}

	/** A list of texts, one a row, shown in the given row layout's text view. */
	protected QQServiceAdapter(Context context, List<String> datas, int layoutId, int textId) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		mLayoutId = layoutId;
		mTextId = textId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(mLayoutId, parent, false);
			// textId must name a TextView inside layoutId, otherwise findViewById returns null and
			// the text cannot be set.
			vh.text = convertView.findViewById(mTextId);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.text.setText(mDatas.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView text;
	}
}
