/*
 * Lets the user enter a consignee, phone, region and street address and posts them to the server,
 * either as a new address or, when the intent carries isEdit, as an edit of the serialized bean
 * the intent also carries. The region comes back from AddressAreaSelectActivity through
 * onActivityResult, which fills tv_area and region_id. When the server answers with status "1",
 * the screen either opens OrderSubmitActivity (when isOrderSumbit is set) or returns RESULT_OK to
 * its caller, and it finishes in both cases.
 */
package cn.bravovex.activity.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.order.OrderSubmitActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import org.xutils.http.RequestParams;

public class AddressAddActivity extends BaseActivity implements View.OnClickListener{
	
	private DualModeTitlebar mTitleBar;
	private RelativeLayout rl_add_area; 
	private TextView tv_area;
	private EditText et_user_name; 
	private EditText et_add_phoned; 
	private EditText et_add_detail; 
	private Button btn_save;
	
	private ProgressDialog mWaitDialog;
	/**
	 * Set from the launching intent; when true, mBean must be present, because onCreate, initView
	 * and onClick read it without a null check.
	 */
	private boolean isEdit;
	private AddressBean mBean;
	/**
	 * Region id sent with the save as a decimal string; it stays 0 until it is taken from mBean in
	 * edit mode or from the area screen's result.
	 */
	private int region_id;
	
	//页面选择跳转判断
	private boolean isOrderSumbit;

	/**
	 * Request code that onActivityResult matches to pick out the area picker's result.
	 */
	private final int REQUEST_SELECT_AREA = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_addr);
		mHttp = new MyHttpUtils(this);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		isOrderSumbit = getIntent().getBooleanExtra("isOrderSumbit",false);
		if(isEdit)
		{
			mBean = (AddressBean) getIntent().getSerializableExtra("bean");
			// The bean keeps its region id as a string, and Integer.valueOf throws
			// NumberFormatException if it is not a decimal integer.
			region_id = Integer.valueOf(mBean.getRegion_id());
		}
		initView();
	}
	
	private void initView() {
		mTitleBar  = findViewById(R.id.titlebar);
		mTitleBar.setTitle("新增收货地址");
		rl_add_area  = findViewById(R.id.rl_add_area);
		tv_area    = findViewById(R.id.tv_area);
		et_user_name = findViewById(R.id.et_user_name);
		et_add_phoned = findViewById(R.id.et_add_phoned);
		et_add_detail = findViewById(R.id.et_add_detail);
		btn_save = findViewById(R.id.btn_save);
		
		rl_add_area.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		if(isEdit)
		{
			// Replaces the add title set above and preloads the fields, so a save with no changes
			// resends the stored values.
			mTitleBar.setTitle("修改地址");
			tv_area.setText(mBean.getRegion_name());
			et_user_name.setText(mBean.getConsignee());
			et_add_phoned.setText(mBean.getPhone_mob());
			et_add_detail.setText(mBean.getAddress());
		}
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_add_area) {
			Intent intent = new Intent(mContext,AddressAreaSelectActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_AREA);
		} else if (v.getId() == R.id.btn_save) {
			String name = et_user_name.getText().toString().trim();
			String phone = et_add_phoned.getText().toString().trim();
			String detailAddress = et_add_detail.getText().toString().trim();
			String regionName = tv_area.getText().toString().trim();
			// The checks run in order and only the first failing one shows its toast; nothing is
			// sent until all of them pass. For example, a filled name with an empty phone stops at
			// the phone message.
			if(StringUtils.isEmpty(name))
			{
				ToastUtils.shortToast(mContext, "请填写收货人姓名");
			}else if(StringUtils.isEmpty(phone)){
				ToastUtils.shortToast(mContext, "请填写手机号码");
			}else if(!StringUtils.isPhone(phone)){
				ToastUtils.shortToast(mContext, "请输入正确的手机号码");
			}else if(StringUtils.isEmpty(regionName)){
				ToastUtils.shortToast(mContext, "请选择所在地区");
			}else if(StringUtils.isEmpty(detailAddress)){
				ToastUtils.shortToast(mContext, "请输入详细地址");
			}else{
				// Kept in a field so the callback can dismiss it on both success and failure.
				mWaitDialog = ProgressDialog.show(mContext, "提示","数据提交中...");
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id",UserInfo.getInstance().getUserId());
				params.addBodyParameter("consignee", name);
				params.addBodyParameter("region_name", regionName);
				params.addBodyParameter("region_id", region_id+"");
				params.addBodyParameter("address", detailAddress);
				params.addBodyParameter("phone_mob", phone);
				// An edit adds addr_id and posts to the edit URL; otherwise the same fields go to
				// the add URL.
				if(isEdit)
				{
					params.addBodyParameter("addr_id",mBean.getAddr_id());
					mHttp.doPost(URLConstants.ADDRESS_EDIT_REQUEST_URL,params,new AddressAddCallBack());
				}else{
					mHttp.doPost(URLConstants.ADDRESS_ADD_REQUEST_URL,params,new AddressAddCallBack());
				}
				
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_SELECT_AREA)
		{
			if(resultCode == RESULT_OK)
			{
				String area = data.getStringExtra("area");
				tv_area.setText(area);
				// The picker puts region_id as a string extra, so it is parsed back to an int
				// here.
				region_id = Integer.valueOf(data.getStringExtra("region_id"));
			}
		}
	}
	
	class AddressAddCallBack extends MyHttpCallback{

		@Override
		public void onSuccess(String result) {
			mWaitDialog.dismiss();
			JSONObject address_obj =JSON.parseObject(result);
			String status = address_obj.getString("status");
			String msg = address_obj.getString("msg");
			// Only status "1" counts as saved; any other status leaves the screen open and shows
			// the server's msg.
			if(status.equals("1")){
				if(isOrderSumbit){
					//跳回订单提交页面
					Intent intent = new Intent(mContext, OrderSubmitActivity.class);
					intent.putExtra("isFromCart", false);
					intent.putExtra("result", "");
					startActivity(intent);
				}else{
					//跳回列表页面
					setResult(RESULT_OK);
				}
				((Activity)mContext).finish();
			}else{
				ToastUtils.shortToast(mContext, msg);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// Only the dialog is closed; no message is shown and the form stays filled, so the
			// user can save again.
			mWaitDialog.dismiss();
		}
	}
	
}
