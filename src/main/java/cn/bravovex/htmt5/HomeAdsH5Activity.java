/*
 * Shows the web page named by the "url" extra in a WebView, with the title bar showing the page's
 * own title. initView configures the view through initWebView and installs a WebViewClient. That
 * client keeps link navigation inside this WebView and shows a loading dialog while pages load;
 * initView then loads mUrl. MyWebChromeClient copies each received document title into the title
 * bar.
 */
package cn.bravovex.htmt5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bravovex.R;

import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

public class HomeAdsH5Activity extends Activity {
	private DualModeTitlebar mTitleBar;
	private WebView mWebView;
	/**
	 * Created lazily on the first in-page link click. Before that, onPageStarted and
	 * onPageFinished skip it, so the first page loads with no dialog.
	 */
	private CustomDialog mLoadingDailog = null;
	private String mUrl;
	/**
	 * initWebView assigns its settings parameter, not this field.
	 */
	private WebSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_h5_home_ads);
		mUrl = getIntent().getStringExtra("url");
		
		initView();

	}

	private void initView() {
		mTitleBar = findViewById(R.id.titlebar);
		mWebView = findViewById(R.id.webview);
		// Blank until onReceivedTitle supplies the page's title.
		mTitleBar.setTitle("");
		
		mWebView = initWebView(settings, mWebView);
	
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mLoadingDailog == null) {
					mLoadingDailog = CustomDialog.createDialog(HomeAdsH5Activity.this, true, "正在加载...");
				}
				mLoadingDailog.show();
				loadurl(view, url);
				// Loading the url here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				return true;
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mLoadingDailog != null) {
					mLoadingDailog.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mLoadingDailog != null) {
					mLoadingDailog.show();
				}
			}
		});
		// Loaded after the client is installed so its callbacks apply to the first page.
		loadurl(mWebView, mUrl);

	}

	/**
	 * 加载h5页面的基础配置
	 * 
	 * @param settings
	 * @param mWebView
	 */
	public WebView initWebView(WebSettings settings, WebView mWebView) {
		// The passed-in settings are replaced at once by the view's own.
		settings = mWebView.getSettings();
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setLightTouchEnabled(true);
		// The NORMAL call below overrides this; the last call wins.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(false);
		settings.setAllowFileAccess(false);
		/** 设置排版算法 */
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		/** 隐藏滚动条 */
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Repeats the earlier call; the value stays false.
		settings.setLoadWithOverviewMode(false);

		/** 不使用缓存 */
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		/** 调用设置WebChromeClient对象 */
		mWebView.setWebChromeClient(new MyWebChromeClient());

		return mWebView;
	}

	/**
	 * 加载url
	 * 
	 * @param view
	 * @param url
	 */
	private void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Each new page's title replaces the previous one in the title bar.
			mTitleBar.setTitle(title);
		}
	}
}
