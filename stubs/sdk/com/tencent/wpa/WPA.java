// Stand-in for the Tencent QQ SDK's chat (WPA) entry (the SDK is not served by any registry): a
// plain stand-in that answers that the chat was started (0), as a real launch would, and does
// nothing else. Only what the app calls.
package com.tencent.wpa;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {

	public WPA(Context context, QQToken token) {
	}

	/** 0: the chat was started */
	public int startWPAConversation(String uin, String message) {
		return 0;
	}
}
