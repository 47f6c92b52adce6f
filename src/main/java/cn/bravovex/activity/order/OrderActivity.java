/*
 * Shows the signed-in user's orders filtered by a status code, loads them page by page from the
 * server, and lets the user cancel or pay for an order. Every full reload goes through resetData,
 * which runs from onResume, from a tab click that changes mType, and from the refresh broadcast
 * via OrderReceiver and mHandler. Pulling up from the list end fetches the next page.
 * GetOrderListCallBack parses each response and appends it to mDatas, the list shared with
 * mAdapter. mCallBack holds the one callback whose responses are still applied.
 */
package cn.bravovex.activity.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrivel.dualmode.adapter.list.OrderListAdapter;
import com.evrivel.dualmode.bean.OrderGoodsBean;
import com.evrivel.dualmode.bean.OrderItemBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表界面：全部订单为0，待付款为11，待发货为20，待收货为30，已完成为40
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener,OrderListAdapter.IOnOrderListListener{
		
	private List<OrderItemBean> mDatas;
	
	private OrderListAdapter mAdapter;
	
	private GetOrderListCallBack mCallBack;

	private DualModeTitlebar mTitlebar;
	
	private TextView tv_all_order;
	
	private TextView tv_nopayment_order;
	
	private TextView tv_nosend_order;
	
	private TextView tv_receiver_order;
	
	private TextView tv_finish_order;
	
	private ImageView iv_all_order;
	
	private ImageView iv_nopayment_order;
	
	private ImageView iv_nosend_order;
	
	private ImageView iv_receiver_order;
	
	private ImageView iv_finish_order;
	
	private RelativeLayout rl_order_null;
	
	private ProgressDialog mProgressDialog;
	
	private PullToRefreshListView mRefreshListView;
	
	private ListView mListView;
	
	/**
	 * Page count read from data.total.total in the last accepted response, and 0 until one
	 * arrives. A pull-up fetches another page only while mCurrentPage is below it: with 3 pages,
	 * pulls on pages 1 and 2 load pages 2 and 3, and a pull on page 3 sends message 999 instead.
	 */
	private int mPageCount;
	
	private OrderReceiver mReceiver;
	
	private AlertDialog mConfirmDialog;

	/**
	 * Message sent to mHandler by OrderReceiver to trigger a full reload; the no-more-pages
	 * message uses the literal 999 instead.
	 */
	public final int MSG_UPDATE_ORDER=1;
	
	//订单类型
	private int mType=0;
	
	//代表默认，为全部订单
	public static final int TYPE_ALL_ORDER=0;

	//代表待付款
	public static final int TYPE_NO_PAY_ORDER=11;

	//代表支付成功待发货
	public static final int TYPE_PAY_ORDER=10;

	//待发货
	public static final int TYPE_NO_SEND_ORDER=20;
	
	//待收货
	public static final int TYPE_NO_RECE_ORDER=30;
	
	//已完成
	public static final int TYPE_FINISH_ORDER=40;
		
	/**
	 * One-based number of the last requested page. It is incremented before a next-page request
	 * and rolled back by onFailure if that request fails.
	 */
	private int mCurrentPage=1;
	
	/**
	 * Created lazily on the first list request and then reused by every later
	 * GetOrderListCallBack.
	 */
	private CustomDialog mLoadingDailog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order);
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
		// Other screens can force a reload by broadcasting this action. The receiver stays
		// registered until onDestroy unregisters it, so those two calls must stay paired.
		mReceiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter("cn.qushiyun.dualmode.activity.OrderActivity.intent.filter.refresh");
		registerReceiver(mReceiver, filter);
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 of the current status each time the screen comes to the front. This is
		// also the first load, since onCreate sends no list request.
		resetData();
	}

	private void initData(){
		
		mDatas=new ArrayList<OrderItemBean>();
		
		// A missing extra falls back to all orders. A value that has no tab, such as
		// TYPE_PAY_ORDER, leaves every tab unhighlighted.
		this.mType=this.getIntent().getIntExtra("type", OrderActivity.TYPE_ALL_ORDER);
		
		mCallBack=new GetOrderListCallBack();
				
		mAdapter=new OrderListAdapter(mContext, mDatas);
		
		mAdapter.setListener(this);
	}
	
	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("全部订单");
		
		tv_all_order = findViewById(R.id.tv_all_order);
		tv_nopayment_order = findViewById(R.id.tv_nopayment_order);
		tv_nosend_order=findViewById(R.id.tv_nosend_order);
		tv_receiver_order=findViewById(R.id.tv_receiver_order);
		tv_finish_order=findViewById(R.id.tv_finish_order);
		tv_all_order.setOnClickListener(this);
		tv_nopayment_order.setOnClickListener(this);
		tv_nosend_order.setOnClickListener(this);
		tv_receiver_order.setOnClickListener(this);
		tv_finish_order.setOnClickListener(this);
		
		iv_all_order = findViewById(R.id.iv_all_order);
		iv_nopayment_order = findViewById(R.id.iv_nopayment_order);
		iv_nosend_order = findViewById(R.id.iv_nosend_order);
		iv_receiver_order=findViewById(R.id.iv_receiver_order);
		iv_finish_order=findViewById(R.id.iv_finish_order);
		
		rl_order_null=findViewById(R.id.rl_order_null);
		
	
		mRefreshListView=findViewById(R.id.order_list);
		mListView=mRefreshListView.getRefreshableView();
		
		// The divider is drawn in the background colour and is 16 dp high, so order rows appear as
		// separate blocks.
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_bg)));
		mListView.setDividerHeight(BaseUtils.dp2px(mContext, 16));
		
		
		// Only a pull up from the list end triggers onRefresh, so the listener below serves only
		// to load more pages; reloads from page 1 go through resetData.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// With mPageCount 3 and mCurrentPage 1, this pull requests page 2. Once
				// mCurrentPage reaches 3, the handler shows the no-more-data toast and ends the
				// refresh animation.
				if(mCurrentPage<mPageCount){
					mCurrentPage++;
					String url = URLConstants.ORDRE_LIST_REQUEST_URL+UserInfo.getInstance().getUserId()+
							"&status="+mType+"&page="+mCurrentPage;
					// Reuses the current mCallBack, so its onSuccess appends this page after the
					// rows already in mDatas.
					mHttp.doGet(url, mCallBack);
				}else {
					mHandler.sendEmptyMessage(999);
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Gives at most one tab, the one whose status equals mType, red text and a visible indicator.
	 * The rest get the common font colour and INVISIBLE, which keeps their layout space.
	 */
	private void resetTabView(){
		if(mType==OrderActivity.TYPE_ALL_ORDER){
			tv_all_order.setTextColor(getResources().getColor(R.color.red));
			iv_all_order.setVisibility(View.VISIBLE);
		}else{
			tv_all_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_all_order.setVisibility(View.INVISIBLE);
		}
		
		if(mType==OrderActivity.TYPE_NO_PAY_ORDER){
			tv_nopayment_order.setTextColor(getResources().getColor(R.color.red));
			iv_nopayment_order.setVisibility(View.VISIBLE);
		}else{
			tv_nopayment_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_nopayment_order.setVisibility(View.INVISIBLE);
		}
		
		if(mType==OrderActivity.TYPE_NO_SEND_ORDER){
			tv_nosend_order.setTextColor(getResources().getColor(R.color.red));
			iv_nosend_order.setVisibility(View.VISIBLE);
		}else{
			tv_nosend_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_nosend_order.setVisibility(View.INVISIBLE);
		}
		
		if(mType==OrderActivity.TYPE_NO_RECE_ORDER){
			tv_receiver_order.setTextColor(getResources().getColor(R.color.red));
			iv_receiver_order.setVisibility(View.VISIBLE);
		}else{
			tv_receiver_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_receiver_order.setVisibility(View.INVISIBLE);
		}
		
		if(mType==OrderActivity.TYPE_FINISH_ORDER){
			tv_finish_order.setTextColor(getResources().getColor(R.color.red));
			iv_finish_order.setVisibility(View.VISIBLE);
		}else{
			tv_finish_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_finish_order.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Tapping the tab that is already selected does nothing; only a change of mType clears the
		// list and reloads.
		int vId = v.getId();
		if (vId == R.id.tv_all_order) {
			if(mType!=OrderActivity.TYPE_ALL_ORDER){
				mType=OrderActivity.TYPE_ALL_ORDER;
				resetData();
			}
		} else if (vId == R.id.tv_nopayment_order) {
			if(mType!=OrderActivity.TYPE_NO_PAY_ORDER){
				mType=OrderActivity.TYPE_NO_PAY_ORDER;
				resetData();
			}
		} else if (vId == R.id.tv_nosend_order) {
			if(mType!=OrderActivity.TYPE_NO_SEND_ORDER){
				mType=OrderActivity.TYPE_NO_SEND_ORDER;
				resetData();
			}
		} else if (vId == R.id.tv_receiver_order) {
			if(mType!=OrderActivity.TYPE_NO_RECE_ORDER){
				mType=OrderActivity.TYPE_NO_RECE_ORDER;
				resetData();
			}
		} else if (vId == R.id.tv_finish_order) {
			if(mType!=OrderActivity.TYPE_FINISH_ORDER){
				mType=OrderActivity.TYPE_FINISH_ORDER;
				resetData();
			}
		}
	}

	/**
	 * 回到第一页并按当前订单类型重新加载列表
	 */
	private void resetData(){
		// The page is reset and the list emptied before the request, so the response's append
		// starts from an empty list. A new callback makes replies to earlier requests stale.
		mCurrentPage=1;
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		resetTabView();
		String url = URLConstants.ORDRE_LIST_REQUEST_URL+UserInfo.getInstance().getUserId()+
				"&status="+mType+"&page="+mCurrentPage;
		mCallBack=new GetOrderListCallBack();
		mHttp.doGet(url, mCallBack);
	}
		
	/**
	 * Sends the cancel request for one order. On status 1 the order is removed from mDatas by
	 * object, and the empty view replaces the list if that was the last row. Any other status
	 * shows the server's msg.
	 */
	private void CancelOrder(final OrderItemBean bean) {
		String url =URLConstants.CANCEL_ORDER_INFO_URL+bean.getOrder_id()+"&user_id="+UserInfo.getInstance().getUserId();
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onStart() {
				// The progress dialog opens when the request starts and is dismissed on both
				// success and failure.
				mProgressDialog=ProgressDialog.show(mContext, "", "正在取消订单...");
				mProgressDialog.setCancelable(true);
			}
			@Override
			public void onSuccess(String result) {
				mProgressDialog.dismiss();
				JSONObject object = JSON.parseObject(result);
				String status=object.getString("status");
				String msgStr=object.getString("msg");
				if("1".equals(status)){
					ToastUtils.shortToast(mContext, "取消成功");
					mDatas.remove(bean);
					
					if(mDatas.size()==0){
						rl_order_null.setVisibility(View.VISIBLE);
						mRefreshListView.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					ToastUtils.shortToast(mContext, msgStr);
				}
			}
			
			@Override
			public void onFailure(Throwable e) {
				mProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onCancelOrder(final int pos) {
		
		// The order is looked up by pos only when the user confirms; it is then cancelled and the
		// dialog is closed.
		mConfirmDialog=DialogUtils.getDeleteDialog(mContext, "确认取消该订单", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderItemBean bean=mDatas.get(pos);
				CancelOrder(bean);
				mConfirmDialog.dismiss();
			}
		});
		mConfirmDialog.show();
	}



	@Override
	public void onPayOrder(int pos) {
		// Passes the order's id, serial, amount, seller name and payment code to OrderPayActivity.
		// When the user comes back, onResume reloads the list.
		OrderItemBean bean=mDatas.get(pos);
		Intent intent=new Intent(mContext,OrderPayActivity.class);
		intent.putExtra("order_id", bean.getOrder_id());
		intent.putExtra("order_sn",bean.getOrder_sn());
		intent.putExtra("order_amount", bean.getOrder_amount());
		intent.putExtra("store_name", bean.getSeller_name());
		intent.putExtra("payment_code",bean.getPayment_code());
		startActivity(intent);
	}

	class OrderReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards to mHandler rather than reloading directly, so the reload runs as a queued
			// message on the thread that created mHandler.
			mHandler.sendEmptyMessage(MSG_UPDATE_ORDER);
		}
	}
	
	/**
	 * Created when the activity is constructed, so it uses that thread's looper. It handles the
	 * reload message and 999, the end-of-pages signal after a pull.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_UPDATE_ORDER){
				resetData();
			}else if (msg.what==999) {
				ToastUtils.shortToast(mContext, "没有更多订单数据了!");
				mRefreshListView.onRefreshComplete();
			}
		}
	};
	
	/**
	 * Parses one order-list page. Only the instance held in mCallBack applies its result, so
	 * responses to requests superseded by a later resetData are dropped.
	 */
	class GetOrderListCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(OrderActivity.this, true, "正在加载...");
			}
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(String result) {
			// This reply belongs to a request made before the last resetData. Applying it would
			// mix rows of another tab, or an older page 1, into the list.
			if (this != mCallBack) {
				return;
			}
			if (mLoadingDailog != null ) {
				mLoadingDailog.dismiss();
            }
			// This is called on every current response, including page 1 loads where no pull is pending.
			mRefreshListView.onRefreshComplete();
			
			JSONObject parseObject=JSON.parseObject(result);
			String status=parseObject.getString("status");
			if("1".equals(status)){
				String data=parseObject.getString("data");
				// An empty data field, or an empty total field below, means no orders: the empty
				// view is shown and nothing is appended.
				if(StringUtils.isEmpty(data)){
					rl_order_null.setVisibility(View.VISIBLE);
					mRefreshListView.setVisibility(View.GONE);
					return;
				}
				JSONObject dataObj = JSON.parseObject(data);
				String totalStr=dataObj.getString("total");
				if(StringUtils.isEmpty(totalStr)){
					rl_order_null.setVisibility(View.VISIBLE);
					mRefreshListView.setVisibility(View.GONE);
					return;
				}
				rl_order_null.setVisibility(View.GONE);
				mRefreshListView.setVisibility(View.VISIBLE);
				JSONObject totalObj = JSON.parseObject(totalStr);
				// Stored as the page count that the pull-up listener compares against
				// mCurrentPage.
				mPageCount=totalObj.getIntValue("total");
								
				JSONArray orderArray = JSON.parseArray(dataObj.getString("list"));
				for (int i = 0; i < orderArray.size(); i++) {
					JSONObject jobj = orderArray.getJSONObject(i);
					// Each order is bound twice: first the whole object into OrderItemBean, then
					// its order_goods array, item by item, into OrderGoodsBean objects passed to
					// setGoods. When order_goods is empty, setGoods is not called.
					OrderItemBean bean = JSON.parseObject(jobj.toJSONString(), OrderItemBean.class);
					String goodsStr=jobj.getString("order_goods");
					if(!StringUtils.isEmpty(goodsStr)){
						JSONArray goodsArray = JSON.parseArray(jobj.getString("order_goods"));
						List<OrderGoodsBean> goods_lists = new ArrayList<OrderGoodsBean>();
						for (int j = 0; j < goodsArray.size(); j++) {
							JSONObject obj = goodsArray.getJSONObject(j);
							OrderGoodsBean goodsBean = JSON.parseObject(obj.toJSONString(),OrderGoodsBean.class);
							goods_lists.add(goodsBean);
						}
						bean.setGoods(goods_lists);
					}
					mDatas.add(bean);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			if (mLoadingDailog != null ) {
				mLoadingDailog.dismiss();
            }
			mRefreshListView.onRefreshComplete();
			// Only the current callback rolls back the increment made before a next-page request.
			// A failed page 2 request returns mCurrentPage to 1, so the next pull asks for page 2
			// again; page 1 is never decremented.
			if (this == mCallBack && mCurrentPage > 1) {
				mCurrentPage--;
			}
		}
	}
}
