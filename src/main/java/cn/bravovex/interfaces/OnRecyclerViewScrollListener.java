/*
 * Base scroll listener that subclasses extend by overriding onBottom and onItemVisible. The check
 * runs only when scrolling settles to idle, and the layout manager must be a LinearLayoutManager
 * for the cast to work.
 */
package cn.bravovex.interfaces;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滚动停下时判断是否到了末尾：最后一项完整显示时回调 onBottom，否则回调 onItemVisible。
 */
public class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// For example, with 20 items onBottom fires only when item 19 is fully visible; an
			// empty list gives -1 on both sides, so it fires too.
			if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
				onBottom();
			} else {
				onItemVisible();
			}
		}
	}

	/**
	 * 滚到末尾，最后一项已显示
	 */
	public void onBottom() {
	}

	/**
	 * 离开了末尾
	 */
	public void onItemVisible() {
	}
}
