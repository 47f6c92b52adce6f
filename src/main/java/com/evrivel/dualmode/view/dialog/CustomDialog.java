/*
 * createDialog is the only way to build this loading dialog: it applies the loading theme and
 * layout, sets whether back cancels it, disables outside-touch dismissal and fills in the message.
 */
package com.evrivel.dualmode.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.bravovex.R;

/**
 * 加载对话框：转圈加一行提示文字
 */
public class CustomDialog extends Dialog {

	/**
	 * Private, so every instance comes from createDialog.
	 */
	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @param context    须为 Activity
	 * @param cancelable 返回键能否关闭
	 * @param message    提示文字，如"正在加载..."
	 */
	public static CustomDialog createDialog(Context context, boolean cancelable, String message) {
		CustomDialog dialog = new CustomDialog(context, R.style.views1_loading_dialog);
		dialog.setContentView(R.layout.dialog_custom_loading);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvMsg = dialog.findViewById(R.id.tv_loading_msg);
		tvMsg.setText(message);
		return dialog;
	}
}
