// Stand-in for the XXPermissions runtime-permission library (old 5.x/6.x API form): a small working
// replacement over the platform's own permission check and request. Only what the app calls.
package com.hjq.permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class XXPermissions {

	private static final int REQUEST_CODE = 1025;

	private final Activity mActivity;
	private final List<String> mPermissions = new ArrayList<String>();

	private XXPermissions(Activity activity) {
		mActivity = activity;
	}

	public static XXPermissions with(Activity activity) {
		return new XXPermissions(activity);
	}

	/** Keep asking after a denial (each request asks the platform again for what is missing). */
	public XXPermissions constantRequest() {
		return this;
	}

	public XXPermissions permission(String... permissions) {
		mPermissions.addAll(Arrays.asList(permissions));
		return this;
	}

	/**
	 * Answers from the platform's check: hasPermission for the held ones (all or not), noPermission
	 * for the missing ones, which are then asked for through the platform.
	 */
	public void request(OnPermission callback) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (String permission : mPermissions) {
			if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			callback.hasPermission(granted, true);
			return;
		}
		mActivity.requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
		if (!granted.isEmpty()) {
			callback.hasPermission(granted, false);
		}
		callback.noPermission(denied, false);
	}

	public static boolean isHasPermission(Context context, String... permissions) {
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
