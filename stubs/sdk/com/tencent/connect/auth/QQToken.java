// Stand-in for the Tencent QQ SDK's token type (the SDK is not served by any registry): only passed
// from QQAuth to WPA by the app.
package com.tencent.connect.auth;

public class QQToken {

	QQToken() {
	}
}
