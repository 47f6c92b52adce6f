/*
 * Gathers stateless static helpers that the rest of the app calls with a Context or Activity: app
 * version lookups, device and network descriptions, dp and screen-size conversions, list and text
 * checks, and a copy from notice to message. Most lookups turn a missing service or value into an
 * empty string, 0 or "none" instead of throwing. hiddenKeyBoard, dp2px and the screen-size methods
 * use their arguments directly.
 */
package com.evrivel.dualmode.util;

import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.bean.notice.NoticeBean;

/**
 * 基础工具类：版本、设备信息、网络类型、尺寸换算等
 */
public class BaseUtils {

	/**
	 * 版本号
	 */
	public static int getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 版本名称
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * Looks up this app's own package with no extra flags. The exception is only printed, and the
	 * null result makes getVersion return 0 and getVersionName return "".
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 手机IMEI（无权限时为空）
	 */
	public static String getPhoneImei(Context context) {
		// Any exception from the lookup, such as a missing permission, yields ""; a null from
		// getDeviceId passes through unchanged.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * WIFI的MAC地址
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 系统版本
	 */
	public static String getPhoneSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 运营商名称
	 */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getSimOperatorName();
	}

	/**
	 * 设备UUID（由ANDROID_ID生成）
	 */
	public static String getPhoneUUId(Context context) {
		// A null ANDROID_ID becomes "", so a UUID is still returned. Because the UUID is
		// name-based, the same id always gives the same result.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}

	/**
	 * 由设备硬件信息生成的伪唯一ID，不会为null
	 */
	public static String getUniquePsuedoID() {
		// % binds tighter than +, so each term appends one digit: the last digit of a field's
		// length. Example: lengths 7, 6, 12, 5, 8, 9 give "35762589". The "" + prefix turns a null
		// FINGERPRINT into "null", so hashCode cannot throw.
		String devIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
		return new UUID(devIDShort.hashCode(), ("" + Build.FINGERPRINT).hashCode()).toString();
	}

	/**
	 * 随机UUID，不会为null
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 网络类型：wifi、2g、3g、4g、5g，无网络时为none
	 */
	public static String getNetworkType(Context context) {
		// The checks run in order: no active or connected network gives "none", then Wi-Fi, then
		// mobile; any other connection type gives "other".
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Only the five listed subtypes count as 2g, LTE as 4g and NR as 5g; every other
			// mobile subtype, including an unknown one, counts as 3g.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5g";
			default:
				return "3g";
			}
		}
		return "other";
	}

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getWindowHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 列表是否为空
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 是否只含字母和数字
	 */
	public static boolean isLetterDigit(String str) {
		return str != null && str.matches("^[a-zA-Z0-9]+$");
	}

	/**
	 * 本机IP地址（WIFI）
	 */
	public static String getIpAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info == null) {
			return "";
		}
		int ip = info.getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * 公告转为消息，用于打开消息详情
	 */
	public static MessageBean convertToMessageBean(NoticeBean notice) {
		if (notice == null) {
			return null;
		}
		MessageBean bean = new MessageBean();
		bean.setMessage_id(notice.getMessage_id());
		bean.setTitle(notice.getTitle());
		bean.setSend_time(notice.getSend_time());
		bean.setCover(notice.getCover());
		bean.setContent(notice.getContent());
		return bean;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hiddenKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
