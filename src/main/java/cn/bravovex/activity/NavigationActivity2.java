/*
 * Shows a two-image first-run guide followed by a final page whose start button opens the main tab
 * screen and closes the guide. The back key calls clearSpace on the browse view and closes the
 * guide without opening the main screen.
 */
package cn.bravovex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.bravovex.R;
import cn.bravovex.splash.ImageBrowseView;

/**
 * 导航页加跳转页效果
 * 
 */
public class NavigationActivity2 extends Activity {

	ImageBrowseView imageBrowseView;

	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageBrowseView = new ImageBrowseView(this);
		// This inflated layout becomes the page after the images, and its start button opens the
		// main screen and closes the guide.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_navigation,null);
		imageBrowseView.setNavigationLastView(view);
		imageBrowseView.setMarkResId(R.drawable.btn_point_select);
		int resource[] = {R.drawable.ic_navigation1, R.drawable.ic_navigation2};
		imageBrowseView.loadData("1", resource, false);
		Button start_btn = view.findViewById(R.id.start_btn);
		start_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NavigationActivity2.this, MainActivity.class));
				finish();
			}
		});
		setContentView(imageBrowseView);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without reaching super. Only a first, non-repeated back press
		// finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			imageBrowseView.clearSpace();
			finish();
		}
		return false;
	}
}
