/*
 * Taps the banner page that shows the first home ad, checks that it opens HomeAdsH5Activity with
 * the ad's URL, and then launches that screen. Robolectric's WebView fetches nothing, so the test
 * downloads the page itself, extracts its title, and hands it to the app's WebChromeClient. The
 * title bar must then show that title.
 */
package cn.bravovex.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.HomeActivity;
import cn.bravovex.activity.MainActivity;
import cn.bravovex.htmt5.HomeAdsH5Activity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdPageTest extends ShopTestCase {

	@Test
	public void aWebPageAdOpensItsPageWhoseTitleBecomesTheBarTitle() throws Exception {
		// The home screen is taken from MainActivity's current activity, so the ad is reached as
		// the app opens.
		final HomeActivity home = (HomeActivity) launch(MainActivity.class).getCurrentActivity();
		final ViewPager banner = home.findViewById(R.id.adgallery);
		// The banner's adapter is filled only after the ads arrive, so the wait ensures there is a
		// page to swipe to.
		waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		// swipe to a page of the first ad (type 1, a web page), then tap the banner on screen
		int ads = server.data.getJSONObject("ads").getJSONArray("ads_on").size();
		// Integer division rounds the current page down to a multiple of the ad count. For
		// example, page 7 with 3 ads becomes 6.
		banner.setCurrentItem(banner.getCurrentItem() / ads * ads, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			// Only the page whose left edge matches the pager's scroll position is on screen, so
			// only that one is clicked.
			if (page.getLeft() == banner.getScrollX()) {
				page.performClick();
			}
		}
		Intent open = nextStarted();
		assertEquals(HomeAdsH5Activity.class.getName(), open.getComponent().getClassName());
		String url = open.getStringExtra("url");
		assertEquals("http://shop.example/page/spring.html", url);

		HomeAdsH5Activity ad = launch(HomeAdsH5Activity.class, open);
		WebView web = ad.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing: fetch the page as it would and hand its title to the app's callback
		String html;
		// The page is fetched over HTTP from the ad's own URL.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The .* does not cross line breaks, so the title must sit on one line of the page.
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
		title.find();
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
		assertEquals("春季保养节", text(ad, R.id.titlebar_tv_title));
	}
}
