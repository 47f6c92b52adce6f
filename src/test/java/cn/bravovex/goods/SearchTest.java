/*
 * Robolectric tests for the search screen and its result list, run through the ShopTestCase
 * helpers launch, click, nextStarted and waitUntil. Each test either drives SearchActivity, by
 * typing or tapping a word and checking the Intent it starts, or starts SearchResultActivity
 * directly with a "keyword" extra. Results, hot words and history fill asynchronously, so checks
 * wait on what the adapter holds. The shown and ids helpers read goods out of any adapter-backed
 * ListView. The history test relies on the history outliving a relaunch of SearchActivity.
 */
package cn.bravovex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.SearchActivity;
import cn.bravovex.activity.SearchResultActivity;
import cn.bravovex.activity.goods.GoodsDetailActivity;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.view.FlowLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SearchTest extends ShopTestCase {

	/** The goods a list shows, in order (its header and footer rows left out). */
	public static List<Goods> shown(ListView list) {
		List<Goods> goods = new ArrayList<Goods>();
		// The count comes from the adapter, so it includes any header and footer rows; the
		// instanceof check below is what drops them, since their items are not Goods.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Goods) {
				goods.add((Goods) list.getAdapter().getItem(i));
			}
		}
		return goods;
	}

	/** The ids of the goods a list shows, in order. */
	public static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		// Built on shown, so it filters and orders the rows the same way.
		for (Goods g : shown(list)) {
			ids.add(g.getGoods_id());
		}
		return ids;
	}

	/**
	 * Carries no extras; callers add the "keyword" extra the result screen reads.
	 */
	private static Intent results() {
		return new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
	}

	private static Intent search(SearchActivity a, String word) {
		((EditText) a.findViewById(R.id.et_search)).setText(word);
		// The search button does the routing. The next started Intent is returned, or null when
		// the activity refused the input and started nothing, as the last tests expect.
		click(a, R.id.btn_search);
		return nextStarted();
	}

	/** Pulls the result list as a finger would: down (reload) or up (next page). */
	private static void pull(SearchResultActivity a, boolean up) throws Exception {
		PullToRefreshListView view = a.findViewById(R.id.search_result_list);
		// The listener sits in a private library field, so reflection reaches it and calls it
		// directly, with no touch gesture or scrolling needed. If the library renames the field,
		// getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
		// Per the paging test, pulling up appends the next page and pulling down reloads from the
		// first page.
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	@Test
	public void aKeywordFindsTheGoodsWhoseNamesHoldIt() throws Exception {
		SearchActivity search = launch(SearchActivity.class);
		final FlowLayout hot = search.findViewById(R.id.fl_hot_search);
		// Hot words load asynchronously, and exactly eight are expected before the first chip is
		// tapped.
		waitUntil(() -> hot.getChildCount() == 8);
		hot.getChildAt(0).performClick();
		Intent result = nextStarted();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("火花塞", result.getStringExtra("keyword"));

		// Launching with the captured Intent hands its "keyword" extra to the new activity.
		SearchResultActivity a = launch(SearchResultActivity.class, result);
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.search_result_list)).getRefreshableView();
		waitUntil(() -> !shown(list).isEmpty());
		List<String> names = new ArrayList<String>();
		for (Goods g : shown(list)) {
			names.add(g.getGoods_name());
		}
		// This order is the one the backend answers with, not a sort done here.
		assertEquals("[铱金火花塞 D型, 铱金火花塞 C型, 铱金火花塞 B型, 铱金火花塞 A型]", names.toString());

		// Both the child view and the position are 1. The expected id is the goods the activity
		// maps that adapter position to, so a change in header rows would shift it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("40", detail.getStringExtra("goods_id"));
	}

	@Test
	public void resultsComeTwentyAPageAndAPullDownStartsAgain() throws Exception {
		SearchResultActivity a = launch(SearchResultActivity.class, results().putExtra("keyword", "型"));
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.search_result_list)).getRefreshableView();
		// A word matched by many goods fills a first page of exactly twenty rows.
		waitUntil(() -> shown(list).size() == 20);
		pull(a, true);
		waitUntil(() -> shown(list).size() == 40);
		// Index 20 is the first row of page two. If ids run down one by one, page one holds 48
		// through 29, so 28 here means the pages neither overlap nor skip.
		assertEquals("28", shown(list).get(20).getGoods_id());
		pull(a, false);
		// Dropping back to twenty, with 48 first again, shows the pull-down replaced the list
		// rather than appending to it.
		waitUntil(() -> shown(list).size() == 20);
		assertEquals("48", shown(list).get(0).getGoods_id());
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void aTapOnTheAllLoadedFooterOpensNothing() throws Exception {
		SearchResultActivity a = launch(SearchResultActivity.class, results().putExtra("keyword", "机油"));
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.search_result_list)).getRefreshableView();
		final ArrayList<View> found = new ArrayList<View>();
		waitUntil(() -> {
			// Each poll runs pending main-looper work so new rows and the footer are attached. The
			// found list is never cleared, but the loop stops once it holds anything.
			shadowOf(Looper.getMainLooper()).idle();
			list.findViewsWithText(found, "已经全部加载完毕", View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		View footer = found.get(0);
		// The tap lands at x = 10 and halfway down the footer's bounds, so it hits the footer row
		// itself.
		tap(list, 10, footer.getTop() + footer.getHeight() / 2f);
		// A full second is idled so any delayed click handling has run before asserting that
		// nothing started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextStarted());
	}

	@Test
	public void noMatchShowsTheNotFoundPanel() throws Exception {
		SearchResultActivity a = launch(SearchResultActivity.class, results().putExtra("keyword", "方向盘"));
		final View notFound = a.findViewById(R.id.rl_not_found);
		waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
		click(a, R.id.btn_not_found);
		assertTrue(a.isFinishing());
	}

	@Test
	public void seventeenLettersAndDigitsAreAVinTheRestAKeyword() throws Exception {
		SearchActivity a = launch(SearchActivity.class);
		Intent vin = search(a, "LFV3A28K0H1000001");
		// When search saw no started Intent yet, the started() helper is asked instead. Either
		// way, the VIN route must end on GoodsListActivity.
		vin = vin != null ? vin : started();
		assertEquals(GoodsListActivity.class.getName(), vin.getComponent().getClassName());
		assertTrue(vin.getBooleanExtra("isFromVin", false));
		assertEquals("一汽奥迪 2.0T 自动 2017", vin.getStringExtra("selectedCartSetName"));
		assertTrue(vin.getStringExtra("searchUrl").endsWith("&vin=LFV3A28K0H1000001"));

		// Sixteen characters, or seventeen with a hyphen, are not treated as a VIN and go to the
		// result screen as a plain keyword.
		assertEquals("LFV3A28K0H100000", search(a, "LFV3A28K0H100000").getStringExtra("keyword"));
		assertEquals("LFV3A28K0H100000-", search(a, "LFV3A28K0H100000-").getStringExtra("keyword"));

		// A 17-character code the backend does not know starts nothing. Its toast arrives only
		// after the lookup, hence the wait.
		assertNull(search(a, "ZZZ3A28K0H1000001"));
		waitUntil(() -> "暂无此搜索结果".equals(lastToast()));
		// Blank input is refused at once, with no request, so the toast is checked without
		// waiting.
		assertNull(search(a, "   "));
		assertEquals("请输入搜索关键字", lastToast());
	}

	private static List<String> history(SearchActivity a) {
		ListView list = a.findViewById(R.id.lv_history_search);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Cast to String, so the history adapter must hold the words themselves.
			words.add((String) list.getAdapter().getItem(i));
		}
		return words;
	}

	@Test
	public void theHistoryKeepsTenNewestFirstWithoutRepeats() throws Exception {
		SearchActivity a = launch(SearchActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_search_history_null).getVisibility());
		// After kw1 through kw11, the ten-entry cap has dropped kw1 and left kw11 first.
		for (int i = 1; i <= 11; i++) {
			search(a, "kw" + i);
		}
		// Searching an old word again moves it to the front instead of adding a second copy.
		search(a, "kw5");
		assertEquals("[kw5, kw11, kw10, kw9, kw8, kw7, kw6, kw4, kw3, kw2]", history(a).toString());

		// A fresh activity must show the same list, so the history is stored, not just held in
		// memory.
		a = launch(SearchActivity.class);
		assertEquals("[kw5, kw11, kw10, kw9, kw8, kw7, kw6, kw4, kw3, kw2]", history(a).toString());
		ListView list = a.findViewById(R.id.lv_history_search);
		// Row 2 is kw10. Tapping a history row searches that word and moves it to the front.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("kw10", nextStarted().getStringExtra("keyword"));
		assertEquals("[kw10, kw5, kw11, kw9, kw8, kw7, kw6, kw4, kw3, kw2]", history(a).toString());

		click(a, R.id.btn_clear_history);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_search_history_null).getVisibility());
		// Clearing also empties the stored list, so a fresh launch shows no words.
		assertTrue(history(launch(SearchActivity.class)).isEmpty());
	}
}
