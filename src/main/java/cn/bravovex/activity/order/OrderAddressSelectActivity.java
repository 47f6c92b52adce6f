/*
 * Lists the user's delivery addresses so one can be picked for an order, and lets the user add or
 * edit addresses. The list is fetched on create, and again whenever AddressAddActivity returns
 * RESULT_OK for an add or an edit. GetAddrDataCallBack replaces mDatas and marks the address
 * matching addr_id. Picking a row sends the choice with its region id to the server. On success,
 * DefaultAddressCallBack returns the chosen AddressBean and the response data to the caller and
 * closes the screen.
 */
package cn.bravovex.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.address.AddressAddActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.OrderAddrSelectAdapter;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表展示
 */
public class OrderAddressSelectActivity extends BaseActivity implements View.OnClickListener, OrderAddrSelectAdapter.IOrderAddressListener{
	
	private ListView listview;
	private Button btn_add_addr;
	private DualModeTitlebar mTitleBar;
	
	private OrderAddrSelectAdapter mAdapter;
	
	private List<AddressBean> mDatas;
	//已经选择过的地址
	private String addr_id;	
	
	/**
	 * Request codes for AddressAddActivity; with RESULT_OK, either one triggers a list reload in
	 * onActivityResult.
	 */
	private final int REQUEST_ADD_ADDR=1;
	
	private final int REQUEST_EDIT_ADDR=2;
	
	private CustomProgressDialog progressDialog;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_addr_sel);
		mHttp=new MyHttpUtils(this);
		initData();
		initView();
		String url = URLConstants.ADDRESS_LIST_REQUEST_URL+UserInfo.getInstance().getUserId();
		mHttp.doGet(url, new GetAddrDataCallBack());
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both dialogs are dismissed here so that none stays attached to the finished activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (mLoadingDailog != null) {
			mLoadingDailog.dismiss();
		}
	}



	private void initData() {
		// Id of the address the caller chose earlier. It is null when the extra is absent, and
		// then no row is marked.
		addr_id = getIntent().getStringExtra("addr_id");
		progressDialog = CustomProgressDialog.createDialog(mContext);
		progressDialog.setMessage("正在设置...");
		mDatas = new ArrayList<AddressBean>();
		mAdapter = new OrderAddrSelectAdapter(mContext, mDatas);
		mAdapter.setListener(this);
	}

	private void initView() {
		mTitleBar = findViewById(R.id.titlebar);
		mTitleBar.setTitle("收货地址");
		
		listview = findViewById(R.id.listview);
		btn_add_addr = findViewById(R.id.btn_add_addr);
		
		btn_add_addr.setOnClickListener(this);
		
		listview.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_addr) {
			Intent intent=new Intent(mContext,AddressAddActivity.class);
			startActivityForResult(intent, REQUEST_ADD_ADDR);
		}
	}

	@Override
	public void onSelectAddress(int pos) {
		// The chosen bean is kept in mAddressBean because DefaultAddressCallBack returns it on
		// success. addr_id changes at once, before the server answers.
		addr_id = mDatas.get(pos).getAddr_id();
		mAddressBean=mDatas.get(pos);
		
		//收货地址切换调用接口
		String url = URLConstants.UPDATE_ORDER_ADDRESS_URL+"&user_id="+UserInfo.getInstance().getUserId();
		url+="&region_id="+mAddressBean.getRegion_id();
		mHttp.doGet(url, new DefaultAddressCallBack());
	}
	
	private AddressBean mAddressBean;
	
	@Override
	public void onEditAddress(int pos) {
		// The row's bean goes to AddressAddActivity with isEdit true. The result is handled
		// together with the add case in onActivityResult.
		Intent intent = new Intent(mContext,AddressAddActivity.class);
		intent.putExtra("bean", mDatas.get(pos));
		intent.putExtra("isEdit", true);
		startActivityForResult(intent, REQUEST_EDIT_ADDR);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode==REQUEST_ADD_ADDR || requestCode==REQUEST_EDIT_ADDR){
				
				String url = URLConstants.ADDRESS_LIST_REQUEST_URL +UserInfo.getInstance().getUserId();
				mHttp.doGet(url, new GetAddrDataCallBack());
			}
		}
	}
	
	class DefaultAddressCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			progressDialog.show();
		}
		
		@Override
		public void onSuccess(String result) {
			progressDialog.dismiss();
			String status=JSON.parseObject(result).getString("status");
			String msgStr=JSON.parseObject(result).getString("msg");
			// Status 1 returns both the bean and the raw data string as the result, then finishes
			// the screen. Other statuses show msg and keep the screen open.
			if(status.equals("1")){
				String datas=JSON.parseObject(result).getString("data");
				ToastUtils.shortToast(mContext, "设置成功");
				Intent intent = new Intent();
				intent.putExtra("addrBean", mAddressBean);
				intent.putExtra("result", datas);
				setResult(Activity.RESULT_OK, intent);
				((Activity)mContext).finish();
			}else{
				ToastUtils.shortToast(mContext, msgStr);
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			progressDialog.dismiss();
			
		}
	}

	
	
	private CustomDialog mLoadingDailog=null;
	
	class GetAddrDataCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(OrderAddressSelectActivity.this, true, "正在加载...");
			}
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null ) {
				mLoadingDailog.dismiss();
            }
			JSONObject jsonObj=JSON.parseObject(result);
			String msgTip=jsonObj.getString("msg");
			if(jsonObj.getString("status").equals("1")){
				String data_str=jsonObj.getString("data");
				// An empty data string leaves the previous list on screen unchanged.
				if(!StringUtils.isEmpty(data_str)){
					List<AddressBean> list=JSON.parseArray(data_str,AddressBean.class);
					mDatas.clear();
					mDatas.addAll(list);
					// Overwrites is_default for display, so only the row matching addr_id shows as
					// chosen, whatever the server sent.
					for (AddressBean bean : mDatas) {
						if(bean.getAddr_id().equals(addr_id)){
							bean.setIs_default("Y");
						}else{
							bean.setIs_default("N");
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}else {
				ToastUtils.shortToast(mContext, msgTip);
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			if (mLoadingDailog != null ) {
				mLoadingDailog.dismiss();
            }
		}
	}
	
}
