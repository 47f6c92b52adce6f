/*
 * Lets the current user send feedback with a title and body, and offers a customer service phone
 * call or a QQ chat. onCreate sets up the QQ chat API and an empty QQ list, wires the buttons, and
 * requests the contact numbers. That reply fills mPhoneNumber and mQQList, which the two dialogs
 * read when tapped. Feedback is posted with the user id, and the fields are cleared only when the
 * server answers with status "1".
 */
package cn.bravovex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.auth.QQAuth;
import com.tencent.wpa.WPA;
import com.evrivel.dualmode.adapter.list.QQServiceAdapter;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 意见反馈页面
 * 
 */
public class LeaveMessageActivity extends BaseActivity implements View.OnClickListener {

	private DualModeTitlebar mTitleBar;
	private EditText et_msg_title;
	private EditText et_message;
	private Button btn_submit;
	/**客服电话*/
	private Button btn_phone;
	/**QQ客服*/
	private Button btn_service;

	private ProgressDialog mDialog;
	
	private AlertDialog mPhoneDialog;
	/**
	 * Stays null until the contact request succeeds; until then, the phone dialog closes without
	 * calling.
	 */
	private String mPhoneNumber;
	private WPA mWPA;
	/**
	 * Filled by GetNumberAndPhoneCallBack; entries are only appended, never cleared.
	 */
	private List<String> mQQList;
	private AlertDialog mQQDialog;
	private QQServiceAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_leave_message);
		mHttp = new MyHttpUtils(this);
		mQQList = new ArrayList<String>();
		mAdapter = new QQServiceAdapter(mContext, mQQList);
		//实例化QQ对外交互API
		QQAuth mqqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",this);
		// Kept so that doQQServer can start every later chat through it.
		mWPA = new WPA(this,mqqAuth.getQQToken());
		initView();
		// The reply arrives asynchronously, so the dialogs may be opened before these numbers are
		// known.
		getQQNumberAndPhone();
	}

	private void initView() {
		mTitleBar = findViewById(R.id.titlebar);
		mTitleBar.setTitle("意见反馈");
		
		btn_submit = findViewById(R.id.btn_submit);
		btn_service = findViewById(R.id.btn_service);
		btn_phone = findViewById(R.id.btn_phone);
		et_msg_title = findViewById(R.id.et_msg_title);
		et_message = findViewById(R.id.et_message);
		btn_submit.setOnClickListener(this);
		btn_service.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// The title is checked before the body, so only one empty-field message shows at a
			// time.
			String msgTitle = et_msg_title.getText().toString().trim();
			if (msgTitle.equals("")) {
				ToastUtils.shortToast(mContext, "标题不能为空");
			}
			else{
				String msgContent = et_message.getText().toString().trim();
				if (msgContent.equals("")) {
					ToastUtils.shortToast(mContext, "留言信息不能为空");					
				}
				else{
					// Cancelable so the user can close it early; LeaveMessageCallBack dismisses it
					// on either outcome.
					mDialog = ProgressDialog.show(mContext, "", "正在提交数据...");
					mDialog.setCancelable(true);
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
					params.addBodyParameter("title", msgTitle);
					params.addBodyParameter("content", msgContent);
					mHttp.doPost(URLConstants.LEAVE_MESSAGE_URL, params, new LeaveMessageCallBack());
				}
			}
			break;
		case R.id.btn_service:
			// The dialog is built once and reused, so whether its list gets the adapter depends on
			// the contents of mQQList at the first tap.
			if (mQQDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = View.inflate(mContext, R.layout.dlg_qq_service, null);
				
				TextView tv_service_cancel = view.findViewById(R.id.tv_servce_cancel);
				ListView lv_qq_service = view.findViewById(R.id.lv_qq_service);
				if (!BaseUtils.isEmpty(mQQList)) {
					lv_qq_service.setAdapter(mAdapter);
				}
				lv_qq_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView tv_qq_number = view.findViewById(R.id.tv_qq_item);
						String number = tv_qq_number.getText().toString().trim();
						// Text such as "QQ1:123" yields "123" after the first colon. Text with no
						// colon, or a colon at index 0 such as ":123", is passed on whole.
						int startIndex = number.indexOf(":");
						if (startIndex > 0) {
							String qqNumber = number.substring(startIndex + 1);
							mQQDialog.dismiss();
							doQQServer(qqNumber);
						}
						else{
							mQQDialog.dismiss();
							doQQServer(number);
						}
					}
				});
				tv_service_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mQQDialog.dismiss();
					}
				});
				mQQDialog = builder.create();
				mQQDialog.setView(view, 0, 0, 0, 0);
			}
			mQQDialog.show();
			break;
		case R.id.btn_phone:
			if (mPhoneDialog == null) {
				// Built once; the confirm handler reads mPhoneNumber at tap time, so a number that
				// arrives later is still used.
				mPhoneDialog = DialogUtils.getDeleteDialog(mContext, "确定拨打客服电话吗?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPhoneNumber != null) {
							TakeCall(mPhoneNumber);
						}
						// The dialog closes whether or not a call was started.
						mPhoneDialog.dismiss();
					}
				});
			}
			mPhoneDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取QQ号传送电话号码
	 */
	private void getQQNumberAndPhone(){
		String url = URLConstants.GET_NUMBER_PHONE+"&user_id="+UserInfo.getInstance().getUserId();
		mHttp.doGet(url, new GetNumberAndPhoneCallBack());
	}
	/**
	 * 提交按钮回调接口
	 */
	class LeaveMessageCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(String result) {
			mDialog.dismiss();
			JSONObject jObj = JSON.parseObject(result);
			// Any status other than "1" counts as failure and keeps the typed text so the user can
			// retry.
			if (jObj.getString("status").equals("1")) {
				ToastUtils.shortToast(mContext, "提交留言成功");
				et_message.setText("");
				et_msg_title.setText("");
			} else
				ToastUtils.shortToast(mContext, "提交留言失败，请重试");
		}

		@Override
		public void onFailure(Throwable e) {
			mDialog.dismiss();
		}
	}
	/**
	 * 传送电话号码和QQ号回调接口
	 */
	class GetNumberAndPhoneCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(String result) {
			JSONObject jObj = JSON.parseObject(result);
			if (jObj.getString("status").equals("1")) {
				// The data field is read as a string and then parsed a second time as its own JSON
				// object.
				String dataStr = jObj.getString("data");
				if (!StringUtils.isEmpty(dataStr)) {
					JSONObject dataObj = JSON.parseObject(dataStr);
					mPhoneNumber = dataObj.getString("phone_400");
					/**QQ服务数组*/
					JSONArray qqArray = dataObj.getJSONArray("qq");
					if (!StringUtils.isEmpty(qqArray)) {
						for (int i = 0; i < qqArray.size(); i++) {
							mQQList.add(qqArray.getString(i));
						}
					}
				}				
			}
		}
	}
	
	/**
	 * 发起QQ客服会话
	 */
	public void doQQServer(String qqNumber){
		int ret = mWPA.startWPAConversation(qqNumber, "你好，我正在看这个商品~\n");
		// Any nonzero return from startWPAConversation is treated as failure.
		if(ret!= 0){
			ToastUtils.shortToast(mContext, "出错了");
		}
	}
	/**
	 * 客服电话
	 */
	private void TakeCall(String phoneNumber) {
		// ACTION_CALL places the call directly rather than opening the dialer, which on Android
		// needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNumber));
		startActivity(intent);
	}
	
}
