/*
 * Covers the app's start. On first launch the splash opens the guide, and on later launches it
 * opens the main tabs. It also checks the cached splash ad with its skip button and countdown, and
 * the update popup on the main screen. Launches within one test share saved preferences, so a
 * second launch finds what the first stored. afterSplash drives both the looper clock and real
 * time, because the splash waits on timers and on background requests.
 */
package cn.bravovex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.splash.ImageBrowseView;
import cn.bravovex.stub.ShopServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartTest extends ShopTestCase {

	/** Runs the splash, with the looper's clock and real time both going on, until it opens the next screen. */
	private static Intent afterSplash() throws Exception {
		// Gives up after 20 s of real time; each turn advances the looper 100 ms and sleeps 20 ms
		// so background work can post its results.
		long deadline = System.currentTimeMillis() + 20000;
		Intent next;
		while ((next = nextStarted()) == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertNotNull("the splash opened nothing", next);
		return next;
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheFiveTabs() throws Exception {
		launch(LoadingActivity.class);
		Intent guide = afterSplash();
		assertEquals(NavigationActivity2.class.getName(), guide.getComponent().getClassName());

		NavigationActivity2 nav = launch(NavigationActivity2.class, guide);
		// The guide's content view holds an ImageBrowseView as its first child, and its pager is
		// found inside it.
		ImageBrowseView browse = (ImageBrowseView) ((android.view.ViewGroup) nav.findViewById(android.R.id.content))
				.getChildAt(0);
		ViewPager pages = find(browse, ViewPager.class);
		// The start button is pressed on the last page; it starts the main screen and finishes the
		// guide.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		nav.findViewById(R.id.start_btn).performClick();
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(nav.isFinishing());

		MainActivity tabs = launch(MainActivity.class, main);
		// The tab host holds five tabs with home current; pressing the search tab makes the search
		// screen current.
		assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
		assertTrue(tabs.getCurrentActivity() instanceof HomeActivity);
		tabs.findViewById(R.id.main_tab_search).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof HomeSearchActivity);
	}

	@Test
	public void aLaterLaunchGoesFromTheSplashToTheMainScreen() throws Exception {
		// The first run goes through the guide, so the second launch in the same test skips it.
		launch(LoadingActivity.class);
		afterSplash();
		launch(LoadingActivity.class);
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	/** Runs in the graphics mode of the README's start, whose image decoding needs java.io opened (pom.xml). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLaterLaunchShowsTheCachedAdAndItsSkip() throws Exception {
		// adsUrl stays empty until a launch has saved an ad; the second launch saves it, so the
		// third can show it from the cache.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		launch(LoadingActivity.class);
		afterSplash();
		launch(LoadingActivity.class);
		waitUntil(() -> !prefs.getString("adsUrl", "").isEmpty());
		afterSplash();

		final ShopServer.Handler ad = server.handler("home", "advertisement");
		final AtomicBoolean asked = new AtomicBoolean();
		server.on("home", "advertisement", req -> {
			asked.set(true);
			return ad.handle(req);
		});
		// A 9-second show time keeps the ad up while the loop below waits for the skip button.
		server.data.getJSONObject("splash").put("showTime", 9);
		LoadingActivity splash = launch(LoadingActivity.class);
		waitUntil(asked::get);
		settle();
		// Up to 50 steps of 100 ms of looper time for the skip button to appear.
		for (int i = 0; i < 50 && splash.findViewById(R.id.tv_enter).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_enter).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_time).getVisibility());
		click(splash, R.id.tv_enter);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdatePopup() throws Exception {
		// At the server's stored version no popup appears; version 2.0 brings one that shows the
		// new version.
		launch(MainActivity.class);
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		server.data.getJSONObject("version").put("version_id", "2.0");
		launch(MainActivity.class);
		settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("最新版本：2.0",
				((TextView) popup.getContentView().findViewById(R.id.tv_dlg_version)).getText().toString());
	}
}
