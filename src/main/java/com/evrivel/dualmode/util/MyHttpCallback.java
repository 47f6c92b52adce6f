/*
 * No-op callback base; callers override only the stages they need.
 */
package com.evrivel.dualmode.util;

public class MyHttpCallback {

	public void onStart(){}
	public void onSuccess(String resultString){}
	public void onFailure(Throwable ex) {}
	
}
