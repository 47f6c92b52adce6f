/*
 * Settings screen. On creation it asks the server whether app messages are enabled and sets the
 * switch to match. Clicks log out, toggle message reception, clear caches and the stored category
 * and brand tables, or check for a newer version. A toggle switches URLConstants.DOMAIN between
 * two domain strings and persists the choice in the userinfo preferences. The message toggle and
 * the version check each set a busy flag that their callback clears, so taps while a request is
 * pending are ignored. GetVersionCallBack stores the server's version, link and notes, then
 * checkVersion compares the versions as doubles.
 */
package cn.bravovex.activity.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bravovex.App;
import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.BrandBean;
import com.evrivel.dualmode.bean.BrandItem;
import com.evrivel.dualmode.bean.CategoryBean;
import com.evrivel.dualmode.bean.CategoryItem;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.FileUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.VersionPopupWindow;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btn_logout;
	private RelativeLayout rl_clear_cache;
	private View rootview;
	private TextView tv_version;
	private ImageView iv_set_message;
	/**
	 * Whether messages are received; it becomes true on creation only when the server reports 1.
	 */
	private boolean msg_config = false;
	/**
	 * Set by the message click and cleared by either SetMessageCallBack path.
	 */
	private boolean isConfiging = false;
	private AlertDialog mDialog;
	private ToggleButton tb_open_test;
	private SharedPreferences mSp;
	private TextView tv_cache_size;
	private DualModeTitlebar mTitleBar;
	private VersionPopupWindow mpopupWindow;
	private RelativeLayout rl_version;
	/**
	 * Versions compare as doubles, so "1.10" parses equal to 1.1 and counts as lower than 1.9.
	 */
	private double localVersion;
	/**
	 * Starts at 0.0 and keeps the last parsed value when a reply lacks version_id.
	 */
	private double serverVersion;
	private String linkStr;
	private String contentStr;
	private ProgressDialog mProDialog;
	private boolean isChecking = false;
	private DbManager mDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		mHttp = new MyHttpUtils(this);
		mDb = App.getInstance().getDbManager();
		mSp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initView();
		
		//初始化接收提醒
		mHttp.doGet(URLConstants.IS_GET_MESSAGE_URL+UserInfo.getInstance().getUserId(), new MyHttpCallback(){
			// Only a reply with status 1 and if_receiver_app_mes 1 turns the switch on; any other
			// reply leaves msg_config false and the layout's icon as it is.
			@Override
			public void onSuccess(String result) {
				//status为1表示请求成功
				JSONObject resultObj = JSON.parseObject(result);
				int status = resultObj.getIntValue("status");
				if (status == 1) {
					JSONObject dataObj = resultObj.getJSONObject("data");
					int ifRecMsg = dataObj.getIntValue("if_receiver_app_mes");
					if (ifRecMsg == 1) {
						iv_set_message.setBackgroundResource(R.drawable.switch_on);
						msg_config = true;
					}
				}
			}
		});
	}
	
	private void initView(){
		rootview = findViewById(R.id.rootview);
		mTitleBar = findViewById(R.id.titlebar);
		mTitleBar.setTitle("设置");
		rl_clear_cache = findViewById(R.id.rl_clear_cache);
		rl_version = findViewById(R.id.rl_version);
		btn_logout = findViewById(R.id.btn_logout);
		tv_version = findViewById(R.id.tv_version);
		iv_set_message = findViewById(R.id.iv_set_message);
		tb_open_test = findViewById(R.id.tb_open_test);
		tv_cache_size = findViewById(R.id.tv_cache_size);
		rl_clear_cache.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		iv_set_message.setOnClickListener(this);
		// A missing preference counts as the default domain; a stored value matching neither
		// string leaves the toggle in its layout state.
		String domain = mSp.getString("domain", "shop.example/mobile");
		if ("shop.example/mb".equals(domain)) {
			tb_open_test.setChecked(true);
		} else if ("shop.example/mobile".equals(domain)) {
			tb_open_test.setChecked(false);
		}
		// The listener is attached after the initial setChecked, so restoring the state writes
		// nothing. setChecked with the value already held doesn't notify again, so the calls
		// inside don't recurse. The new domain takes effect in URLConstants at once and is saved
		// under "domain".
		tb_open_test.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				SharedPreferences.Editor edit = mSp.edit();
				if (isChecked) {
					URLConstants.DOMAIN = "shop.example/mb";
					tb_open_test.setChecked(true);
				} else {
					URLConstants.DOMAIN = "shop.example/mobile";
					tb_open_test.setChecked(false);
				}
				edit.putString("domain", URLConstants.DOMAIN);
				edit.commit();
			}
		});
		String versionName = getVersionName();
		tv_version.setText("检查新版本("+versionName+")");
		// Shown as 0K when computing the cache size throws.
		String cacheSize = "0K";
		try {
			cacheSize = FileUtils.getTotalCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_cache_size.setText(cacheSize);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			// The logout request has no callback; local login state is cleared whether or not it
			// is sent or succeeds.
			String userId = UserInfo.getInstance().getUserId();
			if (!StringUtils.isEmpty(userId)) {
				String url = URLConstants.CONFIRM_LOGOUT + "&user_id=" + UserInfo.getInstance().getUserId();
				mHttp.doGet(url, null);
			}
			// Clears the saved login in preferences as well as the in-memory UserInfo below.
			SharedPreferences.Editor edit = mSp.edit();
			edit.putBoolean("isLogin", false);
			edit.putString("password", "");
			edit.putString("user_id", "");
			edit.commit();
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			// The broadcast carries main_tab_person as vid, so a receiver for this action can
			// switch tabs.
			Intent intent = new Intent("cn.bravovex.activity.MainActivity.action.changeview");
			intent.putExtra("vid", R.id.main_tab_person);
			sendBroadcast(intent);
			finish();
			break;
		case R.id.iv_set_message:
			if (!isConfiging) {
				isConfiging = true;
				// msg_config is flipped before the request is sent. The icon follows it when the
				// server replies with status 1; any other reply or a failure flips it back.
				msg_config = !msg_config;
				// Example: with the switch on, msg_config flips to false and 0 is sent.
				int msgIndex = 0;
				if (msg_config) {
					msgIndex = 1;
				}
				mHttp.doGet(URLConstants.SET_MESSAGE_URL+UserInfo.getInstance().getUserId()+"&if_receiver_app_mes="+msgIndex, new SetMessageCallBack());
			}
			break;
		case R.id.rl_clear_cache:
			// The dialog's confirm listener does the clearing; cancelling leaves everything in
			// place.
			mDialog = DialogUtils.getDeleteDialog(mContext, "确定清除缓存?", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A DbException stops the remaining table deletes, but the success toast and
					// the 0K label still appear.
					FileUtils.clearAllCache(mContext);
					try {
						if(mDb != null){
							mDb.delete(CategoryBean.class);
							mDb.delete(BrandBean.class);
							mDb.delete(CategoryItem.class);
							mDb.delete(BrandItem.class);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					ToastUtils.shortToast(mContext, "清除成功");
					tv_cache_size.setText("0K");
					mDialog.dismiss();
				}
			});
			mDialog.show();
			break;
		case R.id.rl_version:
			// Ignores taps while a check is pending; both GetVersionCallBack paths reset the flag
			// and dismiss the progress dialog.
			if (!isChecking) {
				isChecking = true;
				mProDialog = ProgressDialog.show(mContext, "", "正在检查...");
				mHttp.doGet(URLConstants.VERSION_UPDATE, new GetVersionCallBack());
			}
			break;
		}
		
	}
	
	public void checkVersion(){
		// The version name must parse as a double, for example 2.3. A local 2.3 against a server
		// 2.4 shows the popup labelled "2.4"; anything equal or lower shows the up-to-date toast.
		localVersion = Double.parseDouble(getVersionName());
		if (localVersion<serverVersion) {
			mpopupWindow = new VersionPopupWindow(mContext, serverVersion+"", contentStr, linkStr);
			mpopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		} else {
			ToastUtils.shortToast(mContext, "已经是最新版本");
		}
	}
	
	class GetVersionCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(String result) {
			// The flag and dialog are cleared before parsing, so a malformed reply still lets the
			// user check again.
			isChecking  = false;
			mProDialog.dismiss();
			JSONObject object = JSON.parseObject(result);
			if (object.getString("code").equals("1")) {
				String dataStr = object.getString("data");
				if (!StringUtils.isEmpty(dataStr)) {
					JSONObject data_object = JSON.parseObject(dataStr);
					String versionId = data_object.getString("version_id");
					if (!StringUtils.isEmpty(versionId)) {
						serverVersion = Double.parseDouble(versionId);
					}
					
					// Concatenating with "" turns a missing field into the text "null".
					linkStr = data_object.getString("link")+"";
					contentStr = data_object.getString("update_content")+"";
					
					checkVersion();
				}
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			isChecking  = false;
			mProDialog.dismiss();
		}
	}
	
	class SetMessageCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(String result) {
			// Status 1 confirms the already flipped msg_config and updates the icon to match; any
			// other status flips it back. The server's msg is shown either way, as "null" if
			// absent.
			isConfiging = false;
			JSONObject resultObj = JSON.parseObject(result);
			int status = resultObj.getIntValue("status");
			String msg = resultObj.getString("msg");
			if (status == 1) {
				if (msg_config) {
					iv_set_message.setBackgroundResource(R.drawable.switch_on);
				} else {
					iv_set_message.setBackgroundResource(R.drawable.switch_off);
				} 
			} else {
				msg_config = !msg_config;
			}
			ToastUtils.shortToast(mContext, ""+msg);
		}
		
		@Override
		public void onFailure(Throwable e) {
			// A failed request restores the previous setting without a toast and leaves the icon
			// unchanged.
			isConfiging = false;
			msg_config = !msg_config;
		}
	}
	
}
