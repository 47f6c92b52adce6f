/*
 * Shows the credit-shop goods list, loading it page by page over HTTP and opening a goods detail
 * screen when a row is tapped. onCreate builds the data list and callback, then initView wires the
 * title bar and list and requests page 1. Pull-to-refresh resets to page 1, and load-more moves
 * mCurrentPage forward before requesting. Each successful response goes through
 * GetCategoryListCallBack, which ends the list's refresh states and forwards the raw body to
 * mHandler as message 888, where it is parsed and parseGoodsList fills mDatas. mCurrentPage,
 * mTotalPage and mDatas are shared by the callback, the handler and the list listeners, and
 * message 999 turns load-more off.
 */
package cn.bravovex.activity.creditshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.car.CartActivity;
import cn.bravovex.activity.login.LoginActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.CreditShopListAdapter;
import com.evrivel.dualmode.bean.CreditsShopListBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;
import com.evrivel.dualmode.view.mylistview.MyListView;
import com.evrivel.dualmode.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 积分商城列表页
 * 
 */

public class CreditsShopListActivity extends BaseActivity implements
        View.OnClickListener, DualModeTitlebar.ITitleBarListener, MyListView.MyListViewListener {
    private DualModeTitlebar mTitlebar;
    private CreditShopListAdapter mAdapter;
    /**
     * Backing list handed to the adapter; parseGoodsList clears it on page 1 and appends to it
     * otherwise, and row clicks index into it.
     */
    private List<CreditsShopListBean> mDatas;
    private MyListView mListView;
    /**
     * Set from the response's "total" value, or 1 when that is 0; load-more continues only while
     * mCurrentPage is below it.
     */
    private int mTotalPage = 0;
    /**
     * One-based page being requested; onStart, onFailure and parseGoodsList all branch on whether
     * it is 1.
     */
    private int mCurrentPage =1;
    private int mPageSize = 10;
    private String mSearchUrl = "";
    /**
     * A single callback instance serves both list and search requests, so every response follows
     * the same page logic.
     */
    private GetCategoryListCallBack mGetListCallBack;
    /**
     * Kept so both callback outcomes can dismiss the dialog shown for page 1; it stays null until
     * the first page-1 request starts.
     */
    private CustomDialog mLoadingDailog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_credits_shop_list);
        mHttp = new MyHttpUtils(this);
        // initData has to run before initView, because the adapter is built around mDatas and the
        // first request uses mGetListCallBack.
        initData();
        initView();
    }

    private void initData() {
        mDatas = new ArrayList<CreditsShopListBean>();
        mCurrentPage = 1;
        mGetListCallBack = new GetCategoryListCallBack();
    }

    private void initView() {
        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.showGoHomeIcon(true);
        mTitlebar.setTitle("积分商城");
        mTitlebar.showCartIcon(false);
        mTitlebar.setListener(this);

        mListView = findViewById(R.id.listView);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setMyListViewListenerAndDownloadID(this, 0);
        mAdapter = new CreditShopListAdapter(this, mDatas);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转商品详情页面
                Intent intent = new Intent(CreditsShopListActivity.this, CreditGoodDetailActivity.class);
                // The list view's positions run one ahead of mDatas, so position 1 maps to mDatas
                // index 0.
                intent.putExtra("cid",mDatas.get(position-1).getId());
                intent.putExtra("goodsId",mDatas.get(position-1).getGoods_id());
                startActivity(intent);
            }
        });
        getGoodsFromNet(mCurrentPage);
    }

    private void getGoodsFromNet(int page) {
        // For page 3 with mPageSize 10 this appends "&page=3&limit=10" to the shop list URL.
        String url = URLConstants.CREDITS_SHOP_LIST
                + "&page="
                + page + "&limit=" + mPageSize;
        mHttp.doGet(url, mGetListCallBack);
    }

    /**
     * 通过配置好的URL搜索商品
     */
    public void getSearchGoodsList() {
        mDatas.clear();
        // The sort parameter is sent empty, and spaces are then replaced with %20 before the
        // request.
        String searchUrl = mSearchUrl + "&sort=" + "&user_id="+UserInfo.getInstance().getUserId();
        mHttp.doGet(searchUrl.replace(" ", "%20"), mGetListCallBack);
    }

    /**
     * 商品列表请求回调
     *
     */
    class GetCategoryListCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            // The first page gets a blocking loading dialog; later pages only switch the footer
            // state.
            if (mCurrentPage == 1 ) {
                mLoadingDailog = CustomDialog.createDialog(
                        CreditsShopListActivity.this, true, "正在加载...");
                mLoadingDailog.show();
                changeFooterViewState(-1);
            } else {
                changeFooterViewState(1);
            }
            // Makes the list visible again, since a first page with a total of 0 hides it in
            // mHandler.
            mListView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(String result) {
            // 结束头部和底部的刷新状态
            mListView.cHandler.sendEmptyMessage(0);
            mListView.cHandler.sendEmptyMessage(1);
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            // Parsing is handed to mHandler as message 888, so all list and adapter updates happen
            // in handleMessage.
            Message msg = Message.obtain();
            msg.what = 888;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(Throwable e) {
            mListView.cHandler.sendEmptyMessage(0);
            mListView.cHandler.sendEmptyMessage(1);
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            // Takes back the increment made in onLoadMore, so a later load-more asks for the same
            // page again; page 1 is never decremented.
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
        }
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jObj = JSON.parseObject(result);
                        // An empty parse result ends handling without touching the list.
                        if (StringUtils.isEmpty(jObj)) {
                            return;
                        }
                        mListView.setVisibility(View.VISIBLE);
                        int status = jObj.getIntValue("status");
                        // Responses with any other status are dropped without a message.
                        if (status == 1) {
                            JSONArray dataArray = jObj
                                    .getJSONArray("data");
                            if (StringUtils.isEmpty(dataArray)) {
                                int total = 0;
                                JSONObject totalObj = jObj.getJSONObject("total");
                                if(!StringUtils.isEmpty(totalObj)){
                                    total = totalObj.getIntValue("total");
                                }
                                // A total of 0 means nothing exists at all, so the list is emptied
                                // and hidden; a nonzero total with empty data means the requested
                                // page is past the end.
                                if (total == 0) {
                                    mDatas.clear();
                                    mAdapter.notifyDataSetChanged();
                                    mListView.setPullLoadEnable(false);
                                    changeFooterViewState(-1);
                                    mListView.setVisibility(View.GONE);
                                } else {
                                    //本页没有数据，停止加载更多
                                    mListView.setPullLoadEnable(false);
                                    changeFooterViewState(4);
                                }
                            } else {
                                // parseGoodsList runs before mTotalPage is updated below, so its
                                // end check compares against the value from the previous response.
                                parseGoodsList(dataArray);
                                int total = 0;
                                JSONObject totalObj = jObj.getJSONObject("total");
                                if(!StringUtils.isEmpty(totalObj)){
                                    total = totalObj.getIntValue("total");
                                }
                                // Example: total 0 gives mTotalPage 1 and load-more is disabled;
                                // total 3 allows load-more until mCurrentPage reaches 3.
                                if(total == 0){
                                    mTotalPage=1;
                                }else{
                                    mTotalPage=total;
                                }
                                if (mTotalPage == 1) {
                                    mListView.setPullLoadEnable(false);
                                    changeFooterViewState(4);
                                } else {
                                    changeFooterViewState(-1);
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.shortToast(
                                CreditsShopListActivity.this, "服务器出错了...");
                    }
                    break;
                // Posted when load-more finds no further page or parseGoodsList reaches
                // mTotalPage; it ends both refresh states and turns load-more off.
                case 999:
                    mListView.cHandler.sendEmptyMessage(0);
                    mListView.cHandler.sendEmptyMessage(1);
                    //数据加载完了隐藏掉脚View
                    mListView.setPullLoadEnable(false);
                    changeFooterViewState(4);
                    break;
            }
        }
    };
    private void parseGoodsList(JSONArray dataArray) {
        // Page 1 replaces the list, while later pages append to it.
        if (mCurrentPage == 1) {
            mDatas.clear();
            mAdapter.notifyDataSetInvalidated();
        }
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject jobj = dataArray.getJSONObject(i);
            CreditsShopListBean goods = new CreditsShopListBean();
            goods.setId(jobj.getString("id"));
            goods.setStore_id(jobj.getString("store_id"));
            goods.setTitle(jobj.getString("title"));
            goods.setCate_id(jobj.getString("cate_id"));
            goods.setPicture(jobj.getString("picture"));
            goods.setGoods_id(jobj.getString("goods_id"));
            goods.setPrice(jobj.getString("price"));
            goods.setCoin(jobj.getString("coin"));
            // Numeric flags use getIntValue, which gives 0 for a missing key, whereas the string
            // fields come back null.
            goods.setIs_free_shipping(jobj.getIntValue("is_free_shipping"));
            goods.setStatus(jobj.getIntValue("status"));
            goods.setSort_order(jobj.getString("sort_order"));
            goods.setMarket_price(jobj.getString("market_price"));

            mDatas.add(goods);
        }
        if (mCurrentPage == 1) {
            // Page 1 re-attaches the adapter; later pages only notify it of the appended rows.
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Reaching the last known page posts 999 so the footer stops offering more.
        if (mCurrentPage == mTotalPage) {
            mHandler.sendEmptyMessage(999);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCartIconClick() {
        //跳转购物车或者登录页面
        if(!UserInfo.getInstance().isLogin()){
            UserInfo.getInstance().setUserName(null);
            UserInfo.getInstance().setLogin(false);
            UserInfo.getInstance().setUserId(null);
            UserInfo.getInstance().setPassword(null);
            Intent mIntent = new Intent(mContext,LoginActivity.class);
            mIntent.putExtra("isFromDetail",true);
            startActivity(mIntent);
        }else {
            Intent mIntent = new Intent(mContext, CartActivity.class);
            mIntent.putExtra("isFromDetail",true);
            startActivity(mIntent);
        }
    }
    @Override
    public void onRefresh(int id) {
        // Resetting to page 1 makes parseGoodsList replace the list instead of appending, and the
        // page-1 loading dialog is shown again.
        mCurrentPage = 1;
        getGoodsFromNet(mCurrentPage);
    }

    @Override
    public void onLoadMore(int id) {
        // Example: with mCurrentPage 2 and mTotalPage 3, page 3 is requested; at 3 no request is
        // sent and 999 is posted instead.
        if (mCurrentPage < mTotalPage) {
            // The page number goes up before the request is sent; onFailure takes it back.
            getGoodsFromNet(++mCurrentPage);
        } else {
            mHandler.sendEmptyMessage(999);
        }
    }

    private void changeFooterViewState(int state) {
        // The footer may be absent, in which case the state change is skipped.
        MyListViewFooter footerView = mListView.getMyListViewFooter();
        if (footerView != null) {
            footerView.setState(state);
        }
    }

}
