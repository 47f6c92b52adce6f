/*
 * Reuses the string list adapter with the item_list_text layout and its tv_item view, one search
 * entry per row.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;

import cn.bravovex.R;

import java.util.List;

/**
 * 搜索历史列表：每行一条搜索记录。
 */
public class SearchHistoryListAdapter extends QQServiceAdapter {

	public SearchHistoryListAdapter(Context context, List<String> datas) {
		super(context, datas, R.layout.item_list_text, R.id.tv_item);
	}
}
