/*
 * Shows a message passed as a serialized MessageBean "bean" extra: its title goes in the title bar
 * and its HTML content is rendered in a WebView. initView sets the title, configures the view
 * through initWebView and installs a WebViewClient that keeps link clicks inside the view and
 * manages a loading dialog. It then calls getMessageInfo. That method wraps the content in a small
 * HTML page whose CSS fits images and tables to the screen width, and loads the page as data
 * rather than from a URL.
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

import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

public class MessageDetailH5Activity extends Activity {
	private DualModeTitlebar mTitleBar;
	private WebView mWebView;
	/**
	 * Created on the first link click. onPageStarted and onPageFinished only ever dismiss it.
	 */
	private CustomDialog mLoadingDailog = null;
	private MessageBean mBean;
	private WebSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_h5_msg_detail);
		// The cast expects the extra to have been put as a MessageBean; initView reads its title
		// and getMessageInfo its content.
		mBean = (MessageBean) getIntent().getSerializableExtra("bean");

		initView();

	}

	private void initView() {
		mTitleBar = findViewById(R.id.titlebar);
		mWebView = findViewById(R.id.webview);
		mTitleBar.setTitle(mBean.getTitle());

		// The settings field is passed in, but initWebView works on the view's own settings.
		mWebView = initWebView(settings, mWebView);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mLoadingDailog == null) {
					mLoadingDailog = CustomDialog.createDialog(MessageDetailH5Activity.this, true, "正在加载...");
				}
				// Shown before the load starts; the next onPageStarted dismisses it, so it stays
				// visible only until the new page begins.
				mLoadingDailog.show();
				loadurl(view, url);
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
					mLoadingDailog.dismiss();
				}

			}

		});

		// Must run after the client is installed so the page callbacks apply to this content.
		getMessageInfo();


	}
	/**加载h5页面的基础配置
	 * @param settings
	 * @param mWebView
	 */
	public WebView initWebView(WebSettings settings, WebView mWebView) {

		// The passed-in settings are replaced at once by the view's own.
		settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBlockNetworkImage(false);
		settings.setAppCacheEnabled(true);
		// Later calls repeat JavaScript enabled and overview mode with the same values.
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// webview控件中 js能正常调用
		settings.setJavaScriptEnabled(true);

		// 隐藏WebView的缩放按钮
		settings.setBuiltInZoomControls(false);

		// 不支持缩放
		settings.setSupportZoom(false);

		// 组件的宽度, true: 任意比例的缩放, false: 占满全屏
		settings.setUseWideViewPort(false);

		// 可以初始化缩放比例，即默认缩放多大。
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		/** 调用WebChromeClient对象：帮助WebView处理Javascript的对话框、网站图标、网站标题、加载进度等 */
		mWebView.setWebChromeClient(new WebChromeClient());

		// Returns the same view it was given, now configured.
		return mWebView;
	}

	/**
	 * 加载url
	 * 
	 * @param view
	 * @param url
	 */
	private void loadurl(final WebView view, final String url) {
		// Used only for link clicks; the message itself is loaded by getMessageInfo.
		view.loadUrl(url);

	}

	/**
	 *  显示消息详情
	 */
	private void getMessageInfo() {

		// The content is used as an HTML fragment and placed directly inside the body element.
		String str = mBean.getContent();

		/* 图片宽度处理成100%以适应手机屏幕 */
		String strUrl = "<html> \n" + "<head> \n"
				+ "<style type='text/css'>body{ font-size:11pt} img{width: 100% !important;height: auto;}table{width:95%!important} </style>\n"
				+ "<script>function ResizeImages(){var myimg,oldwidth;var maxwidth=320;for(i=0;i <document.images.length;i++){myimg = document.images[i];if(myimg.width > maxwidth){oldwidth = myimg.width;myimg.width = maxwidth;myimg.height = myimg.height * (maxwidth/oldwidth);}}</script>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"><body>" + str
				+ "</body> \n </html>";

		// With a null base URL the page's base is about:blank, so any relative links or image
		// paths in the content have no site to resolve against.
		mWebView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);

	}

}
