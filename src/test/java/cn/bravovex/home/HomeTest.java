/*
 * Robolectric tests of the HomeActivity feed, fed by the test server's JSON in server.data, which
 * tests edit before the feed loads. The loaded helper launches the screen, waits until the
 * end-of-feed marker shows, then idles 50 ms so late layout finishes; every test starts from it.
 * The route helper reduces a started Intent to one comparable string, and shownSections maps the
 * ids in SECTIONS to the resource names of those visible. The offline check stops the server and
 * expects the screen to rebuild from what the app cached on the previous load.
 */
package cn.bravovex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.HomeActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.MessageBean;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class HomeTest extends ShopTestCase {

	/**
	 * These are the feed's sections in order. This order fixes the order of shownSections' output,
	 * and the last entry is the end-of-feed marker that loaded waits for.
	 */
	private static final int[] SECTIONS = {R.id.home_ads, R.id.category_view, R.id.ll_home_notice, R.id.ll_guest_like,
			R.id.home_hot_brand, R.id.home_ads_1_4, R.id.home_ads_2, R.id.home_ads_3, R.id.home_ads_4, R.id.home_new_view,
			R.id.home_recommed_view, R.id.home_hot_view, R.id.view_load_finish};

	@Test
	public void feedShowsItsSectionsAndComesBackFromTheDatabaseOffline() throws Exception {
		final HomeActivity home = loaded();
		List<String> sections = shownSections(home);
		// Online, every one of the thirteen sections must be visible.
		assertEquals(SECTIONS.length, sections.size());
		List<String> online = texts(home.findViewById(R.id.refresh_scrollview), new ArrayList<String>());
		assertTrue(online.containsAll(Arrays.asList("发动机配件", "公告", "通知1：店铺活动", "铱金火花塞 A型", "博世",
				"新品推荐", "促销专区", "热销商品", "¥30.00", "已经全部加载完毕")));
		// These are indicator dot rows and an ad list. Their counts follow the number of ads the
		// server sends for each slot.
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.pointLL)).getChildCount());
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.adspointLL3)).getChildCount());
		assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.adsVerticalListView4)).getCount());

		// a pull loads again
		server.data.getJSONArray("categories").getJSONObject(0).put("cate_name", "发动机");
		pull(home.findViewById(R.id.refresh_scrollview));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(home.findViewById(R.id.refresh_scrollview), new ArrayList<String>()).contains("发动机");
			}
		});
		// Taken after the reload, this is the text the offline screen must reproduce.
		online = texts(home.findViewById(R.id.refresh_scrollview), new ArrayList<String>());

		// With the server stopped, the next HomeActivity can only draw from the app's cache.
		server.stop();
		HomeActivity offline = loaded();
		// notices are never cached; the rest is as the last load left it
		sections.remove("ll_home_notice");
		assertEquals(sections, shownSections(offline));
		online.removeAll(Arrays.asList("公告", "通知1：店铺活动", "通知2：店铺活动"));
		assertEquals(online, texts(offline.findViewById(R.id.refresh_scrollview), new ArrayList<String>()));
		assertEquals(3, ((LinearLayout) offline.findViewById(R.id.pointLL)).getChildCount());
		// the carousel/list flag is not cached: ads_4 comes back as a carousel
		assertEquals(2, ((LinearLayout) offline.findViewById(R.id.adspointLL4)).getChildCount());
	}

	@Test
	public void bannerAndAdGridRouteByAdsType() throws Exception {
		// Each row gives ads_type, target_url and the expected route, where null means the tap
		// must start nothing.
		String[][] cases = {
				{"1", "http://shop.example/page/spring.html", "HomeAdsH5Activity {url=http://shop.example/page/spring.html}"},
				{"1", "shop.example/page/spring.html", null},
				{"2", "3", "GoodsListActivity {cate_id=3, fromCategory=true, fromHomeSearch=false, name=ad}"},
				{"2", "", "CategoryActivity {}"},
				{"2", "0", "CategoryActivity {}"},
				{"3", "5", "GoodsDetailActivity {goods_id=5}"},
				{"3", "", null},
				{"4", "2", "GoodsListActivity {cate_id=2, fromCategory=false, fromHomeSearch=false, name=ad}"},
				{"4", "", "BrandActivity {}"},
				{"5", "", "CreditsShopListActivity {}"},
				{"6", "is_new", "GoodsListActivity {fromAds=true, intro_type=is_new, name=ad}"},
				{"7", "1", null}};
		JSONArray ads = new JSONArray();
		for (String[] c : cases) {
			JSONObject ad = new JSONObject();
			// The id is 1-based. The image name uses the size before the add, so it is 0-based,
			// and every image name is distinct.
			ad.put("id", String.valueOf(ads.size() + 1));
			ad.put("title", "ad");
			ad.put("source_url", "http://shop.example/data/files/ad_" + ads.size() + ".jpg");
			ad.put("ads_type", c[0]);
			ad.put("target_url", c[1]);
			ads.add(ad);
		}
		// The same array feeds the banner and the grid, so index i in either is case i.
		server.data.getJSONObject("ads").put("ads_on", ads);
		server.data.getJSONObject("ads").put("ads_2", ads);
		// two ads for the five image slots
		server.data.getJSONObject("ads").put("ads_1", new JSONArray(ads.subList(2, 4)));
		HomeActivity home = loaded();
		ViewPager banner = home.findViewById(R.id.adgallery);
		AdapterView<?> grid = home.findViewById(R.id.ads2GridView);
		// Pages are stepped from the starting page, so the test relies on that page showing the
		// first ad.
		int first = banner.getCurrentItem();
		for (int i = 0; i < cases.length; i++) {
			banner.setCurrentItem(first + i, false);
			// The idle lets the pager lay out and scroll to the new page before it is tapped.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			int tapped = 0;
			for (int k = 0; k < banner.getChildCount(); k++) {
				// The pager keeps neighbouring pages as children, and only the one whose left edge
				// equals scrollX is on screen. performClick returns true only when a listener is
				// set, and exactly one page may respond.
				if (banner.getChildAt(k).getLeft() == banner.getScrollX() && banner.getChildAt(k).performClick()) {
					tapped++;
				}
			}
			assertEquals(1, tapped);
			// The message carries ads_type, so a failing case can be identified.
			assertEquals("banner " + cases[i][0], cases[i][2], route(nextStarted()));
			clickItem(grid, i);
			assertEquals("grid " + cases[i][0], cases[i][2], route(nextStarted()));
		}
		click(home, R.id.iv_cate_1_4_1);
		assertEquals(cases[2][2], route(nextStarted()));
		click(home, R.id.iv_cate_1_4_3);
		assertNull(route(nextStarted()));
	}

	@Test
	public void theOtherTapsOpenTheirScreens() throws Exception {
		HomeActivity home = loaded();
		click(home, R.id.iv_scan);
		// Without the camera permission, the scan tap only shows a toast. After the grant, it
		// opens the scanner.
		assertEquals("请前往设置开启相机权限", lastToast());
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(home, R.id.iv_scan);
		assertEquals("ScanVINCodeActivity {}", route(nextStarted()));
		click(home, R.id.home_search);
		assertEquals("SearchActivity {}", route(nextStarted()));
		click(home, R.id.tv_more_brand);
		assertEquals("BrandActivity {}", route(nextStarted()));
		clickItem(home.findViewById(R.id.category_view), 2);
		assertEquals("GoodsListActivity {cate_id=3, fromCategory=true, fromHomeSearch=false, name=滤清器}",
				route(nextStarted()));
		clickItem(home.findViewById(R.id.home_hot_brand_view), 1);
		assertEquals("GoodsListActivity {cate_id=2, fromCategory=false, fromHomeSearch=false, name=马勒}",
				route(nextStarted()));
		clickItem(home.findViewById(R.id.home_hot_view).findViewById(R.id.gridview), 0);
		assertEquals("GoodsDetailActivity {goods_id=2}", route(nextStarted()));
		((ViewGroup) home.findViewById(R.id.rcv_like)).getChildAt(1).performClick();
		assertEquals("GoodsDetailActivity {goods_id=4}", route(nextStarted()));
		click(home, R.id.ll_like_more);
		assertEquals("GoodsListActivity {fromAds=true, intro_type=is_sales, name=猜你喜欢}", route(nextStarted()));
		((ViewGroup) home.findViewById(R.id.uv_notice)).getChildAt(0).findViewById(R.id.tv_notice_2).performClick();
		Intent notice = nextStarted();
		assertEquals("cn.bravovex.htmt5.MessageDetailH5Activity", notice.getComponent().getClassName());
		assertEquals("通知2：店铺活动", ((MessageBean) notice.getSerializableExtra("bean")).getTitle());
	}

	@Test
	public void messagesNeedALoginFirst() throws Exception {
		HomeActivity home = loaded();
		click(home, R.id.ll_msg_layout);
		Intent login = nextStarted();
		assertEquals("LoginActivity {isFromDetail=true}", route(login));
		// A cancelled login starts nothing. An accepted one goes on to the messages screen.
		shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertNull(route(nextStarted()));
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("MessageActivity {}", route(nextStarted()));

		// Once logged in, the tap opens the messages screen directly, with no login step.
		loginAs("1", "zhangsan", "123456");
		click(home, R.id.ll_msg_layout);
		assertEquals("MessageActivity {}", route(nextStarted()));
	}

	@Test
	public void membersSeeTheMemberPriceGuestsThePlainOne() throws Exception {
		HomeActivity home = loaded();
		assertEquals("¥30.00", firstPrice(home));
		loginAs("1", "zhangsan", "123456");
		// Prices are drawn when the feed loads, so the screen is loaded again after logging in.
		home = loaded();
		assertEquals("会员价¥27.00", firstPrice(home));
	}

	private static HomeActivity loaded() throws Exception {
		final HomeActivity home = launch(HomeActivity.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.view_load_finish).getVisibility() == View.VISIBLE;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return home;
	}

	private static void clickItem(View grid, int position) {
		((AdapterView<?>) grid).performItemClick(((ViewGroup) grid).getChildAt(position), position, position);
	}

	/** A finger drawn down the feed from its top, and lifted. */
	private static void pull(View v) {
		// Every event shares one timestamp. The finger goes down at y = 10 and moves in 20 px
		// steps to 610, a 600 px drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 610; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	private static String firstPrice(HomeActivity home) {
		ViewGroup grid = home.findViewById(R.id.home_new_view).findViewById(R.id.gridview);
		return ((TextView) grid.getChildAt(0).findViewById(R.id.goods_price)).getText().toString();
	}

	/** The screen an intent opens and its extras, e.g. "GoodsDetailActivity {goods_id=5}"; null for none. */
	private static String route(Intent intent) {
		if (intent == null) {
			return null;
		}
		// The TreeMap sorts extras by key, so the string does not depend on bundle order. A
		// missing bundle gives "{}".
		TreeMap<String, Object> extras = new TreeMap<String, Object>();
		Bundle b = intent.getExtras();
		for (String k : b == null ? new ArrayList<String>() : b.keySet()) {
			extras.put(k, b.get(k));
		}
		String name = intent.getComponent().getClassName();
		// Everything after the last dot is the simple class name, as in "GoodsDetailActivity
		// {goods_id=5}".
		return name.substring(name.lastIndexOf('.') + 1) + " " + extras;
	}

	private static List<String> shownSections(Activity a) {
		List<String> shown = new ArrayList<String>();
		for (int id : SECTIONS) {
			// getResourceEntryName gives the id's name, such as "ll_home_notice", which the
			// offline test removes by that name.
			if (a.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.add(a.getResources().getResourceEntryName(id));
			}
		}
		return shown;
	}
}
