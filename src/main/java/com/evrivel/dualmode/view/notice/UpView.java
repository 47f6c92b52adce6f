/*
 * Notice ticker that stacks the given pages in a ViewFlipper. When there are at least two pages,
 * it moves to the next one every 3 seconds: the new page slides up from below while the old one
 * slides off the top. setViews replaces the whole set and restarts the cycle.
 */
package com.evrivel.dualmode.view.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 首页公告：多页时每隔3秒向上滚动到下一页，循环显示
 */
public class UpView extends ViewFlipper {

	private static final int FLIP_INTERVAL = 3000;
	private static final int ANIM_DURATION = 500;

	public UpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(FLIP_INTERVAL);
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	/**
	 * Offsets are fractions of the view's own height. Going from 1 to 0 brings a page in from just
	 * below, and going from 0 to -1 moves the old page fully above.
	 */
	private Animation slide(float fromY, float toY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(ANIM_DURATION);
		return anim;
	}

	/**
	 * 用这些页替换原有的全部页，每页铺满本视图
	 */
	public void setViews(List<View> views) {
		// Stopping first keeps the flip timer from firing while the children are swapped. With
		// zero or one page, flipping stays stopped.
		stopFlipping();
		removeAllViews();
		for (View view : views) {
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (views.size() > 1) {
			startFlipping();
		}
	}
}
