/*
 * Shows a full-screen, focusable popup that offers an app update. It inflates the update layout,
 * fills in the version label and the update notes, and wires two buttons. Confirm hands the
 * download URL to whatever activity handles ACTION_VIEW and then closes the popup; cancel only
 * closes it.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bravovex.R;

public class VersionPopupWindow extends PopupWindow{
	public VersionPopupWindow(final Context context,String versionCode,String updateContent,final String apkURL) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dlg_version_update, null);
		
		Button btnConfirm = view.findViewById(R.id.btn_dlg_confirm);
		Button btnCancel  = view.findViewById(R.id.btn_dlg_cancel);
		TextView tvVersion = view.findViewById(R.id.tv_dlg_version);
		TextView tvContent = view.findViewById(R.id.tv_dlg_update_content);
		
		tvContent.setText(updateContent);
		// The label is the localized tip text with the version code appended directly, with no
		// separator added here.
		tvVersion.setText(context.getString(R.string.is_version_code_tip) + versionCode);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(apkURL));
				context.startActivity(intent);
				dismiss();
			}
		});
		
		
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		// The ARGB value is black with alpha 0x88, so whatever lies behind the full-screen popup
		// is dimmed.
		ColorDrawable dw = new ColorDrawable(0x88000000);
		setBackgroundDrawable(dw);
	}
}
