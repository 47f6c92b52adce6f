/*
 * Lower page of the goods detail screen: a LinearLayout whose WebView renders the goods
 * description as HTML. init() must receive the enclosing CreditsGoodsDetailView before setData()
 * runs, because it binds the views, configures the WebView and stores the container that the touch
 * listener controls. For each drag the listener decides whether the WebView or the outer container
 * gets the gesture. The WebView keeps it while it is scrolled down or during small pulls. At the
 * top, a downward pull of more than 50 pixels lets the container take over.
 */
package com.evrivel.dualmode.view.creditshop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravovex.R;

import com.alibaba.fastjson.JSONObject;

public class CreditsGoodsDetailSecondView extends LinearLayout implements
		View.OnClickListener {
	private TextView tv_detail;
	private WebView prodct_webView;
	private CreditsGoodsDetailView mScrollView;
	/**
	 * Y of the press and of the latest move inside the WebView; their difference tells a downward
	 * pull from the press point.
	 */
	private float y1 = 0;
	private float y2 = 0;

	public CreditsGoodsDetailSecondView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化商品详情视图
	 */
	public void init(CreditsGoodsDetailView scrollView) {
		this.mScrollView = scrollView;

		tv_detail = findViewById(R.id.tv_detail);
		tv_detail.setTextColor(getResources().getColor(R.color.default_bg_red));
		tv_detail.setOnClickListener(this);

		prodct_webView = findViewById(R.id.prodect_webview);

		prodct_webView.getSettings().setDefaultTextEncodingName("utf-8");
		prodct_webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 自适应屏幕
		prodct_webView.getSettings().setLoadWithOverviewMode(true);
		// 支持通过JS打开新窗口
		prodct_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		// 缩放至屏幕的大小
		// 设置加载进来的页面自适应手机屏幕
		prodct_webView.getSettings().setLoadWithOverviewMode(true);
		prodct_webView.getSettings().setBlockNetworkImage(false);
		prodct_webView.getSettings().setAppCacheEnabled(true);
		prodct_webView.getSettings().setSupportMultipleWindows(false);

		prodct_webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		prodct_webView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		prodct_webView.getSettings().setJavaScriptEnabled(true);
		prodct_webView.getSettings().setBuiltInZoomControls(false);
		// 设置支持缩放
		prodct_webView.getSettings().setSupportZoom(true);
		// 设置此属性，可任意比例缩放
		prodct_webView.getSettings().setUseWideViewPort(true);
		prodct_webView.getSettings().setDefaultZoom(
				WebSettings.ZoomDensity.CLOSE);

		prodct_webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
					// On press the gesture is claimed for the WebView, and each MOVE then decides
					// whether to give it back.
					mScrollView.requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y2 = event.getY();
					// While the WebView is scrolled down, it must scroll itself back to its top
					// before the outer container can act.
					if (prodct_webView.getScrollY() != 0) {
						mScrollView.requestDisallowInterceptTouchEvent(true);
						// 如果webview不在顶部，其父类ScrollView禁止拦截，即webview响应事件
					} else if (y2 - y1 > 50) {
						// At the WebView's top, a downward pull of more than 50 px lets the
						// container intercept and scroll toward the first page. Example: a press
						// at y=100 and a move to y=160 give 60, which is more than 50.
						mScrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						mScrollView.requestDisallowInterceptTouchEvent(true);
						// 禁止父类ScrollView拦截，webView响应滑动事件
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Release restores interception, or the container would stay unable to scroll.
					mScrollView.requestDisallowInterceptTouchEvent(false);
					// 父类ScrollView自由拦截事件，否则scrollView会一直处于禁止状态
				}
				// Returns false so the WebView still receives and handles every event itself.
				return false;
			}
		});

	}

	/**
	 * Wraps data.info.description in a minimal HTML page whose stylesheet forces images to full
	 * width and tables to 95%. The page is then loaded as UTF-8 text/html with a null base URL.
	 */
	public void setData(JSONObject jobj) {
		JSONObject jdata = jobj.getJSONObject("data");
		JSONObject infoObj = jdata.getJSONObject("info");

		String detail_str = "" + infoObj.getString("description");
		String strUrl = "<html> \n<head> \n"
				+ "<style type='text/css'>body{ font-size:10pt} img{width: 100% !important;height: auto;}table{width:95%!important}p{margin:0;padding;0}br{height:0;display:none;}</style>\n"
				+ "<script>function ResizeImages(){var myimg,oldwidth;var maxwidth=320;for(i=0;i <document.images.length;i++){myimg = document.images[i];if(myimg.width > maxwidth){oldwidth = myimg.width;myimg.width = maxwidth;myimg.height = myimg.height * (maxwidth/oldwidth);}}</script>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"><body>"
				+ detail_str + "</body> \n </html>";
		prodct_webView
				.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View view) {
		changeView(view.getId());
	}

	private void changeView(int checkId) {
	}
}
