/*
 * Base for the app's screens: it keeps the activity as mContext for subclasses and can report the
 * installed version name; subclasses create mHttp themselves when they make requests.
 */
package cn.bravovex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.evrivel.dualmode.util.MyHttpUtils;

public class BaseActivity extends Activity {

	protected Context mContext;
	protected MyHttpUtils mHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 当前版本名称
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup throws; callers then receive an empty string.
		return "";
	}
}
