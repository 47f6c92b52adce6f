/*
 * Pull-to-refresh and pull-up-to-load ListView, driven from onTouchEvent. Pulling at the top grows
 * a zero-height header container, and releasing past the content height starts a refresh through
 * the listener. Pulling further at the bottom, or a scroll that settles at the bottom, starts
 * load-more unless a refresh or load is already running. mPullRefreshing and mPullLoading stay set
 * until cHandler receives 0 or 1. Header height changes animate through mScroller and
 * computeScroll.
 */
package com.evrivel.dualmode.view.mylistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.bravovex.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 固定有一个头部（下拉区）和一个底部（MyListViewFooter），都不可选中，所以数据项的 position 比下标大 1。
 * 刷新和加载结束时由调用方向 cHandler 发 0 和 1。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface MyListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	private static final int SCROLL_DURATION = 400;
	// 下拉阻尼
	private static final float OFFSET_RADIO = 1.8f;

	private MyListViewListener mListener;
	// 回调时带回的 id
	private int mDownloadID;

	private Scroller mScroller;
	/**
	 * -1 means there is no baseline; onTouchEvent resets it to -1 on release.
	 */
	private float mLastY = -1;
	// 在底部上拉的距离
	private float mPullUpDistance;
	// 上拉超过这个距离松手即加载更多
	private int mPullLoadDelta;

	// 头部：外层高度随下拉变化，内容固定高度贴底
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private int mHeaderContentHeight;
	/**
	 * Refresh is on by default; load-more stays off until enabled.
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private MyListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	/**
	 * 0：结束刷新；1：结束加载更多
	 */
	@SuppressLint("HandlerLeak")
	public Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopRefresh();
				break;
			case 1:
				stopLoadMore();
				break;
			default:
				break;
			}
		}
	};

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// Registers itself as the single scroll listener so it can detect settling at the bottom;
		// a caller's setOnScrollListener would replace it.
		super.setOnScrollListener(this);
		mHeaderContentHeight = getResources().getDimensionPixelSize(R.dimen.views1_list_header_height);
		mPullLoadDelta = getResources().getDimensionPixelSize(R.dimen.views1_list_pull_load_delta);

		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_my_list_header, null);
		// Zero height hides the header until it is pulled; this height is what the pull changes.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.rl_header_content);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.pb_header);
		mHeaderHint = mHeaderContainer.findViewById(R.id.tv_header_hint);
		addHeaderView(headerView, null, false);

		mFooterView = new MyListViewFooter(context);
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setMyListViewListenerAndDownloadID(MyListViewListener listener, int id) {
		mListener = listener;
		mDownloadID = id;
	}

	/**
	 * 底部，供调用方设置 -1/1/4 状态
	 */
	public MyListViewFooter getMyListViewFooter() {
		return mFooterView;
	}

	private void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			// With the flag cleared, the reset animates the header fully closed.
			resetHeaderHeight();
		}
	}

	private void stopLoadMore() {
		mPullLoading = false;
		// 调用方已设置了别的状态（如已全部加载）时保持不变
		if (mFooterView.mState == MyListViewFooter.STATE_LOADING) {
			mFooterView.setState(MyListViewFooter.STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// 刷新进行中不同时加载下一页
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterView.setState(MyListViewFooter.STATE_LOADING);
			// The listener must be set before load-more can trigger.
			mListener.onLoadMore(mDownloadID);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			// Clamped so that an upward drag cannot make the height negative.
			height = 0;
		}
		mHeaderContainer.getLayoutParams().height = height;
		mHeaderContainer.requestLayout();
		if (!mPullRefreshing) {
			// The hint flips at the same threshold that decides on release whether to refresh.
			mHeaderHint.setText(height > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	// 松手后头部收回：正在刷新时停在内容高度，否则收起
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to do when the header is closed, or when refreshing and already at or below the
		// content height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		// For example, refreshing at 300 with content height 150 scrolls from 300 by -150 over
		// 400ms, applied frame by frame in computeScroll.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Feeds the animated value back as the header height, and keeps invalidating until the
			// scroller finishes.
			setHeaderVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Takes a baseline if there is none, as after a release reset.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出头部
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			} else if (deltaY < 0 && !canScrollVertically(1)) {
				// 已到底部仍在上拉
				mPullUpDistance -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refresh starts only when the header is pulled beyond the content height and no
				// refresh is running.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在刷新...");
					mListener.onRefresh(mDownloadID);
				}
				resetHeaderHeight();
			}
			// Only upward moves at the bottom count, summed within one gesture.
			if (mPullUpDistance > mPullLoadDelta) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		default:
			break;
		}
		// ListView still handles every event, so normal scrolling continues alongside the pull
		// logic.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && !canScrollVertically(1)) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
