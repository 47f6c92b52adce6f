/*
 * Bottom popup with take-photo, pick-from-album and cancel buttons; the caller's listener handles
 * the first two, and cancel only dismisses.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.bravovex.R;

/**
 * 选择头像的底部弹窗：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * @param itemsOnClick 拍照(btn_take_photo)和相册(btn_pick_photo)的点击监听
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated without a parent, because the popup hosts the view itself through
		// setContentView.
		View view = LayoutInflater.from(context).inflate(R.layout.pop_select_pic, null);
		Button btnTakePhoto = view.findViewById(R.id.btn_take_photo);
		Button btnPickPhoto = view.findViewById(R.id.btn_pick_photo);
		Button btnCancel = view.findViewById(R.id.btn_cancel);
		// Both buttons share one listener, which must tell them apart by view id; these clicks do
		// not dismiss the popup.
		btnTakePhoto.setOnClickListener(itemsOnClick);
		btnPickPhoto.setOnClickListener(itemsOnClick);
		// 取消只关闭弹窗
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives key events and the back key closes it.
		setFocusable(true);
		// 有背景时点击弹窗外部才会关闭
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 从底部滑入滑出
		setAnimationStyle(android.R.style.Animation_InputMethod);
	}
}
