/*
 * Runs the sign-up form: every change in the eight fields re-checks them, turns the register
 * button on or off and, when all pass, rebuilds the shared request body. Clicking register checks
 * once more, runs checkInfo, then posts that body with RegisterCallBack handling the reply. On
 * status "0" the callback stores login state in preferences and the UserInfo singleton, queues
 * push alias and tag calls through aliasTagHandler, sends three broadcasts and closes the screen.
 * The name and password fields are written by isCanRegisterClick and read later by the callback.
 */
package cn.bravovex.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.address.AddressAreaSelectActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xutils.http.RequestParams;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private Button mRegisterBtn;
	private EditText mUserNameEt, mEmailEt, mPasswordEt, mCommitPasswordEt
	,mPhoneEt, mCompanyNameEt, mAddressEt, mAreaEt;
	/**
	 * Holds the register request body; isCanRegisterClick refills it on each passing check, and
	 * onClick posts it as it stands.
	 */
	private RequestParams params;
	private DualModeTitlebar mTitleBar;
	private ProgressDialog progressDialog;
	private FrameLayout titlebar_fl_back;
	private final int REQUEST_SELECT_AREA = 1;
	/**
	 * Stays empty until the area picker returns, and while empty the register button stays
	 * disabled whatever the fields hold.
	 */
	private String region_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		mHttp = new MyHttpUtils(this);
		// Must exist before any text watcher fires, because each passing check calls clearParams
		// and addBodyParameter on it.
		params=new RequestParams();
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		initView();
	}
	private void initView() {
		titlebar_fl_back  = findViewById(R.id.titlebar_fl_back);
		mUserNameEt = findViewById(R.id.et_register_user_name);
		mEmailEt = findViewById(R.id.et_register_email);
		mPasswordEt = findViewById(R.id.et_register_pwd);
		mCommitPasswordEt = findViewById(R.id.et_register_commit_pwd);
		
		mPhoneEt = findViewById(R.id.et_register_phone);
		mCompanyNameEt = findViewById(R.id.et_register_company_name);
		mAddressEt = findViewById(R.id.et_register_address);
		mAreaEt = findViewById(R.id.et_register_area);
		
		mRegisterBtn = findViewById(R.id.btn_register);
		mRegisterBtn.setOnClickListener(this);
		mAreaEt.setOnClickListener(this);
		titlebar_fl_back.setOnClickListener(this);
		// Each of the eight watchers re-checks the whole form from onTextChanged, so a change in
		// any one field can enable or disable the button.
		mUserNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
		mEmailEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
		mPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
		mCommitPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
		mCompanyNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
		mAreaEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
		mPhoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
		mAddressEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCanRegisterClick();
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}
		
			@Override
			public void afterTextChanged(Editable s) {
		
			}
		});
	}
	
	/**
	 * Returns whether the form is complete, and on the way keeps the trimmed name and password in
	 * fields for the success callback. Only the first four fields are trimmed, so company name,
	 * area, phone and address go into the request exactly as typed.
	 */
	private boolean isCanRegisterClick() {
		String userName = name = mUserNameEt.getText().toString().trim();
		String email = mEmailEt.getText().toString().trim();
		password = mPasswordEt.getText().toString().trim();
		String pwdCommit = mCommitPasswordEt.getText().toString().trim();
		
		String companyName = mCompanyNameEt.getText().toString();
		String area = mAreaEt.getText().toString();
		String phone = mPhoneEt.getText().toString();
		String address = mAddressEt.getText().toString();
		boolean canRegister = true;
		
		// Any empty field, an email or phone that fails its StringUtils check, or a region not yet
		// picked makes the form invalid.
		if (StringUtils.isEmpty(userName) ||
				StringUtils.isEmpty(email) || 
				StringUtils.isEmpty(password) || 
				StringUtils.isEmpty(pwdCommit) || 
				StringUtils.isEmpty(companyName) ||
				StringUtils.isEmpty(area) ||
				StringUtils.isEmpty(phone) ||
				StringUtils.isEmpty(address) || 
				!StringUtils.emailValidate(email) ||
				!StringUtils.isPhone(phone) || StringUtils.isEmpty(region_id)
				) {
			canRegister = false;
		}
		
		if (canRegister) {
			mRegisterBtn.setBackgroundResource
			(R.drawable.btn_login_bg);
			mRegisterBtn.setEnabled(true);
			// Clearing first makes each valid state replace the earlier body parameters instead of
			// adding to them.
			params.clearParams();
			params.addBodyParameter("username", userName);
			params.addBodyParameter("email", email);
			params.addBodyParameter("phone_mob", phone);
			params.addBodyParameter("password", password);
			params.addBodyParameter("address", address);
			params.addBodyParameter("password_confirm", pwdCommit);
			params.addBodyParameter("real_name", companyName);
			params.addBodyParameter("region_id", region_id+"");
			// The region name sent is the text the picker put into the area field, paired with the
			// region_id from the same result.
			params.addBodyParameter("region_name", area);
		}else {
			mRegisterBtn.setBackgroundResource
			(R.drawable.btn_code_count_bg_shape);
			mRegisterBtn.setEnabled(false);
		}
		return canRegister;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register://注册
			// Checking again refreshes params from the current fields just before they are sent.
			if (isCanRegisterClick()) {
				if (checkInfo()) {
					progressDialog = ProgressDialog.show(mContext, "注册","正在注册...");  
			        // Cancelling hides only the dialog and leaves the request running; the
			        // callback still dismisses the dialog when the reply arrives.
			        progressDialog.setCancelable(true); 
			        mHttp.doPost(URLConstants.getUrl("user", "user_register"), 
			        		params,
			        		new RegisterCallBack());
				}
			}
			break;
		case R.id.et_register_area:
			// The chosen area comes back through onActivityResult under REQUEST_SELECT_AREA.
			Intent intent = new Intent(mContext,AddressAreaSelectActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_AREA);
			break;
		case R.id.titlebar_fl_back:
			finish();
			break;
		}
	}
	/**
	 * Reads the fields untrimmed, unlike isCanRegisterClick, and toasts only the first failure in
	 * this order: email format, password match, password length. For example, "abc1 " against
	 * "abc1" fails the match test here even though both trim to the same value.
	 */
	private boolean checkInfo() {
		boolean b = false;
		String password = mPasswordEt.getText().toString();
		String email = mEmailEt.getText().toString();
		String confirmPwd = mCommitPasswordEt.getText().toString();
		if (!StringUtils.emailValidate(email)) {
			ToastUtils.shortToast(mContext, R.string.register_email_invalid);
		}else if (!password.equals(confirmPwd)) {
			ToastUtils.shortToast(mContext, R.string.register_pwd_input_not_same);
		}else if(!StringUtils.numLengthVdt(password)){
			ToastUtils.shortToast(mContext, R.string.password_length_validate_tip);
		} 
		else {
			b = true;
		}
		return b;
	}
	class RegisterCallBack  extends MyHttpCallback {
		@Override
		public void onSuccess(String result) {
			progressDialog.dismiss();
			// A status of "0" means success; any other status shows the server's msg and leaves
			// the form open for another try.
			JSONObject object = JSON.parseObject(result);
			String msg_str=object.getString("msg");
			if (!(object.getString("status")).equals("0")) {  //注册失败
				 ToastUtils.shortToast(mContext, msg_str);
			}else{
				//注册成功，提交推送tag
				String userId=object.getString("user_id");
				ToastUtils.shortToast(mContext, msg_str);
				// The preferences record the login and user id and drop any stored password, while
				// the password is still kept in the UserInfo singleton in memory.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isLogin", true);
				edit.putString("userName", name);
				edit.remove("password");
				edit.putString("user_id", userId);
				edit.commit();
				UserInfo userInfo=UserInfo.getInstance();
				userInfo.setUserId(userId);
				userInfo.setUserName(name);
				userInfo.setPassword(password);
				userInfo.setLogin(true);
				//设置别名和tag
				setAlias(userId);
				setTag(userId);
				// Three broadcasts follow: one with the login finish action, one asking the main
				// screen to switch to the person tab, and a general update action.
				Intent intentFinishLogin=new Intent("cn.taixinglong.login.finish");
				sendBroadcast(intentFinishLogin);
				Intent intent=new Intent("cn.bravovex.activity.MainActivity.action.changeview");
				intent.putExtra("vid", R.id.main_tab_person);
				sendBroadcast(intent);
                Intent intentUpdate=new Intent("cn.bravovex.activity.action.update");
                sendBroadcast(intentUpdate);
				((Activity) mContext).finish();
			}
		}
		@Override
		public void onFailure(Throwable e) {
			// A failed request only closes the dialog; no message is shown and the form keeps its
			// input.
			progressDialog.dismiss();
		}
	}
	private SharedPreferences sp;



    /**
     * Message codes that tell aliasTagHandler whether msg.obj is an alias string or a tag set.
     */
    private static final int MSG_SET_TAGS = 1001;
    private static final int MSG_SET_ALIAS = 1002;

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the activity; first requests and retries both pass through it.
     */
    private final Handler aliasTagHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Sends the alias with null tags, so this call carries only the alias.
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null,
                            (Set<String>) msg.obj,
                            mTagsCallback);
                    break;

            }
        }
    };

    private final TagAliasCallback mAliasCallback=new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch(code){
                // Code 6002 is handled as a timeout by resending the same alias straight away,
                // with no delay; every other code is ignored.
                case 6002:
                    //设置超时，重试
                    aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_ALIAS, alias));
                    break;
                default:
                    break;
            }
        }
    };

    private final TagAliasCallback mTagsCallback=new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            switch(code){
                // Same handling for tags: a 6002 result resends the tag set it returned, and other
                // codes are dropped.
                case 6002:
                    //设置超时，重试
                    aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_TAGS, tags));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by isCanRegisterClick from the trimmed fields and read by RegisterCallBack when the
     * server accepts the sign-up.
     */
    private String name;
    private String password;
    private void setAlias(String userId){
        aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_ALIAS, userId));
    }
    private void setTag(String userId){
        // The user id is split on commas, so an id with no comma gives a single tag; the
        // LinkedHashSet keeps order and drops repeats, so "12,12,7" gives {12, 7}.
        String[] sArray=userId.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for(String sTagItme:sArray) {
            tagSet.add(sTagItme);
        }
        aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the area picker is used; a cancelled pick leaves region_id
		// and the area field as they were.
		if (requestCode == REQUEST_SELECT_AREA && resultCode == RESULT_OK) {
			String area = data.getStringExtra("area");
			// region_id is set before setText because setText fires the area watcher, whose check
			// must already see the new id to enable the button.
			region_id = data.getStringExtra("region_id");
			mAreaEt.setText(area);
		}
	}
	
}
