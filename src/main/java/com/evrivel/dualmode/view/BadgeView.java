/*
 * Creates a hidden badge label and adds it to the top-right corner of the given target. The target
 * must be a FrameLayout, or the cast in the constructor throws. show and hide only toggle
 * visibility.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bravovex.R;

/**
 * 数字角标：红色圆角小标签，盖在目标布局（FrameLayout）的右上角。创建后隐藏，show/hide 控制显示。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// dp sizes are rounded to pixels; at density 3 the minimum size is 48 px and the side
		// padding is 12 px.
		int minSize = (int) (16 * density + 0.5f);
		int padding = (int) (4 * density + 0.5f);
		setBackgroundResource(R.drawable.views1_bg_badge);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinWidth(minSize);
		setMinHeight(minSize);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		// 作为目标布局的最后一个子 View 加入，因而画在目标内容之上
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		((FrameLayout) target).addView(this, lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
