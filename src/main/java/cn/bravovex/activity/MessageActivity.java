/*
 * Shows a pull-to-refresh list of messages, fetched from the server ten at a time and cached
 * locally. Online it requests page 1 at start; offline it loads whatever the local database holds.
 * Pulling down reloads page 1, and pulling up asks for the next page or, offline, rereads the
 * cache. The shared page counter is read again when each response arrives to choose between
 * replacing the list and cache (page 1) and appending in memory only. So the cache holds only the
 * latest first page.
 */
package cn.bravovex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bravovex.App;
import cn.bravovex.R;
import cn.bravovex.htmt5.MessageDetailH5Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrivel.dualmode.adapter.list.MessageListAdapter;
import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.NetUtil;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 消息列表界面
 * 
 */
public class MessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private DualModeTitlebar mTitleBar;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;

	private RelativeLayout rl_no_message;
	private List<MessageBean> mDatas;
	private MessageListAdapter mAdapter;
	private DbManager mDb;

	/**
	 * 1-based page sent to the server. It moves ahead before each pull-up request and moves back
	 * when that page comes back empty or fails.
	 */
	private int mCurrentPage = 1;
	private int mPageLimit = 10;
	private CustomDialog mLoadingDailog = null;
	private GetMsgCallBack mCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);

		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<MessageBean>();
		mAdapter = new MessageListAdapter(this, mDatas);
		mCallBack = new GetMsgCallBack();
		mDb = App.getInstance().getDbManager();

		
		initView();

		mCurrentPage = 1;
		if (NetUtil.isNetworkConnected(this)) {
			getMessageFromServer(mCurrentPage, mPageLimit);
		}else {
			getMessageFromDB();
		}

	}




	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTitleBar = findViewById(R.id.titlebar);
		mTitleBar.setTitle("消息列表");

		rl_no_message = findViewById(R.id.rl_no_message);

		mRefreshListView = findViewById(R.id.refresh_listview);
		mListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 1;
				getMessageFromServer(mCurrentPage, mPageLimit);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (NetUtil.isNetworkConnected(mContext)) {
					mCurrentPage++;
					getMessageFromServer(mCurrentPage, mPageLimit);
				}else {
					mCurrentPage = 1;
					getMessageFromDB();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

	}

	/**
	 * 从服务器获取消息
	 */
	private void getMessageFromServer(int page, int limit) {

		String url;
		if (UserInfo.getInstance().isLogin()) {

			// Example: signed in as user 42 and asking for page 2 builds MESSAGE_URL followed by
			// "user_id=42&page=2&size=10". Signed out, the user_id part is left off.
			url = URLConstants.MESSAGE_URL + "user_id="
					+ UserInfo.getInstance().getUserId() + "&page=" + page
					+ "&size=" + limit;
		} else {
			url = URLConstants.MESSAGE_URL + "page=" + page + "&size=" + limit;
		}

		mHttp.doGet(url, mCallBack);
	}

	/**
	 * Replaces the list with every cached message. A missing db, a table not made yet
	 * (findAll gives null until page 1 is first saved) or a read error leaves it empty,
	 * which shows the no-message view.
	 */
	private void getMessageFromDB() {

		mDatas.clear();
		mRefreshListView.onRefreshComplete();
		List<MessageBean> msgBean=new ArrayList<MessageBean>();
		try {
			     if (mDb!=null) {
					 msgBean = mDb.findAll(MessageBean.class);
				}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (msgBean != null) {
			mDatas.addAll(msgBean);
		}
		mAdapter.notifyDataSetChanged();
		if (mDatas.size() == 0) {
			rl_no_message.setVisibility(View.VISIBLE);
			mRefreshListView.setVisibility(View.GONE);
		}
		
	}
	
	
	
	class GetMsgCallBack extends MyHttpCallback {

		@Override
		public void onStart() {

			// Built on the first request and reused, so later refreshes show the same dialog.
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(MessageActivity.this,true,"正在加载...");
			}
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String msg) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			mRefreshListView.onRefreshComplete();

			JSONObject object = JSON.parseObject(msg);
			// Only status "1" with non-empty data changes the list.
			if (object.getString("status").equals("1")) {
				String data_str = object.getString("data");
				if (!StringUtils.isEmpty(data_str)) {
					List<MessageBean> lists = JSON.parseArray(data_str, MessageBean.class);
					if (mCurrentPage == 1) {// 第一页，重新赋值

						// The cached table is wiped before saving, so messages from an earlier
						// load do not linger. A failed save still leaves the message in the list.
						mDatas.clear();
						//存消息数据
						try {
							if (mDb!=null) {
								mDb.delete(MessageBean.class);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						for (int i = 0; i < lists.size(); i++) {
							
							MessageBean bean = lists.get(i);

							try {
								if (mDb!=null) {
									mDb.save(bean);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							
							mDatas.add(bean);
						}

					} else {
						// Later pages go into the list only, not the cache.
						for (int i = 0; i < lists.size(); i++) {
							MessageBean bean = lists.get(i);
							mDatas.add(bean);
						}
					}

					mAdapter.notifyDataSetChanged();
				}

			} else {
				// A non-success status on page 1 shows the empty view. On a later page it steps
				// the counter back, for example from 3 to 2, so the next pull-up asks for page 3
				// again.
				if (mCurrentPage == 1) {
					rl_no_message.setVisibility(View.VISIBLE);
					mRefreshListView.setVisibility(View.GONE);
				} else {
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}

					ToastUtils.shortToast(mContext, "没有更多消息了!");
				}

			}
		}

		@Override
		public void onFailure(Throwable t) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// As with no more messages, a failed pull-up steps the page back to ask for it again.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}

			mRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 消息列表点击进入详情
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {

		// Positions here count one row before the messages, so pos - 1 indexes mDatas. The whole
		// bean goes to the detail screen in the intent.
		MessageBean bean = mDatas.get(pos - 1);
		Intent intent = new Intent(mContext, MessageDetailH5Activity.class);
		intent.putExtra("bean", bean);
		startActivity(intent);
	}
}
