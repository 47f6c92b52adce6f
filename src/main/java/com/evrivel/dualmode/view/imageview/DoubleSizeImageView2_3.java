/*
 * ImageView whose height is always 1.5 times its measured width.
 */
package com.evrivel.dualmode.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页广告大图，宽:高 = 2:3（与右侧两行 1:1 小图等高）
 */
public class DoubleSizeImageView2_3 extends ImageView {

	public DoubleSizeImageView2_3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the parent's width and discards its height: 300 wide gives 450, with integer
		// division rounding down.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 3 / 2);
	}
}
