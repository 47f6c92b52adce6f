/*
 * Tests the settings and about screens: the push switch against a failing and then a working
 * handler, and clearing the cache (toast, size label and saved brand rows). It also covers the
 * version check with and without a newer server version, the test-server toggle that changes
 * request paths, and the contact-us page. Server behaviour is changed mid-test by saving a handler
 * with server.handler, replacing it with server.on and putting the saved one back.
 */
package cn.bravovex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import cn.bravovex.App;
import cn.bravovex.R;
import cn.bravovex.stub.ShopServer;
import cn.bravovex.activity.address.StoreAddressActivity;
import cn.bravovex.activity.more.MoreActivity;
import cn.bravovex.activity.more.SettingActivity;

import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.BrandBean;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingTest extends AccountTestCase {

	/**
	 * Gives the resource id the view's background was created from, so the switch state reads as
	 * switch_on or switch_off.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void settingsSwitchPushMessagesClearTheCacheAndCheckTheVersion() throws Exception {
		loginAs("1", "zhangsan", "123456");
		// One saved brand row lets the cache clear be seen emptying that database table.
		BrandBean cached = new BrandBean();
		cached.setBrand_id("1");
		App.getInstance().getDbManager().save(cached);
		final SettingActivity setting = launch(SettingActivity.class);
		final View push = setting.findViewById(R.id.iv_set_message);
		// The switch shows on only after the screen has loaded the user's setting.
		waitUntil(() -> background(push) == R.drawable.switch_on);

		final ShopServer.Handler setMessage = server.handler("user", "set_message_setting");
		// A status-0 reply counts as failure: its message is toasted and the switch must stay on.
		server.on("user", "set_message_setting", req -> ShopServer.status(0, "设置失败"));
		push.performClick();
		waitUntil(() -> "设置失败".equals(lastToast()));
		assertEquals(R.drawable.switch_on, background(push));
		server.on("user", "set_message_setting", setMessage);
		push.performClick();
		waitUntil(() -> background(push) == R.drawable.switch_off);
		assertEquals("已关闭消息推送", lastToast());
		// Turning push off stores 0 in the user's receive flag.
		assertEquals(0, server.user("1").getIntValue("if_receiver_app_mes"));

		click(setting, R.id.rl_clear_cache);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete_confirm).performClick();
		assertEquals("清除成功", lastToast());
		assertEquals("0K", text(setting, R.id.tv_cache_size));
		// Clearing the cache also deletes every saved BrandBean row.
		assertEquals(0, App.getInstance().getDbManager().selector(BrandBean.class).count());

		click(setting, R.id.rl_version);
		waitUntil(() -> "已经是最新版本".equals(lastToast()));
		// With the server's version above the 1.0 the app reports, the second check shows the
		// update popup instead of the up-to-date toast.
		server.data.getJSONObject("version").put("version_id", "1.1");
		click(setting, R.id.rl_version);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theTestServerToggleSwitchesRequestsBetweenMobileAndMb() throws Exception {
		// A concurrent list, since the waits read it while requests are being answered.
		final List<String> paths = new CopyOnWriteArrayList<String>();
		server.on("store", "info", req -> {
			paths.add(req.path);
			return new JSONObject();
		});
		MyHttpUtils http = new MyHttpUtils(RuntimeEnvironment.getApplication());
		// With no toggle choice made, a request built with /mb still arrives at /mobile.
		http.doGet("http://shop.example/mb/index.php?app=store&act=info", null);
		waitUntil(() -> paths.size() == 1);
		assertEquals("no choice yet: production", "/mobile/index.php", paths.get(0));

		SettingActivity setting = launch(SettingActivity.class);
		ToggleButton toggle = setting.findViewById(R.id.tb_open_test);
		assertFalse(toggle.isChecked());
		// Turning the toggle on sends later requests to /mb, including those built from the app's
		// URL constants.
		toggle.performClick();
		http.doGet(URLConstants.COMPANY_INFO_URL, null);
		waitUntil(() -> paths.size() == 2);
		assertEquals("/mb/index.php", paths.get(1));

		// A new settings screen must show the kept choice; turning it off sends requests to
		// /mobile again.
		setting = launch(SettingActivity.class);
		toggle = setting.findViewById(R.id.tb_open_test);
		assertTrue("the choice is kept", toggle.isChecked());
		toggle.performClick();
		http.doGet("http://shop.example/mb/index.php?app=store&act=info", null);
		waitUntil(() -> paths.size() == 3);
		assertEquals("/mobile/index.php", paths.get(2));
	}

	@Test
	public void aboutUsOpensContactUsWithTheStoreAddress() throws Exception {
		MoreActivity more = launch(MoreActivity.class);
		assertEquals("版本号：1.0", text(more, R.id.tv_version));
		click(more, R.id.rl_contact_us);
		Intent next = nextStarted();
		assertEquals(StoreAddressActivity.class.getName(), next.getComponent().getClassName());
		StoreAddressActivity store = launch(StoreAddressActivity.class, next);
		final WebView web = store.findViewById(R.id.webview);
		// The store page loads its HTML with loadDataWithBaseURL once the store data has come
		// back; the check looks for the street text in that HTML.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("东直门大街1号"));
	}
}
