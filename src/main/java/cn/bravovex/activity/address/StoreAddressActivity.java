/*
 * Shows the store address from the company info endpoint in a WebView. onCreate sets up the
 * WebView and requests the info with flag=1, and the callback wraps the returned text in a small
 * styled HTML page and loads it.
 */
package cn.bravovex.activity.address;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

@SuppressLint("SetJavaScriptEnabled") public class StoreAddressActivity extends BaseActivity {

	private DualModeTitlebar mTitleBar;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		mTitleBar = findViewById(R.id.titlebar);
		mTitleBar.setTitle("联系我们");
		mHttp = new MyHttpUtils(this);

		mWebView = findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAppCacheEnabled(true);
		// LOAD_NO_CACHE makes the page content come from the network each time instead of from the
		// cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mHttp.doGet(URLConstants.COMPANY_INFO_URL + "&flag="
				+ 1, new GetWebInfoCallBack());
	}
	
	class GetWebInfoCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(String result) {
			// Expects a data object holding a store_address string; it goes into the body without
			// escaping, so any markup in it is rendered.
			String webContent = JSON.parseObject(result).getJSONObject("data")
					.getString("store_address");
			String strUrl = "<html> \n<head> \n<style type=\"text/css\"> \n"
					+ "body {text-align:justify;color:#333; font-size: 16px; line-height: 24px}\n"
					+ "</style> \n"
					+ "</head> \n<body>" + webContent
					+ "</body> \n </html>";
			// The page is loaded as a string with no base URL, and the utf-8 encoding lets the
			// text display correctly.
			mWebView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8",
					null);
		}

}
}
