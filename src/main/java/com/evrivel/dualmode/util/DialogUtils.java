/*
 * Builds a confirm dialog from the dialog_delete layout and puts the message in its text view;
 * cancel dismisses the dialog. It is returned unshown, so the caller must call show().
 */
package com.evrivel.dualmode.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.bravovex.R;

/**
 * 对话框工具类
 */
public class DialogUtils {

	/**
	 * 确认对话框（未显示）：确定执行onConfirm，取消关闭对话框
	 */
	public static AlertDialog getDeleteDialog(Context context, String message, View.OnClickListener onConfirm) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
		((TextView) view.findViewById(R.id.tv_dialog_delete_message)).setText(message);
		// Confirm only runs onConfirm; the dialog stays open unless that listener dismisses it.
		view.findViewById(R.id.tv_dialog_delete_confirm).setOnClickListener(onConfirm);
		view.findViewById(R.id.tv_dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		return dialog;
	}
}
