// Stand-in for the JPush push service SDK's alias/tags result callback (the SDK is not served by any
// registry). Only what the app calls.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 means the alias/tags were set */
	void gotResult(int code, String alias, Set<String> tags);
}
