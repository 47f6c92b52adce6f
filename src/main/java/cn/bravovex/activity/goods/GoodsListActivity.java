/*
 * Lists goods for one entry route, which is a category, an ad, a brand, or a home-page search
 * whose result is handed in ready-made. The screen has sort headers, pull-to-refresh and paged
 * load-more. Requests go out through mHttp with one shared GetCategoryListCallBack, whose success
 * passes the raw JSON to mHandler as message 2. The handler shows the empty view or feeds
 * parseGoodsList, then reads the page total to decide whether load-more stays on. mCurrentPage,
 * mTotalPage, mSortType and mOrderType are shared by sort clicks, refresh, load-more and the
 * callbacks, and each request is built from their values at the moment it is sent.
 */
package cn.bravovex.activity.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.car.CartActivity;
import cn.bravovex.activity.login.LoginActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.GoodsListAdapter;
import com.evrivel.dualmode.adapter.recycleview.GoodFilterAdapter;
import com.evrivel.dualmode.bean.GoodListFilterBean;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;
import com.evrivel.dualmode.view.mylistview.MyListView;
import com.evrivel.dualmode.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseActivity implements View.OnClickListener, DualModeTitlebar.ITitleBarListener, MyListView.MyListViewListener{
	// 控件
	private MyListView mListView;											// 商品显示列表
	private DualModeTitlebar mTitlebar;
	private GoodsListAdapter mAdapter;										// 商品列表适配器
	private TextView tv_category_sales, tv_category_price, tv_category_uptime;			// 销量，价格，最新
	private TextView tv_selected_tip;										// 已选车型提示
	private RelativeLayout rl_category_sales, rl_category_price, rl_category_uptime, 	// 选择销量，价格，最新
		rl_list_empty, rl_selected_carset;
	private ImageView iv_category_sales, iv_category_prices;				// 价格标识，销量标识
	
	private RecyclerView recyclerview_select;								// 已选车型列表
	private GoodFilterAdapter mFilterAdapter;								// 车型的适配器
	private View view_load_finish;
	
	private final int REQUEST_LOGIN = 1;
	
	private String mSortType;												// 排序字段
	/**
	 * Lets selectCategory tell a repeat click on the same header, which flips the direction, from
	 * a switch to another header, which restarts at descending.
	 */
	private String mLastSortType;											// 上一次排序字段
	private String mOrderType;												// 排序方式
	/**
	 * changeCategoryView rewrites this from mOrderType, so the two stay in step.
	 */
	private boolean mIsDesc = true;											// 是否是降序排列
	/**
	 * Read from the "operType" extra, default 0; a value of 1 keeps load-more off whatever the
	 * page total is.
	 */
	private int mOperType;													// 操作类型
	private boolean mIsNoMoreData;
	
	/**
	 * Stays 0 for home search, whose responses skip the total parsing, so onLoadMore then goes
	 * straight to message 999.
	 */
	private int mTotalPage = 0;
	/**
	 * 1-based; onLoadMore raises it before the request and onFailure lowers it again.
	 */
	private int mCurrentPage = 1;
	private int mCartQuantity;
	
	private boolean fromCategory = false;									// 从分类列表进入
	private boolean fromAds = false;										// 从广告页面进入
	private boolean fromHomeSearch = false;									// 从首页搜索进入
	
	private String msgData = "";
	private String mSearchUrl = "";
	private String mTitleName;												// 传入进来的标题名称
	private String cate_id, brand_id;
	private String intro_type;												// 广告类型
	
	private boolean isFromVin = false;										// 判断有没有通过VIN查询

	private List<GoodListFilterBean> filterDatas;							// 已选车型
	private List<Goods> mDatas;												// 商品数据
	private CustomDialog mLoadingDailog = null;
	/**
	 * One instance serves every list request, so onStart reads the mCurrentPage that the caller
	 * has already set.
	 */
	private GetCategoryListCallBack mGetListCallBack;
	
	private String selectedCartSetName;										// 首页带进来的车型名称
	private boolean isFromCarSet;											// 是否是首页带边车型进入
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_list);
		// mHttp must exist before initView, which starts the first load.
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the cart badge is fetched again whenever the screen returns to
		// the front.
		if (UserInfo.getInstance().isLogin()) {
			mHttp.doGet(URLConstants.GET_CART_COUNT + "&user_id=" + UserInfo.getInstance().getUserId(), new GetCartCountCallBack());
		} else {
			mTitlebar.setCartQuantity(0);
		}
	}
	
	/**   
	* @Title: selectCategory   
	* @Description: 选择分类
	* void
	*/
	private void selectCategory(int type){
		// Every sort click starts again from page 1, because pages already loaded used the old
		// ordering.
		mCurrentPage = 1;
		// Newest resets to the defaults (empty sort field, DESC) and clears mLastSortType, so the
		// next sales or price click starts fresh.
		if (type == R.id.rl_category_uptime) {
			mSortType = "";	
			mLastSortType = "";
			mOrderType = "DESC";
			mIsDesc = true;
			mCurrentPage = 1;
		}else if (type == R.id.rl_category_sales) {
			mSortType = "sales";
			// Trace: the first click on sales after newest sets mIsDesc false here, so the flip
			// below gives DESC. A second click gives ASC and a third gives DESC again. Switching
			// from price to sales also restarts at DESC.
			if(!mSortType.equals(mLastSortType)){
				mLastSortType = mSortType;
				mIsDesc = false;
			}
			if(mIsDesc){
				mIsDesc = false;
				mOrderType = "ASC";
			}else{
				mIsDesc = true;
				mOrderType = "DESC";
			}
		}else if (type == R.id.rl_category_prices) {
			mSortType = "price";
			if(!mSortType.equals(mLastSortType)){
				mLastSortType = mSortType;
				mIsDesc = false;
			}
			if(mIsDesc){
				mIsDesc = false;
				mOrderType = "ASC";
			}else{
				mIsDesc = true;
				mOrderType = "DESC";	
			}
		}
		changeCategoryView();
	}
	
	/**   
	* @Title: changeCategoryView   
	* @Description: 变换分类条件
	* void
	*/
	private void changeCategoryView(){
		// Resets both arrows and all three labels first, then highlights only the active header.
		iv_category_sales.setBackgroundResource(R.drawable.select_price_icon);
		iv_category_prices.setBackgroundResource(R.drawable.select_price_icon);
		tv_category_uptime.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
		tv_category_price.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
		tv_category_sales.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
		if("sales".equals(mSortType)){
			tv_category_sales.setTextColor(getResources().getColor(R.color.default_bg_red));
			if("ASC".equals(mOrderType)){
				mIsDesc = false;
				iv_category_sales.setBackgroundResource(R.drawable.select_price_increse);
			}else{
				mIsDesc = true;
				iv_category_sales.setBackgroundResource(R.drawable.select_price_desc);
			}
		}else if("price".equals(mSortType)){
			tv_category_price.setTextColor(getResources().getColor(R.color.default_bg_red));
			if("ASC".equals(mOrderType)){
				mIsDesc = false;
				iv_category_prices.setBackgroundResource(R.drawable.select_price_increse);
			}else{
				mIsDesc = true;
				iv_category_prices.setBackgroundResource(R.drawable.select_price_desc);
			}
		}else{
			// An empty or unrecognised sort field highlights newest.
			tv_category_uptime.setTextColor(getResources().getColor(R.color.default_bg_red));
		}
	}
	
	/**   
	* @Title: getGoodsFromNet   
	* @Description: 根据分类、广告或品牌获取商品
	* @param page 页码
	* void
	*/
	private void getGoodsFromNet(int page){
		// 如果是第一页，则清除原来的数据
		if (page == 1) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		String url;
		if (fromCategory) { // 从分类列表进入
			url = URLConstants.GOODS_LIST_REQUEST_URL + cate_id;
		} else if (fromAds) { // 从广告列表进入
			 url = URLConstants.ADS_LIST_REQUEST_URL + intro_type;
		} else { // 从品牌列表进入
			 url = URLConstants.BRAND_LIST_REQUEST_URL + brand_id;
		}
		
		if (UserInfo.getInstance().isLogin()) {
			url += "&user_id=" + UserInfo.getInstance().getUserId();
		} else {
			// Logged-out users are sent as user_id=0.
			url += "&user_id=0";
		}
		// Example: sales ascending on page 2 appends "&sort=sales&order=ASC&page=2"; the newest
		// order sends an empty sort value.
		url += "&sort=" + mSortType + "&order=" + mOrderType + "&page=" + page;
		mHttp.doGet(url, mGetListCallBack);
	}

	/**
	 * 
	* @Title: getSearchGoodsList 
	* @Description: 获取搜索的商品列表
	* void
	 */
	public void getSearchGoodsList() {
		// Search results are never paged: each call clears the list and sends no page number, and
		// the user id is appended without a login check.
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		String searchUrl = mSearchUrl + "&sort=" + mSortType + "&order=" + mOrderType + "&user_id=" + UserInfo.getInstance().getUserId();
		// Only spaces are encoded, as %20; no other character is escaped here.
		mHttp.doGet(searchUrl.replace(" ", "%20"), mGetListCallBack);
	}
	
	/**
	 * 
	* @method  parseGoodsList 
	* @description 解析商品列表
	* @return void
	* @param dataArray 商品数据数组
	 */
	private void parseGoodsList(JSONArray dataArray) {
		if (mCurrentPage == 1) {
			mDatas.clear();
			mAdapter.notifyDataSetInvalidated();
		}
		for (int i = 0; i < dataArray.size(); i++) {
			JSONObject jobj = dataArray.getJSONObject(i);
			Goods goods = new Goods();
			goods.setGoods_id(jobj.getString("goods_id"));
			goods.setGoods_name(jobj.getString("goods_name"));
			goods.setGoods_img(jobj.getString("default_image"));
			goods.setBuy_price(jobj.getString("buy_price"));
			goods.setPrice(jobj.getString("price"));
			mDatas.add(goods);
		}
		// Page 1 sets the adapter on the list again; later pages only notify the adapter that rows
		// were appended.
		if (mCurrentPage == 1) {
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		
		if (!fromHomeSearch) {	// 非首页搜索时，最后一页隐藏Footer
			// This compares against mTotalPage as it stood before the handler parses this
			// response's total, which is 0 on the first load.
			if (mCurrentPage == mTotalPage) {
				mHandler.sendEmptyMessage(999);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 显示商品列表
				JSONObject object = JSON.parseObject((String) msg.obj);
				
				// 判断商品是否为空
				String data_str = object.getString("data");
				// An empty "data" shows the empty view and skips parsing; paging state is left as
				// it was.
				if (StringUtils.isJsonEmpty(data_str)) {
					rl_list_empty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					break;
				}
				
				if (isFromVin) {
					// VIN responses wrap the array in data.list instead of sending it directly as
					// data.
					data_str = object.getJSONObject("data").getString("list");
				}
				
				JSONArray dataArray = JSON.parseArray(data_str);
				// An empty array leaves the views and the footer as they were.
				if (!StringUtils.isEmpty(dataArray)) {
					rl_list_empty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					parseGoodsList(dataArray);
					if (mOperType == 1) {
						mListView.setPullLoadEnable(false);
						changeFooterViewState(4);
					}
					
					// 判断是否是首页搜索商品进来的，如果不是，则进行加载更多判断
					if (!fromHomeSearch) {
						// The count sits in a nested field: "total" holds an object whose own
						// "total" is the page count compared against mCurrentPage.
						JSONObject totalObj = JSON.parseObject(object.getString("total"));
						if (StringUtils.isEmpty(totalObj.getString("total"))) {
							// A missing total is treated as one page with no results, so the rows
							// just parsed are cleared again and the empty view is shown.
							mTotalPage = 1;
							mDatas.clear();
							mAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(false);
							changeFooterViewState(-1);
							rl_list_empty.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							// parseInt throws NumberFormatException if the total is not numeric.
							mTotalPage = Integer.parseInt(totalObj.getString("total"));
							mListView.setPullLoadEnable(false);
							changeFooterViewState(4);
						}
						
						// Only a single page, or operation type 1, keeps load-more off. Any other
						// count turns it back on.
						if (mTotalPage == 1 || mOperType == 1) {	// 总共只有一页
							mListView.setPullLoadEnable(false);
							changeFooterViewState(4);
						} else {
							changeFooterViewState(-1);
							mListView.setPullLoadEnable(true);
						}
					}
				}
				break;
			// Last page reached: sends the same two list messages that follow every response, then
			// switches load-more off.
			case 999:
				mListView.cHandler.sendEmptyMessage(0);
				mListView.cHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(false);
				changeFooterViewState(4);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		// The three sort headers share this listener. An id matching none of them only resets the
		// page to 1 before the reload.
		selectCategory(view.getId());
		if (fromHomeSearch) {
			getSearchGoodsList();
		}else {
			getGoodsFromNet(mCurrentPage);
		}
	}

	private void initData(){
		mDatas = new ArrayList<Goods>();
		mSortType = "";	
		mLastSortType = "";
		mOrderType = "DESC";
		mIsDesc = true;
		mCurrentPage = 1;
		// The name, data and searchUrl extras may be null; initView falls back to a default title
		// when the name is empty.
		mTitleName = getIntent().getStringExtra("name");
		
		msgData = getIntent().getStringExtra("data");
		mSearchUrl = getIntent().getStringExtra("searchUrl");
		fromHomeSearch = getIntent().getBooleanExtra("fromHomeSearch", false);
		isFromVin = getIntent().getBooleanExtra("isFromVin", false);
		fromCategory = getIntent().getBooleanExtra("fromCategory", false);	// 从分类列表进入
		isFromCarSet = getIntent().getBooleanExtra("isFromCarSet", false); 
		fromAds = getIntent().getBooleanExtra("fromAds", false);			// 从广告页面进入
		mOperType = getIntent().getIntExtra("operType", 0);
		
		if (fromAds) {
			intro_type = getIntent().getStringExtra("intro_type");
		} else if (fromCategory) {
			cate_id = getIntent().getStringExtra("cate_id");
		} else {
			// Brand entry reads its id from the same "cate_id" extra.
			brand_id = getIntent().getStringExtra("cate_id");
		}
		
		mGetListCallBack = new GetCategoryListCallBack();
	}
	
	private void initView(){
		mTitlebar = findViewById(R.id.titlebar);
		if (!StringUtils.isEmpty(mTitleName) && !"".equals(mTitleName)) {
			mTitlebar.setTitle(mTitleName);
		} else {
			mTitlebar.setTitle("商品列表");
		}
		mTitlebar.showCartIcon(true);
		mTitlebar.showMoreMsgIcon(true);
		mTitlebar.setListener(this);
		view_load_finish = View.inflate(this, R.layout.view_loading_finish, null);
		
		// 搜索条件控件
		rl_list_empty = findViewById(R.id.rl_list_empty);
		mListView = findViewById(R.id.listView);
		
		rl_selected_carset = findViewById(R.id.rl_selected_carset);
		tv_selected_tip = findViewById(R.id.tv_selected_tip);
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);		
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerview_select = findViewById(R.id.recyclerview_select);
		recyclerview_select.setLayoutManager(linearLayoutManager);
		
		// 如果是从首页的车型传递进入，显示已选车型列表
		if (isFromCarSet) {
			if (isFromVin) {
				tv_selected_tip.setText("当前车型：");
			} else {
				tv_selected_tip.setText("已选：");
			}
			// The selected-model strip appears only for car-set entry with a non-empty name, and
			// it holds that single name.
			selectedCartSetName = getIntent().getStringExtra("selectedCartSetName");
			if (!StringUtils.isEmpty(selectedCartSetName)) {
				filterDatas = new ArrayList<GoodListFilterBean>();
				GoodListFilterBean filterBean = new GoodListFilterBean();
				filterBean.setFilterName(selectedCartSetName);
				filterDatas.add(filterBean);
				rl_selected_carset.setVisibility(View.VISIBLE);
				mFilterAdapter = new GoodFilterAdapter(this, filterDatas);
				recyclerview_select.setAdapter(mFilterAdapter);
			} else {
				rl_selected_carset.setVisibility(View.GONE);
			}
		} else {
			rl_selected_carset.setVisibility(View.GONE);
		}
		
		// 初始化查询列表
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setMyListViewListenerAndDownloadID(this, 0);
		mAdapter = new GoodsListAdapter(this, mDatas);
		mAdapter.setMyOnClickListener(this);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		
		changeFooterViewState(1);
		
		tv_category_uptime = findViewById(R.id.tv_category_uptime);
		tv_category_sales = findViewById(R.id.tv_category_sales);
		tv_category_price = findViewById(R.id.tv_category_prices);
		iv_category_sales = findViewById(R.id.iv_category_sales);
		iv_category_prices = findViewById(R.id.iv_category_prices);
		rl_category_uptime = findViewById(R.id.rl_category_uptime);
		rl_category_sales = findViewById(R.id.rl_category_sales);
		rl_category_price = findViewById(R.id.rl_category_prices);
		rl_category_uptime.setOnClickListener(this);
		rl_category_sales.setOnClickListener(this);
		rl_category_price.setOnClickListener(this);
		
		mAdapter = new GoodsListAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// Positions run one ahead of mDatas, so position 1 opens mDatas.get(0).
				intent.putExtra("goods_id", mDatas.get(pos - 1).getGoods_id());
				startActivity(intent);
			}
		});
		
		// Draws the headers for the initial newest/DESC state before the first load.
		changeCategoryView();	// 处理列表排序
		
		// Home search arrives with its first result already in the "data" extra, so it goes
		// straight to the handler instead of the network.
		if (fromHomeSearch) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = msgData;
			mHandler.sendMessage(msg);
		} else {
			getGoodsFromNet(mCurrentPage);
		}
		
	}
	
	class GetCartCountCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(String result) {
			JSONObject resultObj = JSON.parseObject(result);
			if (!StringUtils.isEmpty(resultObj)) {
				String dataStr = resultObj.getString("data");
				// Only a non-empty "data" updates the count; otherwise the badge keeps its
				// previous value.
				if (!StringUtils.isEmpty(dataStr)) {
					// A zero count hides the badge.
					mCartQuantity = resultObj.getIntValue("data");
					mTitlebar.setCartQuantity(mCartQuantity);
				}
			}
		}

	}
	
	class GetCategoryListCallBack extends MyHttpCallback {
		
		@Override
		public void onStart() {
			// Page 1 gets a loading dialog; later pages only switch the footer, so the rows
			// already shown stay visible.
			if (mCurrentPage == 1) {
				mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
				mLoadingDailog.show();
				changeFooterViewState(-1);
			} else {
				changeFooterViewState(1);
			}
			mListView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			
			// The dialog is dismissed and the list notified before the body goes to mHandler,
			// which does all the parsing.
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
			
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable e) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// A failed next page is asked for again by the next load-more.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			// The list gets the same two messages as on success, even though no data arrived.
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onCartIconClick() {
		// A logged-out user has the stored name, id and password cleared before the login screen
		// opens; both paths pass isFromDetail=true.
		if (!UserInfo.getInstance().isLogin()) {
			// 登陆时，清空之前用的东西
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, CartActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRefresh(int id) {
		// Refresh reloads page 1 with the current sort; search refresh ignores paging entirely.
		mCurrentPage = 1;
		if (fromHomeSearch) {
			getSearchGoodsList();
		} else {
			getGoodsFromNet(mCurrentPage);
		}
	}

	@Override
	public void onLoadMore(int id) {
		// Example: with mTotalPage 3 and mCurrentPage 2 this requests page 3; at page 3 it sends
		// 999 instead. The increment comes before the request, so onStart and parseGoodsList see
		// the new page.
		if (mCurrentPage < mTotalPage) {
			getGoodsFromNet(++mCurrentPage);
		} else {
			// 数据全部加载完毕后，直接发送这个消息，用于隐藏Footer
			mHandler.sendEmptyMessage(999);
		}
	}
	
	private void changeFooterViewState(int state) {
		MyListViewFooter footerView = mListView.getMyListViewFooter();
		// Does nothing while the list has no footer.
		if (footerView != null) {
			footerView.setState(state);
		}
	}
}
