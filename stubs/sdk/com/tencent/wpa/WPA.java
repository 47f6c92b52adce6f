// Stand-in for the Tencent QQ SDK's chat (WPA) entry, which no registry serves: a plain stand-in with only
// what the app calls. It answers 0 (the chat was started) for a QQ number, that is a string of digits, and -1
// for anything else; it starts nothing, since there is no QQ here.
package com.tencent.wpa;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {

	public WPA(Context context, QQToken token) {
	}

	/** 0: the chat was started */
	public int startWPAConversation(String uin, String message) {
		return uin != null && uin.matches("[0-9]+") ? 0 : -1;
	}
}
