/*
 * Shows a paged list of goods for the keyword passed in the "keyword" extra, 20 per page, and
 * opens GoodsDetailActivity for a tapped row. Pull-down reloads page 1; pull-up asks for the next
 * page until mTotalPage is reached. Each reply is posted to mHandler as MSG_PARSE_LIST, which
 * appends the goods and reads the page count. When no pages are left, message 999 or a one-page
 * reply adds a "finished" footer and limits pulling to pull-down. The next request's onStart
 * undoes that state.
 */
package cn.bravovex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsDetailActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrivel.dualmode.adapter.list.GoodsListAdapter;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity{
	
	/**
	 * True while the finished footer is attached and only pull-down is allowed; it guards
	 * removeFooterView in onStart.
	 */
	private boolean mIsNoMoreData;
	private View view_load_finish;
	private Button btn_not_found;
	private RelativeLayout rl_not_found;
	private DualModeTitlebar mTitlebar;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private List<Goods> mDatas;
	private GoodsListAdapter mAdapter;
	private String mKeyword;
	private final int MSG_PARSE_LIST = 1;
	/**
	 * Page being requested, starting at 1. doSearch reads this field, not its argument, to decide
	 * whether to clear the list, so callers always pass mCurrentPage.
	 */
	private int mCurrentPage = 1;
	/**
	 * Filled from each reply; pull-up compares mCurrentPage with it to decide between the next
	 * page and message 999.
	 */
	private int mTotalPage;
	private int pageLimit = 20;
	private CustomDialog mLoadingDailog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_result);
		initData();
		initView();
		doSearch(mCurrentPage);
	}

	private void initData() {
		mHttp = new MyHttpUtils(this);
		mKeyword = getIntent().getStringExtra("keyword");
		// Requires the "keyword" extra. Spaces are removed, so "a b" searches "ab". The keyword
		// then goes into the URL encoded.
		mKeyword = mKeyword.replace(" ","");
		mDatas = new ArrayList<Goods>();
		mAdapter = new GoodsListAdapter(this, mDatas);
	}
	
	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		view_load_finish = View.inflate(SearchResultActivity.this, R.layout.view_loading_finish, null);
		mTitlebar.setTitle(mKeyword);
		rl_not_found = findViewById(R.id.rl_not_found);
		btn_not_found = findViewById(R.id.btn_not_found);
		btn_not_found.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
		mRefreshListView = findViewById(R.id.search_result_list);
		mListView = mRefreshListView.getRefreshableView();
		// BOTH is the normal mode; the end-of-data handling switches to PULL_FROM_START and
		// onStart switches back.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mCurrentPage=1;
						doSearch(mCurrentPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, with mTotalPage 3, pull-ups load pages 2 and 3. The next
						// pull-up sends 999 instead of a request, which ends the refresh and shows
						// the footer.
						if(mCurrentPage<mTotalPage){
							mCurrentPage++;
							doSearch(mCurrentPage);
						}else{
							mHandler.sendEmptyMessage(999);
						}
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent=new Intent(mContext, GoodsDetailActivity.class);
				// The pull-to-refresh list puts one header row ahead of the adapter's items, so
				// pos - 1 is the index into mDatas.
				intent.putExtra("goods_id", mDatas.get(pos-1).getGoods_id());
				startActivity(intent);
			}
		});
		mListView.setAdapter(mAdapter);
	}
	
	private void doSearch(int page) {
		// 如果是第一页，清空数据集合
		if (mCurrentPage == 1) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		String url = URLConstants.SEARCH_LIST_URL + Uri.encode(mKeyword) + "&page=" + page
				+ "&limit=" + pageLimit;
		url += "&user_id=" + UserInfo.getInstance().getUserId();
		mHttp.doGet(url, new GetSearchAjaxCallBack());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The reply's "total" field is itself a JSON object whose own "total" gives the page
			// count. For example, {"total":{"total":"3"}} sets mTotalPage to 3. A missing "total"
			// means a single page.
			case MSG_PARSE_LIST:
				JSONObject search_obj = JSON.parseObject((String) msg.obj);
				String total = search_obj.getString("total");
				JSONArray jsonArray = search_obj.getJSONArray("data");
				// An empty "data" array swaps the list for the not-found panel, whose button
				// closes the screen.
				if(StringUtils.isEmpty(jsonArray)){
					rl_not_found.setVisibility(View.VISIBLE);
					mRefreshListView.setVisibility(View.GONE);
				}else{
					parseGoodsList(jsonArray);
				}
				mAdapter.notifyDataSetChanged();
				if(!StringUtils.isEmpty(total)){
					JSONObject totalObj = JSON.parseObject(total);
					mTotalPage = Integer.parseInt(totalObj.getString("total"));
				}else{
					mTotalPage=1;
				}
				// One page means nothing remains, so the same end-of-data state as message 999 is
				// set right away.
				if (mTotalPage == 1) {
					mIsNoMoreData = true;
					mRefreshListView.onRefreshComplete();
					mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mListView.addFooterView(view_load_finish, null, false);
				}
				
				break;
			// Sent by pull-up on the last page; onRefreshComplete is needed because the pull
			// already started the refreshing state.
			case 999:
				mIsNoMoreData = true;
				mRefreshListView.onRefreshComplete();
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.addFooterView(view_load_finish, null, false);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Maps each element to a Goods object, with "default_image" as the image, and appends it after
	 * any earlier pages.
	 */
	private void parseGoodsList(JSONArray dataArray) {
		for (int i = 0; i < dataArray.size(); i++) {
			JSONObject jobj=dataArray.getJSONObject(i);
			Goods goods=new Goods();
			goods.setGoods_id(jobj.getString("goods_id"));
			goods.setGoods_name(jobj.getString("goods_name"));
			goods.setGoods_img(jobj.getString("default_image"));
			goods.setBuy_price(jobj.getString("buy_price"));
			goods.setPrice(jobj.getString("price"));
			mDatas.add(goods);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	
	class GetSearchAjaxCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			
			// Before any new request, the end-of-data state is reset so the footer is removed once
			// and pull-up works again after a pull-down reload.
			if (mIsNoMoreData) {
				mListView.removeFooterView(view_load_finish);
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				mIsNoMoreData = false;
			}
			
			// The loading dialog is created on the first request and reused for every later one.
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(
						SearchResultActivity.this, true,"正在加载...");
			}
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			mRefreshListView.onRefreshComplete();
			Message msg = Message.obtain();
			msg.what = MSG_PARSE_LIST;
			msg.obj = result;
			// The raw reply is parsed by mHandler instead of here; onSuccess only ends the dialog
			// and the refresh.
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable e) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			mRefreshListView.onRefreshComplete();
			// A failed next page is asked for again by the next pull-up.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
		}

	}
}
