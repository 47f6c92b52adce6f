/*
 * ImageView whose height follows from its measured width alone.
 */
package com.evrivel.dualmode.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 品牌图片，高度为宽度的一半
 */
public class HalfSidesImageView extends ImageView {

	public HalfSidesImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For example, 600 gives 300; odd widths round down, so 601 also gives 300.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() / 2);
	}
}
