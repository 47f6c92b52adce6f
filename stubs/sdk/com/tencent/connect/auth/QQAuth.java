// Stand-in for the Tencent QQ SDK's sign-in entry (the SDK is not served by any registry): a plain
// stand-in that lets the app run. Only what the app calls.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken mToken = new QQToken();

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
