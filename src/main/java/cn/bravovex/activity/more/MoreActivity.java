/*
 * About screen: it shows the installed version name after a 版本号 label, and tapping the contact row
 * opens StoreAddressActivity.
 */
package cn.bravovex.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.address.StoreAddressActivity;

import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 关于我们
 */
public class MoreActivity extends BaseActivity {

	private DualModeTitlebar mTitlebar;
	private TextView tv_version;
	private RelativeLayout rl_contact_us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);

		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("关于我们");
		tv_version = findViewById(R.id.tv_version);
		// If the version lookup fails, getVersionName returns an empty string and only the label
		// is shown.
		tv_version.setText("版本号：" + getVersionName());

		rl_contact_us = findViewById(R.id.rl_contact_us);
		rl_contact_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, StoreAddressActivity.class));
			}
		});
	}
}
