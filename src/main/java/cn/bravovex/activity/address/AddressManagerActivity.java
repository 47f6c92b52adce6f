/*
 * Shows the user's saved addresses fetched from the server and lets the user add, edit, delete or
 * set a default address. onCreate builds the list and adapter, then the views, then requests the
 * list. GetAddrDataCallBack refills mDatas in place and switches between the list and the empty
 * layout. The adapter reports row actions through IAddressListener; set-default and delete save
 * the row index in mCurrentPos, and their callbacks patch mDatas locally on success instead of
 * reloading. Adding and editing open AddressAddActivity for a result, and an OK result, like
 * pull-to-refresh, reloads the whole list.
 */
package cn.bravovex.activity.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.AddressListAdapter;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;
import com.evrivel.dualmode.view.mylistview.MyListView;
import com.evrivel.dualmode.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class AddressManagerActivity extends BaseActivity implements
		AddressListAdapter.IAddressListener, MyListView.MyListViewListener {

	private DualModeTitlebar mTitlebar;
	private MyListView mListView;
	private List<AddressBean> mDatas;
	private AddressListAdapter mAdapter;
	private boolean mIsSetting;
	private int mCurrentPos;
	private AlertDialog mDelAlertDialog;
	// position awaiting confirmation in the shared delete dialog
	private int mDeletePos;

	private DefaultAddressCallBack mDefAddrCallBack;
	private DeleteAddressCallBack mDelAddrCallBack;
	private final int REQUEST_ADD_ADDR = 1;
	private final int REQUEST_EDIT_ADDR = 2;

	private Button mBtnAddAddr;

	private CustomProgressDialog progressDialog;

	private RelativeLayout rlAddressNull;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_addr_manager);

		// initData must run first because initView attaches mAdapter, which initData creates.
		initData();
		initView();
		getAddressList();
		
	}
	
	/**
	 * Loads the list for the current user id; onCreate and onRefresh both call this, and
	 * onActivityResult sends the same request.
	 */
	private  void getAddressList(){
		mHttp.doGet(URLConstants.ADDRESS_LIST_REQUEST_URL + UserInfo.getInstance()
			.getUserId(), new GetAddrDataCallBack());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog = null;
		}
	}

	private void initData() {

		progressDialog = CustomProgressDialog.createDialog(mContext);
		progressDialog.setMessage("正在设置...");
		mHttp = new MyHttpUtils(this);

		mDatas = new ArrayList<AddressBean>();
		// mDatas is the list object handed to the adapter, so every later change mutates it in
		// place and then calls notifyDataSetChanged.
		mAdapter = new AddressListAdapter(mContext, mDatas);
		mAdapter.setListener(this);
		mDefAddrCallBack = new DefaultAddressCallBack();
		mDelAddrCallBack = new DeleteAddressCallBack();

	}

	private void initView() {

		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("地址管理");

		mListView = findViewById(R.id.listview);
		
		rlAddressNull=findViewById(R.id.rl_address_null);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		changeFooterViewState(-1);

		mListView.setMyListViewListenerAndDownloadID(this, 0);

		mBtnAddAddr = findViewById(R.id.btn_add_addr);

		mBtnAddAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressAddActivity.class);
				startActivityForResult(intent, REQUEST_ADD_ADDR);
			}
		});

		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onSetDefaultAddress(int pos) {
		// mIsSetting drops further taps while a default request is in flight;
		// DefaultAddressCallBack clears it on success and on failure.
		if (!mIsSetting) {
			mIsSetting = true;
			mCurrentPos = pos;
			String url = URLConstants.ADDRESS_UPDATE_REQUEST_URL
					+ "&user_id="
					+ UserInfo.getInstance().getUserId()
					+ "&addr_id="
					+ mDatas.get(pos).getAddr_id();
			mHttp.doGet(url, mDefAddrCallBack);
		}
	}

	@Override
	public void onEditAddress(int pos) {
		Intent intent = new Intent(mContext, AddressAddActivity.class);
		intent.putExtra("bean", mDatas.get(pos));
		intent.putExtra("isEdit", true);
		startActivityForResult(intent, REQUEST_EDIT_ADDR);
	}

	@Override
	public void onDeleteAddress(final int pos) {
		// The dialog and its click listener are built only on the first delete, so the listener
		// reads mDeletePos instead of capturing pos, which would stay fixed at the first row.
		mDeletePos = pos;
		if (mDelAlertDialog == null) {
			mDelAlertDialog = DialogUtils.getDeleteDialog(mContext,
					"确定删除该地址?", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// DeleteAddressCallBack removes the row at mCurrentPos, so the
							// confirmed position is copied there before the request starts.
							mCurrentPos = mDeletePos;
							String url = URLConstants.ADDRESS_DELETE_REQUEST_URL
									+ "&user_id="
									+ UserInfo.getInstance().getUserId()
									+ "&addr_id="
									+ mDatas.get(mDeletePos).getAddr_id();
							mDelAlertDialog.dismiss();
							mHttp.doGet(url, mDelAddrCallBack);
						}
					});
		}
		mDelAlertDialog.show();
	}

	/**
	 * Applies a successful default change to the local rows so the list updates without another
	 * fetch.
	 */
	class DefaultAddressCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			progressDialog.show();
		}

		@Override
		public void onSuccess(String result) {
			progressDialog.dismiss();
			JSONObject obj = JSON.parseObject(result);
			if (obj.getString("status").equals("1")) {
				// Only the tapped row can end up "Y"; it flips, so with [Y, N, N] tapping row 1
				// gives [N, Y, N], while tapping row 0 gives [N, N, N].
				for (int i = 0; i < mDatas.size(); i++) {
					if (i == mCurrentPos) {
						if ("Y".equals(mDatas.get(i).getIs_default())) {
							mDatas.get(i).setIs_default("N");
						} else {
							mDatas.get(i).setIs_default("Y");
						}
					} else {
						mDatas.get(i).setIs_default("N");
					}
				}
				mAdapter.notifyDataSetChanged();
				ToastUtils.shortToast(mContext, "设置成功");
			} else {
				ToastUtils.shortToast(mContext, "设置失败");
			}
			mIsSetting = false;
		}

		@Override
		public void onFailure(Throwable e) {
			progressDialog.dismiss();
			mIsSetting = false;
		}
	}

	class DeleteAddressCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			progressDialog.show();
		}

		@Override
		public void onSuccess(String result) {
			progressDialog.dismiss();
			JSONObject obj = JSON.parseObject(result);
			if (obj.getString("status").equals("1")) {
				// Removes by index, so it relies on mDatas being unchanged between confirming the
				// dialog and getting the response.
				mDatas.remove(mCurrentPos);
				mAdapter.notifyDataSetChanged();
				ToastUtils.shortToast(mContext, "删除成功");
			} else {
				ToastUtils.shortToast(mContext, "删除失败");
			}
		}

		@Override
		public void onFailure(Throwable e) {
			progressDialog.dismiss();
			mIsSetting = false;
		}
	}

	private void changeFooterViewState(int state) {
		MyListViewFooter footerView = mListView.getMyListViewFooter();
		if (footerView != null) {
			footerView.setState(state);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both add and edit reload the full list; a cancelled result leaves the current rows as
		// they are.
		if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_ADD_ADDR || requestCode == REQUEST_EDIT_ADDR)) {
			mHttp.doGet(URLConstants.ADDRESS_LIST_REQUEST_URL + UserInfo.getInstance()
					.getUserId(), new GetAddrDataCallBack());
		}

	}
	
	class GetAddrDataCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// A fresh loading dialog is built for every request and kept in mLoadingDailog so
			// onSuccess and onFailure can dismiss it.
			mLoadingDailog=CustomDialog.createDialog(AddressManagerActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			// The same two messages go to the list's handler on success and on failure.
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject jsonObj = JSON.parseObject(result);
			String msgTip = jsonObj.getString("msg");

			// Any status other than "1" shows the server's msg text and leaves the current rows
			// unchanged.
			if (jsonObj.getString("status").equals("1")) {
				String data_str = jsonObj.getString("data");
				if (!StringUtils.isEmpty(data_str)) {
					List<AddressBean> list = JSON.parseArray(data_str,
							AddressBean.class);
					// An empty parsed list shows the empty layout, but mDatas is still cleared
					// below, so no stale rows remain.
					if (!StringUtils.isEmpty(list)) {
						rlAddressNull.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}else {
						rlAddressNull.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					mDatas.clear();
					mDatas.addAll(list);
					mAdapter.notifyDataSetChanged();
				}else{
					rlAddressNull.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} else {
				ToastUtils.shortToast(mContext, msgTip);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
	
	



	@Override
	public void onRefresh(int id) {
		// Resets the footer before reloading, the same state initView sets.
		changeFooterViewState(-1);
		getAddressList();
	}



	/**
	 * Empty because initView turns pull-to-load off, so only refresh is used.
	 */
	@Override
	public void onLoadMore(int id) {
		
	}
	
	/**
	 * Shared by every GetAddrDataCallBack; it is null until the first request starts.
	 */
	private CustomDialog mLoadingDailog=null;
}
