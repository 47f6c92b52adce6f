/*
 * Builds a loading dialog only through createDialog, which applies the style and layout and then
 * finds the message view; setMessage depends on that lookup. Touches outside the dialog do not
 * close it.
 */
package com.evrivel.dualmode.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.bravovex.R;

/**
 * 进度对话框：转圈加提示文字，文字由 setMessage 设置
 */
public class CustomProgressDialog extends Dialog {

	private TextView mTvMsg;

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.views1_loading_dialog);
		dialog.setContentView(R.layout.dialog_custom_loading);
		dialog.setCanceledOnTouchOutside(false);
		dialog.mTvMsg = dialog.findViewById(R.id.tv_loading_msg);
		return dialog;
	}

	public void setMessage(String message) {
		mTvMsg.setText(message);
	}
}
