/*
 * Sends HTTP requests through xUtils x.http() and forwards each outcome to a MyHttpCallback.
 * doPost and doGet attach device and session headers read from the "userinfo" and "phoneInfo"
 * preferences and rewrite the host with getUrl; doPostVin and doPostICBC skip both. All four wrap
 * the caller's callback the same way: start is forwarded, an exception thrown from the caller's
 * onSuccess becomes a server-error toast, and a request error shows a toast chosen by connectivity
 * before onFailure runs. The phoneInfo values come from PermissionUtils.getPhoneInfo and are read
 * at request time, so those headers are blank until it has run.
 */
package com.evrivel.dualmode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bravovex.R;

import com.evrivel.dualmode.constant.URLConstants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyHttpUtils {
	private Context mContext;

	/**
	 * sp holds the session token and the chosen domain; mPhoneSp holds the device fields written
	 * by PermissionUtils.getPhoneInfo.
	 */
	private SharedPreferences sp, mPhoneSp;


	public MyHttpUtils(Context context) {
		mContext = context;

		sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mPhoneSp = mContext.getSharedPreferences("phoneInfo", Context.MODE_PRIVATE);

	}

	/**
	 * Modifies the caller's params in place: headers are added and the URI replaced, so the same
	 * object still carries these headers if it is reused.
	 */
	public void doPost(final String url, RequestParams params, final MyHttpCallback callback) {
		params.setCacheMaxAge(0);
		// 10 * 1000 ms is a 10-second connect timeout.
		params.setConnectTimeout(10 * 1000);

		// appToken defaults to null rather than "" when no session is stored.
		params.addHeader("appToken", sp.getString("appToken", null));
		params.addHeader("appId", mPhoneSp.getString("appId", ""));
		params.addHeader("clientVer", mPhoneSp.getString("clientVer", ""));
		params.addHeader("imei", mPhoneSp.getString("imei", ""));
		params.addHeader("macAddr", mPhoneSp.getString("macAddr", ""));
		params.addHeader("model", mPhoneSp.getString("model", ""));
		params.addHeader("osVer", mPhoneSp.getString("osVer", ""));
		params.addHeader("operator", mPhoneSp.getString("operator", ""));
		// nettype is computed on each call rather than read from preferences.
		params.addHeader("nettype", BaseUtils.getNetworkType(mContext));
		params.addHeader("uuid", mPhoneSp.getString("uuid", ""));
		params.setUri(getUrl(url));
		
		x.http().post(params, new Callback.ProgressCallback<String>() {

			@Override
			public void onWaiting() {

			}
			@Override
			public void onStarted() {
				// callback may be null; every stage then does nothing beyond the toasts in
				// onError.
				if (callback != null) {
					callback.onStart();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {

			}
			@Override
			public void onSuccess(String result) {
				if (callback != null) {
					// An exception from the caller's handler, such as a parse failure, is shown as
					// a server-error toast, and onFailure is not called for it.
					try {
						callback.onSuccess(result);
					} catch (Exception e) {
						ToastUtils.shortServerErrorToast(mContext);
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The toast tells a dropped connection apart from a failed request; it appears
				// even when callback is null, and isOnCallback is not consulted.
				if (isNetworkConnected(mContext)) {
					ToastUtils.shortToast(mContext, R.string.toast_request_error);
				} else {
					ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
				}

				if (callback != null) {
					callback.onFailure(ex);
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	
	public void doGet(final String url, final MyHttpCallback callback) {
		// Unlike doPost, a fresh RequestParams is built here, so any request data must already be
		// part of url.
		RequestParams params = new RequestParams();
		params.setCacheMaxAge(0);
		params.setConnectTimeout(10 * 1000);

		params.addHeader("appToken", sp.getString("appToken", null));
		params.addHeader("appId", mPhoneSp.getString("appId", ""));
		params.addHeader("clientVer", mPhoneSp.getString("clientVer", ""));
		params.addHeader("imei", mPhoneSp.getString("imei", ""));
		params.addHeader("macAddr", mPhoneSp.getString("macAddr", ""));
		params.addHeader("model", mPhoneSp.getString("model", ""));
		params.addHeader("osVer", mPhoneSp.getString("osVer", ""));
		params.addHeader("operator", mPhoneSp.getString("operator", ""));
		params.addHeader("nettype", BaseUtils.getNetworkType(mContext));
		params.addHeader("uuid", mPhoneSp.getString("uuid", ""));
		
		params.setUri(getUrl(url));
		
		x.http().get(params, new Callback.ProgressCallback<String>() {

			@Override
			public void onWaiting() {
				
			}
			@Override
			public void onStarted() {
				if (callback != null) {
					callback.onStart();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}
			@Override
			public void onSuccess(String result) {
				if (callback != null) {
					try {
						callback.onSuccess(result);
					} catch (Exception e) {
						ToastUtils.shortServerErrorToast(mContext);
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (isNetworkConnected(mContext)) {
					ToastUtils.shortToast(mContext, R.string.toast_request_error);
				} else {
					ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
				}
				
				if (callback != null) {
					callback.onFailure(ex);
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
	
	/**
	 * 车架号Post请求，请求地址固定为URLConstants.GET_BAIDU_VIN
	 */
	public void doPostVin(final String url, RequestParams params, final MyHttpCallback callback) {
		params.setCacheMaxAge(0);
		params.setConnectTimeout(10 * 1000);

		// Only the apikey header is sent; none of the device headers or getUrl rewriting apply.
		params.addHeader("apikey", URLConstants.GET_BAIDU_VIN_KEY);
		params.setUri(URLConstants.GET_BAIDU_VIN);
		
		x.http().post(params, new Callback.ProgressCallback<String>() {
			
			@Override
			public void onWaiting() {
				
			}
			@Override
			public void onStarted() {
				if (callback != null) {
					callback.onStart();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}
			@Override
			public void onSuccess(String result) {
				if (callback != null) {
					try {
						callback.onSuccess(result);
					} catch (Exception e) {
						ToastUtils.shortServerErrorToast(mContext);
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (isNetworkConnected(mContext)) {
					ToastUtils.shortToast(mContext, R.string.toast_request_error);
				} else {
					ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
				}
				
				if (callback != null) {
					callback.onFailure(ex);
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
	
	/**
	 * 处理地址中的替换域名
	 */
	private String getUrl(String url){
		// domain defaults to "shop.example/mobile" when none is stored; any other stored value
		// leaves url unchanged.
		String domain = sp.getString("domain", "shop.example/mobile");
		
		if ("shop.example/mobile".equals(domain)) {
			if (!url.contains("shop.example/mobile") && url.contains("shop.example/mb")) {
				url = url.replace("shop.example/mb", "shop.example/mobile");
			}
		}else if ("shop.example/mb".equals(domain)) {
			if (!url.contains("shop.example/mb") && url.contains("shop.example/mobile")) {
				url = url.replace("shop.example/mobile", "shop.example/mb");
			}
		}
		
		return url;
	}
	
	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise the
		// active network's isAvailable decides.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * 工行模式POST请求
	 */
	public void doPostICBC(final String url, RequestParams params, final MyHttpCallback callback) {
		params.setCacheMaxAge(0);
		// 30 * 1000 ms gives this request a 30-second connect timeout, three times that of the
		// other methods.
		params.setConnectTimeout(30 * 1000);

		// url is used as given: no getUrl rewriting is done and no headers are added.
		params.setUri(url);
		
		x.http().post(params, new Callback.ProgressCallback<String>() {
			
			@Override
			public void onWaiting() {
				
			}
			@Override
			public void onStarted() {
				if (callback != null) {
					callback.onStart();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}
			@Override
			public void onSuccess(String result) {
				if (callback != null) {
					try {
						callback.onSuccess(result);
					} catch (Exception e) {
						ToastUtils.shortServerErrorToast(mContext);
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (isNetworkConnected(mContext)) {
					ToastUtils.shortToast(mContext, R.string.toast_request_error);
				} else {
					ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
				}
				
				if (callback != null) {
					callback.onFailure(ex);
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
}
