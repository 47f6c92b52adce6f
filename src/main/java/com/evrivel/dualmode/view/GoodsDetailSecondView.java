/*
 * Shows the second page of a goods detail screen, where two tab labels switch between a WebView
 * holding the goods' HTML description and a ListView of name/value parameters. The parent
 * GoodsDetailView calls init with itself before setData, since setData fills the list and web view
 * that init looks up. Both inner views' touch listeners share the y1/y2 fields. Each listener
 * keeps the outer scroll view from intercepting, except on a downward pull of more than 50 pixels
 * from the inner view's top, which hands the gesture to the outer view.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.GoodsParameterAdapter;
import com.evrivel.dualmode.bean.GoodsParamaterBean;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailSecondView extends LinearLayout implements View.OnClickListener {

	private List<GoodsParamaterBean> para_lists ;
	private ListView product_list ;
	private GoodsParameterAdapter list_adapter;
	private TextView tv_detail, tv_param ;
	private WebView prodct_webView;
	private GoodsDetailView mScrollView;
	/**
	 * Y of the latest ACTION_DOWN and ACTION_MOVE, written by both touch listeners; each
	 * ACTION_DOWN resets y1 as the start of the pull.
	 */
	private float y1 = 0, y2 = 0 ;
	private Context mContext ;
	/**
	 * Resolved once in the constructor and reused by changeView to mark the selected tab and grey
	 * the other.
	 */
	private int textColorRed, textColorNormal ;

	public GoodsDetailSecondView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context ;

		textColorRed = getResources().getColor(R.color.default_bg_red) ;
		textColorNormal = getResources().getColor(R.color.goods_cnd_txt) ;
	}

	/**
	 * Must run after the layout's children exist, since it looks them up by id. It keeps the outer
	 * scroll view so both touch listeners can switch its interception on and off. The detail tab
	 * starts colored as selected.
	 */
	public void init(GoodsDetailView scrollView) {
		mScrollView = scrollView;

		para_lists = new ArrayList<GoodsParamaterBean>();
		product_list = findViewById(R.id.prodect_list);

		tv_detail = findViewById(R.id.tv_detail);
		tv_param = findViewById(R.id.tv_param);
		tv_detail.setTextColor(getResources().getColor(R.color.default_bg_red));
		tv_param.setTextColor(getResources().getColor(R.color.goods_cnd_txt));

		tv_detail.setOnClickListener(this);
		tv_param.setOnClickListener(this);

		prodct_webView = findViewById(R.id.prodect_webview);

		// Settings for the description HTML: UTF-8 text, page fitted to width with a wide
		// viewport, JavaScript enabled and the cache mode set to skip the cache.
		prodct_webView.getSettings().setDefaultTextEncodingName("utf-8");
		prodct_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		prodct_webView.getSettings().setLoadWithOverviewMode(true);
		prodct_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		prodct_webView.getSettings().setLoadWithOverviewMode(true);
		prodct_webView.getSettings().setBlockNetworkImage(false);
		prodct_webView.getSettings().setAppCacheEnabled(true);
		prodct_webView.getSettings().setSupportMultipleWindows(false);
		prodct_webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		prodct_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		prodct_webView.getSettings().setJavaScriptEnabled(true);
		prodct_webView.getSettings().setBuiltInZoomControls(false);
		prodct_webView.getSettings().setSupportZoom(true);
		prodct_webView.getSettings().setUseWideViewPort(true);
		prodct_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		// 在顶部下拉时把触摸事件交还给外层 ScrollView
		prodct_webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
					// Claim the gesture at its start so the outer ScrollView does not take
					// vertical moves meant for the page content.
					mScrollView.requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y2 = event.getY();
					// Worked case: down at y=100, then a move to y=160 while the page is scrolled
					// to its top gives 60 > 50, so the outer view may intercept. Any smaller pull,
					// upward move or scrolled page keeps it blocked.
					if (prodct_webView.getScrollY() == 0 && y2 - y1 > 50) {
						mScrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Lifting the finger always clears the block on the outer view.
					mScrollView.requestDisallowInterceptTouchEvent(false);

				}
				// Returning false leaves the WebView's own scrolling and clicks in effect.
				return false;
			}
		});
		product_list.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
					mScrollView.requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y2 = event.getY();

					// The list counts as at its top when its first visible child starts at 0. An
					// empty list has no children, so it never hands the gesture over.
					if (product_list.getChildCount() > 0 && product_list.getChildAt(0).getTop() == 0 && y2 - y1 > 50) {
						mScrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.requestDisallowInterceptTouchEvent(false);

				}
				return false;
			}
		});
	}

	/**
	 * Reads the "prop" array into parameter beans and the goods' "wap_description" HTML into the
	 * web view. Each call appends to para_lists without clearing it, so a second call lists every
	 * parameter again.
	 */
	public void setData(JSONObject jobj) {
		JSONArray proArray = jobj.getJSONArray("prop");
		for (int i = 0; i < proArray.size(); i++) {
			GoodsParamaterBean bean = new GoodsParamaterBean();
			JSONObject object_para = proArray.getJSONObject(i);
			String pro_name = object_para.getString("pro_name");
			String value = object_para.getString("value");
			bean.setPro_name(pro_name);
			bean.setValue(value);
			para_lists.add(bean);
		}
		list_adapter = new GoodsParameterAdapter(mContext, para_lists);
		product_list.setAdapter(list_adapter);

		String detail_str = jobj.getJSONObject("goods").getString("wap_description");
		String strUrl = "<html> \n"
				+ "<head> \n"
				+ "<style type='text/css'>"
				+ "body{ font-size:10pt} img{width: 100% !important;height: auto;}table{width:95%!important}p{margin:0;padding;0}br{height:0;display:none;}"
				+ "</style>\n"
				+ "<script>function ResizeImages(){"
				+ "var myimg,oldwidth;var maxwidth=320;"
				+ "for(i=0;i <document.images.length;i++){"
				+ "myimg = document.images[i];if(myimg.width > maxwidth){"
				+ "oldwidth = myimg.width;myimg.width = maxwidth;myimg.height = myimg.height * (maxwidth/oldwidth);}}</script>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">" + "<body>" + detail_str
				+ "</body> \n" + " </html>";
		// Loaded as data with UTF-8 so non-ASCII text in the description decodes correctly.
		prodct_webView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		changeView(v.getId()) ;
	}

	/**
	 * The tapped tab turns red and shows its view, and the other tab is greyed with its view gone.
	 * A click on either label therefore leaves exactly one of the two views visible.
	 */
	private void changeView(int id) {
		if (id == R.id.tv_detail) {
			tv_detail.setTextColor(textColorRed);
			prodct_webView.setVisibility(View.VISIBLE);
		} else {
			tv_detail.setTextColor(textColorNormal);
			prodct_webView.setVisibility(View.GONE);
		}

		if (id == R.id.tv_param) {
			tv_param.setTextColor(textColorRed);
			product_list.setVisibility(View.VISIBLE);
		} else {
			tv_param.setTextColor(textColorNormal);
			product_list.setVisibility(View.GONE);
		}
	}

}
