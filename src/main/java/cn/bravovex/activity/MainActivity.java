/*
 * Hosts five child screens in a tab host and drives them from five bottom radio buttons. One
 * selector method keeps the button icons, colours and visible tab in step. Clicks, a broadcast
 * carrying a button id, and the return from the login screen all go through that selector. At
 * start it fetches version data and shows an update popup when the server number is above the
 * installed version name. The back key needs two presses within two seconds to quit, and a delayed
 * handler message clears the armed flag.
 */
package cn.bravovex.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.bravovex.R;
import cn.bravovex.activity.car.CarModelActivity;
import cn.bravovex.activity.car.CartActivity;
import cn.bravovex.activity.login.LoginActivity;
import cn.bravovex.activity.personal.PersonalActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.VersionPopupWindow;
import com.evrivel.dualmode.util.ToastUtils;

import java.util.List;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * The receiver registered in onCreate listens for this action. A sender adds an int extra
	 * "vid" holding one of the bottom button ids to switch tabs.
	 */
	public static final String ACTION_CHANGE_VIEW = "cn.bravovex.activity.MainActivity.action.changeview";
	private RadioButton main_tab_home, main_tab_search, main_tab_cart,main_tab_car, main_tab_person;
	private TabHost tabHost;
	private Context mContext;
	/**
	 * True for two seconds after the first back press. A second press while it is set quits the
	 * app.
	 */
	private boolean isExit;
	private VersionPopupWindow mpopupWindow;

	private ChangeViewReceiver mReceiver;
	/**
	 * Parsed as doubles so they compare numerically. serverVersion stays 0.0 until a response with
	 * a version_id arrives.
	 */
	private double serverVersion, localVersion;
	private MyHttpUtils mHttp;
	private String linkStr, contentStr;

	/**
	 * Id of the last tab actually switched to. The person tab never writes it, so after a login
	 * the selector restores the tab the user was on before tapping that tab.
	 */
	private int mSaveLoginId = 0;// 保存登录前的状态

	/**
	 * Receives the message exit() posts two seconds after the first back press and disarms the
	 * exit flag, so a later press starts over.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		mContext = this;
		initView();
		mHttp = new MyHttpUtils(this);
		// The request runs asynchronously, and its callback fills the version fields and then
		// calls checkVersion.
		mHttp.doGet(URLConstants.VERSION_UPDATE, new GetVersionCallBack());

		IntentFilter filter = new IntentFilter(ACTION_CHANGE_VIEW);
		mReceiver = new ChangeViewReceiver();
		// Paired with the unregister in onDestroy, so the receiver stays live for the activity's
		// whole life, including while paused.
		registerReceiver(mReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);

		// Asked on every resume, so the user is prompted again while any of the three is missing.
		// Both callbacks are empty, so the outcome changes nothing here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0权限
			XXPermissions.with(MainActivity.this).constantRequest() //可设置被拒绝后继续申请，直到用户授权或者永久拒绝
					.permission("android.permission.CAMERA",
							"android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_PHONE_STATE")
					.request(new OnPermission() {

						@Override
						public void hasPermission(List<String> granted,
								boolean isAllGranted) {

						}

						@Override
						public void noPermission(List<String> denied,
								boolean quick) {

						}
					});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void initView() {
		// Must run before resetTabState below, which switches tabs by tag on the host that initTab
		// fills.
		initTab();

		// 底部标签栏
		main_tab_home = findViewById(R.id.main_tab_home);
		main_tab_search = findViewById(R.id.main_tab_search);
		main_tab_cart = findViewById(R.id.main_tab_cart);
		main_tab_car = findViewById(R.id.main_tab_car);
		main_tab_person = findViewById(R.id.main_tab_person);

		main_tab_home.setOnClickListener(this);
		main_tab_search.setOnClickListener(this);
		main_tab_cart.setOnClickListener(this);
		main_tab_car.setOnClickListener(this);
		main_tab_person.setOnClickListener(this);
		resetTabState(R.id.main_tab_home);
	}

	/*
	 * 首页,搜索,购物车,车快修,个人中心
	 */
	private void initTab() {
		// The tags given here are the ones resetTabState switches by, and the personal screen sits
		// under the tag "buy".
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("search")
				.setContent(new Intent(this, HomeSearchActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("cart").setIndicator("cart")
				.setContent(new Intent(this, CartActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("car").setIndicator("car")
				.setContent(new Intent(this, CarModelActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("buy").setIndicator("buy")
				.setContent(new Intent(this, PersonalActivity.class)));
	}

	@Override
	public void onClick(View v) {
		resetTabState(v.getId());
	}

	/**
	 * Walks all five buttons. The one matching id gets its pressed icon and colour and its tab is
	 * shown, and each other button gets the normal look. An id matching none of them leaves every
	 * button normal and the tab unchanged. For the person button while logged out, nothing is
	 * highlighted and the login screen opens, while the previous tab's content stays on screen.
	 */
	public void resetTabState(int id) {

		Drawable drawableTop;
		if (id == R.id.main_tab_home) {
			drawableTop = mContext.getResources().getDrawable(R.drawable.home_btn_press);
			main_tab_home.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_home.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_press));
			tabHost.setCurrentTabByTag("home");
			mSaveLoginId = id;
		} else {
			drawableTop = mContext.getResources().getDrawable(R.drawable.home_btn_normal);
			main_tab_home.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_home.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_normal));
		}
		if (id == R.id.main_tab_search) {
			drawableTop = mContext.getResources().getDrawable(R.drawable.search_btn_press);
			main_tab_search.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_search.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_press));
			tabHost.setCurrentTabByTag("search");
			mSaveLoginId = id;

		} else {
			drawableTop = mContext.getResources().getDrawable(R.drawable.search_btn_normal);
			main_tab_search.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_search.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_normal));
		}
		if (id == R.id.main_tab_cart) {
			drawableTop = mContext.getResources().getDrawable(R.drawable.shopcart_btn_press);
			main_tab_cart.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_cart.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_press));
			tabHost.setCurrentTabByTag("cart");
			mSaveLoginId = id;

		} else {
			drawableTop = mContext.getResources().getDrawable(R.drawable.shopcart_btn_normal);
			main_tab_cart.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_cart.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_normal));
		}

		if (id == R.id.main_tab_car) {
			drawableTop = mContext.getResources().getDrawable(R.drawable.car_btn_press);
			main_tab_car.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_car.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_press));
			tabHost.setCurrentTabByTag("car");
			mSaveLoginId = id;

		} else {
			drawableTop = mContext.getResources().getDrawable(R.drawable.car_btn_normal);
			main_tab_car.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
			main_tab_car.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_normal));
		}

		// Signed out, this opens login with request code 888 and leaves mSaveLoginId untouched, so
		// onActivityResult can put back the earlier tab.
		if (id == R.id.main_tab_person) {
			if (UserInfo.getInstance().isLogin()) {
				tabHost.setCurrentTabByTag("buy");
				drawableTop = mContext.getResources().getDrawable(
						R.drawable.user_btn_press);
				main_tab_person.setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTop, null, null);
				main_tab_person.setTextColor(mContext.getResources().getColor(
						R.color.main_rb_text_press));
			} else {//未登录,跳转到登录界面
				Intent intent = new Intent(this,LoginActivity.class);
				intent.putExtra("fromHomePersonal", true);
				startActivityForResult(intent, 888);
			}
		} else {
			drawableTop = mContext.getResources().getDrawable(
					R.drawable.user_btn_normal);
			main_tab_person.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTop, null, null);
			main_tab_person.setTextColor(mContext.getResources().getColor(
					R.color.main_rb_text_normal));
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press counts. Key repeats and the up event go to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			// Returning without calling super keeps the default back action from closing the
			// activity on the first press.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Example: a press at 0 s shows the toast and arms the flag. Another press at 1.5 s finishes
	 * and ends the process, while one at 2.5 s only shows the toast again.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			ToastUtils.shortToast(this, "再按一次退出程序");
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Requires the installed version name to parse as a number. Example: installed "1.5" against
	 * server 1.6 gives 1.5 < 1.6, so the popup opens centred over the tab host, titled "1.6". An
	 * equal or lower server number shows nothing.
	 */
	public void checkVersion() {

		localVersion = Double.parseDouble(getVersionName());

		if (localVersion < serverVersion) {
			mpopupWindow = new VersionPopupWindow(this, "" + serverVersion,
					contentStr, linkStr);
			mpopupWindow.showAtLocation(tabHost, Gravity.CENTER, 0, 0);
		}

	}

	private String getVersionName() {

		PackageInfo packageInfo = null;
		try {
			packageInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	/**
	 * Expects a JSON body whose "code" is "1" and whose "data" is a JSON string holding
	 * version_id, link and update_content. Any other code, or empty data, leaves the fields alone
	 * and shows no popup.
	 */
	class GetVersionCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(String msg) {

			JSONObject object = JSON.parseObject(msg);
			if (object.getString("code").equals("1")) {
				String dataStr = object.getString("data");
				if (!StringUtils.isEmpty(dataStr)) {
					JSONObject data_object = JSON.parseObject(dataStr);

					String versionId = data_object.getString("version_id");
					if (!StringUtils.isEmpty(versionId)) {
						serverVersion = Double.parseDouble(versionId);
					}

					linkStr = "" + data_object.getString("link");
					contentStr = "" + data_object.getString("update_content");
					checkVersion();
				}
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 888: the request code from the person tab and a result code the login
		// screen sets. Any other result leaves the buttons as they are.
		if (resultCode==888&&requestCode==888) {//登录结束由主界面获取,判断tab切换
			resetTabState(mSaveLoginId);
		}
	}

	class ChangeViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With no "vid" extra the home tab is selected.
			int id = intent.getIntExtra("vid", R.id.main_tab_home);
			resetTabState(id);

		}
	}

}
