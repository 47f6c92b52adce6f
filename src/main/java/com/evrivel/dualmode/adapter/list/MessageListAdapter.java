/*
 * Feeds a list widget with message beans, each row showing the title and the send time text
 * exactly as stored, with no date formatting. Rows are inflated from item_message only when the
 * widget offers no view to recycle. The two text views are cached in a ViewHolder kept in the
 * row's tag and are reused after that.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.MessageBean;

import java.util.List;

/**
 * 消息列表：每行显示消息标题和发送时间。
 */
public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Must be non-null, since getCount and getItem use it without a check.
	 */
	private List<MessageBean> mDatas;

	public MessageListAdapter(Context context, List<MessageBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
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
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
			vh.tv_msg_title = convertView.findViewById(R.id.tv_msg_title);
			vh.tv_msg_time = convertView.findViewById(R.id.tv_msg_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Overwrite both texts every time, so a reused row shows this position's message and not
		// an older one.
		MessageBean bean = mDatas.get(position);
		vh.tv_msg_title.setText(bean.getTitle());
		vh.tv_msg_time.setText(bean.getSend_time());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_msg_title;
		TextView tv_msg_time;
	}
}
