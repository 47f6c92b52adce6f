// Stand-in for the XXPermissions runtime-permission library's callback (old 5.x/6.x API form; the
// library is not taken from a registry here). Only what the app calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

	/** granted: the permissions held; isAll: all requested permissions are held */
	void hasPermission(List<String> granted, boolean isAll);

	/** denied: the permissions not held; quick: some of them were denied for good */
	void noPermission(List<String> denied, boolean quick);
}
