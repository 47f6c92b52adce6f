/*
 * Only forwards the constructor; measuring is inherited unchanged from EqualSidesImageView.
 */
package com.evrivel.dualmode.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.evrivel.dualmode.view.EqualSidesImageView;

/**
 * 首页广告小图，宽:高 = 1:1
 */
public class DoubleSizeImageView1_1 extends EqualSidesImageView {

	public DoubleSizeImageView1_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
