/*
 * Tests the message list: two pages loaded by pulling up, the detail screen, retrying a failed
 * page, and the offline cache of page one. rows counts message rows by leaving out the list's
 * header and footer views. pullUp scrolls to the last message, then sends a real drag gesture to
 * the pull-to-refresh view. For the failed-page test, the server's message-list handler is swapped
 * for one that throws, then put back.
 */
package cn.bravovex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.MessageActivity;
import cn.bravovex.htmt5.MessageDetailH5Activity;
import cn.bravovex.stub.ShopServer;

import com.evrivel.dualmode.bean.MessageBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class MessageTest extends ShopTestCase {

	/** Rows of messages shown (the list's pull-to-refresh header row not counted). */
	private static int rows(MessageActivity a) {
		// The adapter count includes header and footer rows, so both are subtracted.
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount();
	}

	private static ListView list(MessageActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.refresh_listview)).getRefreshableView();
	}

	/** Drags the list by a finger from its middle up past its end (the pull for the next page). */
	private static void pullUp(MessageActivity a) {
		PullToRefreshListView v = a.findViewById(R.id.refresh_listview);
		ListView list = v.getRefreshableView();
		// Selecting the last message scrolls the list to its end, which a pull-up needs before it
		// loads more. The idle lets that scroll apply.
		list.setSelection(list.getCount() - 2); // the last message row (the footer row is not selectable)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The step is an eighth of the height upward. Four steps from the middle move the finger
		// from h/2 to 0, the top edge.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, step = -v.getHeight() / 8f;
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y + 4 * step, 0));
	}

	@Test
	public void fifteenMessagesGiveTwoPagesAndARowOpensItsDetail() throws Exception {
		final MessageActivity a = launch(MessageActivity.class);
		// The first page holds ten messages, and the next pull brings the remaining five.
		waitUntil(() -> rows(a) == 10);
		pullUp(a);
		waitUntil(() -> rows(a) == 15);
		pullUp(a);
		// A third pull finds nothing more. It only toasts, and the row count stays at fifteen.
		waitUntil(() -> "没有更多消息了!".equals(lastToast()));
		assertEquals(15, rows(a));

		// Adding the header count turns list index 11 into an adapter position, so the twelfth
		// message opens.
		shadowOf(list(a)).performItemClick(list(a).getHeaderViewsCount() + 11);
		Intent detail = nextStarted();
		MessageBean bean = (MessageBean) detail.getSerializableExtra("bean");
		assertEquals("通知12：店铺活动", bean.getTitle());
		MessageDetailH5Activity d = launch(MessageDetailH5Activity.class, detail);
		assertEquals("通知12：店铺活动", text(d, R.id.titlebar_tv_title));
		// The detail's body is handed to the WebView as HTML data, not as a URL.
		String html = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<body><p>活动内容 12</p></body>"));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgainOnTheNextPull() throws Exception {
		final MessageActivity a = launch(MessageActivity.class);
		waitUntil(() -> rows(a) == 10);
		// The original handler is kept so the server can be restored after the failure.
		ShopServer.Handler messages = server.handler("message", "list");
		server.on("message", "list", req -> {
			throw new IllegalStateException("server down");
		});
		pullUp(a);
		waitUntil(() -> "请求失败，请稍后重试".equals(lastToast()));
		server.on("message", "list", messages);
		pullUp(a);
		// The wait also ends on the no-more toast, so a wrong count is reported by the assertion
		// below rather than by a timeout.
		waitUntil(() -> rows(a) == 15 || "没有更多消息了!".equals(lastToast()));
		assertEquals(15, rows(a));
	}

	@Test
	public void offlineTheMessagesComeFromTheCacheOfPageOne() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network and nothing cached yet, the empty panel shows.
		MessageActivity nothingCached = launch(MessageActivity.class);
		assertEquals(View.VISIBLE, nothingCached.findViewById(R.id.rl_no_message).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		final MessageActivity first = launch(MessageActivity.class);
		waitUntil(() -> rows(first) == 10);

		shadowOf(cm).setActiveNetworkInfo(null);
		// The server's first title changes while offline, so seeing the old title proves the list
		// came from the cache.
		server.data.getJSONArray("messages").getJSONObject(0).put("title", "新通知");
		MessageActivity offline = launch(MessageActivity.class);
		assertEquals(10, rows(offline));
		// Position 1 is the first message, after the header row.
		assertEquals("通知1：店铺活动", ((MessageBean) list(offline).getItemAtPosition(1)).getTitle());
		pullUp(offline);
		settle();
		// Offline, a pull-up adds no rows; only page one is cached.
		assertEquals(10, rows(offline));
	}
}
