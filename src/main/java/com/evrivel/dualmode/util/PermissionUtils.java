/*
 * Collects device details and stores them in the "phoneInfo" preferences, where MyHttpUtils reads
 * them as request headers; run it before the first request.
 */
package com.evrivel.dualmode.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PermissionUtils {

	public static void getPhoneInfo(Activity context) {
		SharedPreferences mPhoneInfoSpre = context.getSharedPreferences("phoneInfo", Context.MODE_PRIVATE);
		
		String appId = "1" ;
		// Concatenating "" turns a null result into the text "null" rather than a null value.
		String clientVersion =  BaseUtils.getVersionName(context) + "";
		String macAddress =  BaseUtils.getLocalMacAddress(context) + "";
		String phoneModel = BaseUtils.getPhoneModel() + "";
		String phoneSystemVersion =  BaseUtils.getPhoneSystemVersion() + "";
		String operator = BaseUtils.getOperator(context) + "";

		SharedPreferences.Editor edit = mPhoneInfoSpre.edit();
		edit.putString("imei", BaseUtils.getUniquePsuedoID());
		Log.i("imei1", BaseUtils.getUniquePsuedoID());
		// uuid is written only once, so it stays the same across calls, while imei is rewritten
		// every time.
		if (StringUtils.isEmpty(mPhoneInfoSpre.getString("uuid", ""))) {
			edit.putString("uuid", BaseUtils.getUUID());
			Log.i("imei2", BaseUtils.getUUID());
		}
		edit.putString("appId", appId);
		edit.putString("clientVer", clientVersion);
		edit.putString("macAddr", macAddress);
		edit.putString("model", phoneModel);
		edit.putString("osVer", phoneSystemVersion);
		edit.putString("operator", operator);
		edit.commit();
	}
}
