/*
 * Footer that shows a spinner and a loading hint while more rows load, only a hint once everything
 * is loaded, and hides its content in any other state. setState is the only switch, and it records
 * the state in mState.
 */
package com.evrivel.dualmode.view.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bravovex.R;

/**
 * MyListView 的底部：-1 隐藏，1 正在加载，4 已全部加载
 */
public class MyListViewFooter extends LinearLayout {

	static final int STATE_NORMAL = -1;
	static final int STATE_LOADING = 1;
	static final int STATE_NO_MORE = 4;

	/**
	 * Only the field starts as hidden. The layout's own visibility is not touched until setState
	 * is first called.
	 */
	int mState = STATE_NORMAL;

	private View mContentView;
	private ProgressBar mProgressBar;
	private TextView mHintView;

	public MyListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_my_list_footer, this);
		mContentView = findViewById(R.id.rl_footer_content);
		mProgressBar = findViewById(R.id.pb_footer);
		mHintView = findViewById(R.id.tv_footer_hint);
	}

	/**
	 * Each visible branch sets both the spinner and the text, so a state shown after a hide never
	 * keeps old values. Any other value, NORMAL included, only hides the content block.
	 */
	public void setState(int state) {
		mState = state;
		if (state == STATE_LOADING) {
			mContentView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText("正在加载...");
		} else if (state == STATE_NO_MORE) {
			mContentView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("已经全部加载完毕");
		} else {
			mContentView.setVisibility(View.GONE);
		}
	}
}
