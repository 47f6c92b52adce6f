/*
 * The activity takes a user name and password and keeps the login button enabled only while both
 * trimmed fields are non-empty. It posts the credentials to the login endpoint, and a clear icon
 * shows beside whichever field has focus and text. When the response has status "0", LoginCallBack
 * stores the session in the UserInfo singleton and the "userinfo" preferences, then registers the
 * user id as push alias and tag through aliasTagHandler. It then either returns RESULT_OK or sends
 * broadcasts before finishing. A receiver registered in onResume lets other screens close this
 * one.
 */
package cn.bravovex.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.more.MoreActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xutils.http.RequestParams;

/**
 * Class Note: 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvForgetPwd;
    private TextView tvAboutApp;
    private EditText login_input_name;
    private EditText login_input_password;
    private Button btnLogin;
    private SharedPreferences mSp;
    /**
     * Read once from the launching intent; in onSuccess it chooses between returning RESULT_OK to
     * the caller and sending the tab-change and update broadcasts.
     */
    private boolean isFromDetail;
    /**
     * mUserName and mPassword hold trimmed field values, refreshed by checkInfo on every keystroke
     * and again when login is clicked.
     */
    private String mUserName;
    private String mPassword;
    /**
     * Copy of the credentials taken at click time, so the callback stores exactly what was sent
     * even if the fields are edited while the request is running.
     */
    private Map<String, String> paramMap;
    private TextView tvRegister;
    private FrameLayout flBack;
    /**
     * Null until the first onResume; the null check there keeps repeated resumes from registering
     * the receiver more than once.
     */
    private FinishLoginBroadCast broadCast;
    /**
     * Created in onStart of each login request and dismissed in onSuccess or onFailure.
     */
    private CustomDialog mLoadingDailog = null;
    private boolean mFromHomePersonal = false;
    private ImageView iv_username_delete, iv_password_delete;


    /**
     * initData runs before initView so mSp and mHttp exist before onResume reads preferences or a
     * click posts a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        mFromHomePersonal = getIntent().getBooleanExtra("fromHomePersonal", false);
        initData();
        initView();
    }

    /**
     * Each resume refills the name from the last successful login, puts the cursor at its end and
     * empties the password, so the password must be typed again every time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String userName = mSp.getString("userName", "");
        login_input_name.setText(userName);
        if (!StringUtils.isEmpty(userName)) {
            login_input_name.setSelection(userName.length());
        }
        login_input_password.setText("");

        //注册广播接收器，登录界面finish掉
        if (broadCast == null) {
            broadCast = new FinishLoginBroadCast();
            // Any broadcast with this action closes the screen through FinishLoginBroadCast.
            IntentFilter filter = new IntentFilter("cn.taixinglong.login.finish");
            registerReceiver(broadCast, filter);
        }


    }

    /**
     * Unregisters only when onResume has registered the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadCast != null) {
            //注销广播
            unregisterReceiver(broadCast);
        }
    }

    private void initData() {
        mHttp = new MyHttpUtils(this);
        mSp = getSharedPreferences("userinfo", MODE_PRIVATE);
        isFromDetail = this.getIntent().getBooleanExtra("isFromDetail", false);// 是否是从商品详情跳转而来
        paramMap = new HashMap<String, String>();
    }

    private void initView() {
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvAboutApp = findViewById(R.id.tv_about_app);
        login_input_name = findViewById(R.id.user_name_view);
        // Starts with focus on the name field, which is the field the name focus listener handles.
        login_input_name.requestFocus();
        login_input_password = findViewById(R.id.user_password_view);
        btnLogin = findViewById(R.id.btn_login);
        tvRegister = findViewById(R.id.tv_register);

        flBack = findViewById(R.id.fl_back);


        iv_username_delete = findViewById(R.id.iv_username_delete);
        iv_password_delete = findViewById(R.id.iv_password_delete);

        iv_username_delete.setOnClickListener(this);
        iv_password_delete.setOnClickListener(this);

        // hasFocus is ignored, so this runs both when the field gains focus and when it loses it.
        // It always hides the password icon and shows the name icon only if the name has text.
        login_input_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                iv_password_delete.setVisibility(View.INVISIBLE);
                iv_password_delete.setClickable(false);
                String string = login_input_name.getText().toString();
                if (!StringUtils.isEmpty(string)) {
                    iv_username_delete.setVisibility(View.VISIBLE);
                    iv_username_delete.setClickable(true);
                } else {
                    iv_username_delete.setVisibility(View.INVISIBLE);
                    iv_username_delete.setClickable(false);
                }
            }
        });
        login_input_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                iv_username_delete.setVisibility(View.INVISIBLE);
                iv_username_delete.setClickable(false);
                String string = login_input_password.getText().toString();
                if (!StringUtils.isEmpty(string)) {
                    iv_password_delete.setVisibility(View.VISIBLE);
                    iv_password_delete.setClickable(true);
                } else {
                    iv_password_delete.setVisibility(View.INVISIBLE);
                    iv_password_delete.setClickable(false);
                }
            }
        });

        // Only onTextChanged does work. It toggles the name clear icon by length and calls
        // checkInfo, so the button follows both fields on every edit.
        login_input_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    iv_username_delete.setVisibility(View.VISIBLE);
                    iv_username_delete.setClickable(true);
                }
                if (s.length() == 0) {
                    iv_username_delete.setVisibility(View.INVISIBLE);
                    iv_username_delete.setClickable(false);
                }

                checkInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same handling as the name watcher, applied to the password field and its clear icon.
        login_input_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    iv_password_delete.setVisibility(View.VISIBLE);
                    iv_password_delete.setClickable(true);
                }
                if (s.length() == 0) {
                    iv_password_delete.setVisibility(View.INVISIBLE);
                    iv_password_delete.setClickable(false);
                }
                checkInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvAboutApp.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        flBack.setOnClickListener(this);
    }

    /**
     * Example: name " bob " and password "   " trim to "bob" and "", so the button gets the count
     * background and is disabled. Two non-blank fields enable it with the login background.
     */
    private boolean checkInfo() {
        boolean canLoginClick = true;
        mUserName = login_input_name.getText().toString().trim();
        mPassword = login_input_password.getText().toString().trim();
        if (StringUtils.isEmpty(mUserName) || StringUtils.isEmpty(mPassword)) {
            canLoginClick = false;
        }
        if (canLoginClick) {
            btnLogin.setBackgroundResource(R.drawable.btn_login_bg);
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setBackgroundResource(R.drawable.btn_code_count_bg_shape);
            btnLogin.setEnabled(false);
        }
        return canLoginClick;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login: // 登陆
                // 确定登陆
                BaseUtils.hiddenKeyBoard(this, login_input_name);
                BaseUtils.hiddenKeyBoard(this, login_input_password);
                mUserName = login_input_name.getText().toString().trim();
                mPassword = login_input_password.getText().toString().trim();
                // The fields are read again and checked here, with a toast naming the first empty
                // one, before anything is sent.
                if (StringUtils.isEmpty(mUserName)) {
                    ToastUtils.shortToast(mContext, "请输入用户名");
                } else if (StringUtils.isEmpty(mPassword)) {
                    ToastUtils.shortToast(mContext, "请输入密码");
                } else {
                    // 调用登录接口进行登录
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("username", mUserName);
                    params.addBodyParameter("password", mPassword);
                    paramMap.put("username", mUserName);
                    paramMap.put("password", mPassword);
                    // The post is asynchronous: onStart, onSuccess and onFailure of LoginCallBack
                    // run later with the outcome.
                    mHttp.doPost(
                            URLConstants.getUrl(URLConstants.APP.USER, URLConstants.Action.LOGIN),
                            params, new LoginCallBack());
                }
                break;
            case R.id.fl_back:
                // 返回
                onBackedPressed();
                break;
            case R.id.iv_password_delete:
                // setText("") also fires the password watcher, which hides the icon and disables
                // the login button through checkInfo.
                login_input_password.setText("");
                iv_password_delete.setVisibility(View.INVISIBLE);
                iv_password_delete.setClickable(false);
                break;
            case R.id.iv_username_delete:
                // Clearing the name fires its watcher the same way, so the login button is
                // disabled as well.
                login_input_name.setText("");
                iv_username_delete.setVisibility(View.INVISIBLE);
                iv_username_delete.setClickable(false);
                break;
            case R.id.tv_about_app:
                Intent intent = new Intent(this, MoreActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_register:
                // 注册
                Intent intent1 = new Intent(mContext, RegisterActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Values for Message.what that tell aliasTagHandler which push call to make.
     */
    private static final int MSG_SET_TAGS = 1001;
    private static final int MSG_SET_ALIAS = 1002;
    /**
     * Alias and tag requests reach JPushInterface.setAliasAndTags only through this handler. It
     * passes null for whichever of alias or tags is not being set. The callbacks below post back
     * here, so one request can run several times.
     */
    private final Handler aliasTagHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    // The obj is either the LinkedHashSet built in setTag or the tags handed back
                    // by mTagsCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
            }
        }
    };


    /**
     * On code 6002 the same alias is posted straight back to the handler, which calls
     * setAliasAndTags again. Every other code is ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_ALIAS, alias));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Mirrors mAliasCallback for tags: on code 6002 the returned tag set is posted again to the
     * handler, and any other code is dropped.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_TAGS, tags));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Goes through the handler instead of calling JPushInterface directly, so retries from
     * mAliasCallback use the same path.
     */
    private void setAlias(String alias) {
        //调用JPush API设置Alias
        aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Splits on commas into an ordered set. For example "12,34,12" becomes {"12","34"}, with the
     * duplicate dropped and first-seen order kept.
     */
    private void setTag(String tag) {

        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            tagSet.add(sTagItme);
        }
        aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_TAGS, tagSet));

    }


    /**
     * The system back key takes the same path as the fl_back button.
     */
    @Override
    public void onBackPressed() {
        onBackedPressed();
    }

    /**
     * Result 888 with the launching intent is set only when opened with fromHomePersonal;
     * otherwise no result is set before finishing.
     */
    private void onBackedPressed() {
        if (mFromHomePersonal) {
            Intent intent = getIntent();
            setResult(888, intent);
        }
        finish();
    }


    /**
     * Closes the login screen whenever the finish action registered in onResume arrives.
     */
    class FinishLoginBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.finish();
        }
    }


    /**
     * Shows a loading dialog for the lifetime of the request and turns the JSON reply into session
     * state.
     */
    class LoginCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            mLoadingDailog = CustomDialog.createDialog(LoginActivity.this, true,
                    "正在登录...");
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(String content) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            // An empty body is handled as a failed login with a generic retry toast.
            if (StringUtils.isEmpty(content)) {
                ToastUtils.shortToast(mContext, "登录失败，请重试");
            } else {
                JSONObject resultObject = JSON.parseObject(content);
                String msg_str = resultObject.getString("msg");
                // Only status "0" counts as success; any other value shows the server's msg text.
                if (!resultObject.getString("status").equals("0")) {
                    ToastUtils.shortToast(mContext, msg_str);
                } else {
                    String userId = resultObject.getString("user_id");
                    UserInfo.getInstance().setLogin(true);
                    // The name and password come from paramMap, the values actually sent, not from
                    // the fields.
                    UserInfo.getInstance().setUserName(paramMap.get("username"));
                    UserInfo.getInstance().setPassword(paramMap.get("password"));
                    UserInfo.getInstance().setUserId(userId);

                    // Persists the login flag, name and id and removes any stored password;
                    // onResume later reads "userName" back into the name field.
                    SharedPreferences.Editor edit = mSp.edit();
                    edit.putBoolean("isLogin", true);
                    edit.putString("userName", paramMap.get("username"));
                    edit.remove("password");
                    edit.putString("user_id", userId);
                    // commit writes synchronously, so the preferences are updated before the
                    // screen finishes.
                    edit.commit();

                    //用户ID自动绑定极光推送
                    setAlias(userId);
                    // The tag is the same user id, so setTag gives a one-element set unless the id
                    // contains commas.
                    setTag(userId);

                    if (isFromDetail) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        // Sends a change-view broadcast whose vid extra is main_tab_person,
                        // followed by a separate update broadcast.
                        Intent intent = new Intent(
                                "cn.bravovex.activity.MainActivity.action.changeview");
                        intent.putExtra("vid", R.id.main_tab_person);
                        sendBroadcast(intent);

                        // 发送广播通知更新
                        sendBroadcast(new Intent(
                                "cn.bravovex.activity.action.update"));
                    }
                    // Runs in both branches, so a successful login always closes this screen.
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }
    }


}
