/*
 * Animates an ImageView's layout height from its height at construction to a target over 500 ms,
 * overshooting past the target before settling.
 */
package com.evrivel.dualmode.util;

import android.animation.IntEvaluator;
import android.annotation.SuppressLint;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ResetAnimation extends Animation {
	private ImageView imageView;
	private int startHeight;
	private int tragetHeight;

	public ResetAnimation(ImageView imageView,int height) {
		super();
		this.imageView = imageView;
		// getHeight is 0 before layout, so build the animation once the view has been measured.
		this.startHeight=imageView.getHeight();
		this.tragetHeight=height;
		
		//设置时长和插值器的样式
				setDuration(500);
				setInterpolator(new OvershootInterpolator());
	}

	/**
	 * 覆盖了父类方法
	 */
	@SuppressLint("NewApi")
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		//计算newHeight的高度
		IntEvaluator intEvaluator=new IntEvaluator();
		// IntEvaluator gives start + t*(end-start): start 200, target 400 and t 0.5 yield 300,
		// while a t above 1 from the overshoot goes past 400.
		Integer newHeight = intEvaluator.evaluate(interpolatedTime, startHeight, tragetHeight);
		System.out.println(startHeight);
		imageView.getLayoutParams().height=newHeight;
		imageView.requestLayout();
	}
	

}
