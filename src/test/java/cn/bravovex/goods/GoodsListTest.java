/*
 * Checks the goods list opened from a category, a brand, an ad or a VIN search. It covers the
 * first page, loading ten more at a time, the price and sales orderings, asking again for a lost
 * page, and the login needed for the cart icon. pullUp() calls the list's private startLoadMore by
 * reflection, so the load-more path runs without a real drag.
 */
package cn.bravovex.goods;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.SearchActivity;
import cn.bravovex.activity.car.CartActivity;
import cn.bravovex.activity.goods.GoodsDetailActivity;
import cn.bravovex.activity.goods.GoodsListActivity;
import cn.bravovex.activity.login.LoginActivity;
import cn.bravovex.stub.ShopServer;

import com.evrivel.dualmode.view.mylistview.MyListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

public class GoodsListTest extends ShopTestCase {

	/** The goods list of a category, a brand or an ad (its intro_type), opened as the browse screens open it. */
	private static Intent list(String mode, String id) {
		// Only "category" sets fromCategory, and only "ads" sets fromAds and puts the id under
		// intro_type. For example, list("brand", "5") sends both flags false and cate_id "5".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class);
		intent.putExtra("fromCategory", "category".equals(mode)).putExtra("fromAds", "ads".equals(mode));
		return intent.putExtra("ads".equals(mode) ? "intro_type" : "cate_id", id);
	}

	private static MyListView view(GoodsListActivity a) {
		return a.findViewById(R.id.listView);
	}

	/** The ids of the goods the list shows once the count is reached. */
	private static List<String> ids(final GoodsListActivity a, final int count) throws Exception {
		// Waits until exactly count goods are shown, then reads their ids through SearchTest's
		// helpers.
		waitUntil(() -> SearchTest.shown(view(a)).size() == count);
		return SearchTest.ids(view(a));
	}

	/** Pulls the list up at its end, as a user does to see more (the list's own start of a load). */
	private static void pullUp(MyListView list) throws Exception {
		// getDeclaredMethod finds the private method; if it is renamed this throws
		// NoSuchMethodException and the test fails.
		Method start = MyListView.class.getDeclaredMethod("startLoadMore");
		start.setAccessible(true);
		start.invoke(list);
	}

	@Test
	public void aCategoryBrandOrAdOpensItsOwnGoods() throws Exception {
		GoodsListActivity a = launch(GoodsListActivity.class, list("category", "1").putExtra("name", "发动机配件"));
		assertEquals("发动机配件", text(a, R.id.titlebar_tv_title));
		assertEquals("[41, 40, 28, 27, 15, 14, 2, 1]", ids(a, 8).toString());
		// Position 2 opens the second goods, 40, so row 0 is not a goods row.
		view(a).performItemClick(null, 2, 2);
		Intent detail = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("40", detail.getStringExtra("goods_id"));

		a = launch(GoodsListActivity.class, list("brand", "5"));
		assertEquals("[47, 43, 34, 30, 21, 17, 8, 4]", ids(a, 8).toString());
		a = launch(GoodsListActivity.class, list("ads", "is_new"));
		assertEquals("[46, 41, 36, 31, 26, 21, 16, 11, 6, 1]", ids(a, 10).toString());
		// A category with no goods shows the empty view.
		a = launch(GoodsListActivity.class, list("category", "99"));
		final View empty = a.findViewById(R.id.rl_list_empty);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void moreComesTenAtATimeInTheOrderTheTabsSet() throws Exception {
		GoodsListActivity a = launch(GoodsListActivity.class, list("brand", "1"));
		assertEquals("[48, 45, 40, 37, 35, 32, 27, 24, 22, 19]", ids(a, 10).toString());
		// Brand 1 has 15 goods: ten come first, then the last five, after which the footer says
		// all have loaded.
		pullUp(view(a));
		assertEquals("[14, 11, 9, 6, 1]", ids(a, 15).subList(10, 15).toString());
		TextView hint = view(a).getMyListViewFooter().findViewById(R.id.tv_footer_hint);
		assertEquals("已经全部加载完毕", hint.getText().toString());

		// a finger on the list before the sorted goods come
		a.findViewById(R.id.rl_category_prices).performClick();
		drag(view(a), 50, 300, 100);
		assertEquals("[37, 24, 11, 48, 35, 22, 9, 45, 32, 19]", ids(a, 10).toString());
		// A second tap on the price tab gives a different order, and the sales tab a third.
		// Loading more under sales appends five more goods after the first ten.
		click(a, R.id.rl_category_prices);
		assertEquals("[1, 14, 27, 40, 6, 19, 32, 45, 9, 22]", ids(a, 10).toString());
		click(a, R.id.rl_category_sales);
		assertEquals("[45, 37, 22, 14, 6, 35, 27, 19, 11, 48]", ids(a, 10).toString());
		pullUp(view(a));
		assertEquals("[45, 37, 22, 14, 6, 35, 27, 19, 11, 48, 40, 32, 24, 9, 1]", ids(a, 15).toString());
	}

	@Test
	public void aPageThatFailsToComeIsAskedForAgain() throws Exception {
		final ShopServer.Handler goods = server.handler("goods", "list");
		final boolean[] failed = {false};
		server.on("goods", "list", req -> {
			// Only the first page-2 request throws; failed then stays true, so later requests pass
			// through.
			if ("2".equals(req.get("page")) && !failed[0]) {
				failed[0] = true;
				throw new IllegalStateException("page 2 is lost on the way");
			}
			return goods.handle(req);
		});
		GoodsListActivity a = launch(GoodsListActivity.class, list("brand", "1"));
		assertEquals(10, ids(a, 10).size());
		pullUp(view(a));
		// Waits for both the failure and its toast, so the second pull starts only after the first
		// has ended.
		waitUntil(() -> failed[0] && "请求失败，请稍后重试".equals(lastToast()));
		pullUp(view(a));
		// The retry brings the same five goods as a load with no failure, so page 2 was asked for
		// again.
		assertEquals("[14, 11, 9, 6, 1]", ids(a, 15).subList(10, 15).toString());
	}

	@Test
	public void aVinSearchListsTheGoodsThatFitTheCar() throws Exception {
		SearchActivity search = launch(SearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("LFV3A28K0H1000001");
		click(search, R.id.btn_search);
		// A 17-character VIN typed into the search screen opens the goods list, titled as a VIN
		// search and showing the current car.
		final GoodsListActivity a = launch(GoodsListActivity.class, started());
		assertEquals("VIN码搜索", text(a, R.id.titlebar_tv_title));
		assertEquals("当前车型：", text(a, R.id.tv_selected_tip));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_selected_carset).getVisibility());
		assertEquals("[11, 5, 3, 1]", ids(a, 4).toString());
		// Here the first price tap keeps the default order and the second reverses it: [11, 5, 3,
		// 1], then [1, 3, 5, 11].
		click(a, R.id.rl_category_prices);
		assertEquals("[11, 5, 3, 1]", ids(a, 4).toString());
		click(a, R.id.rl_category_prices);
		assertEquals("[1, 3, 5, 11]", ids(a, 4).toString());
	}

	@Test
	public void theCartIconAsksALoggedOutUserToLogIn() throws Exception {
		// Logged out, the cart icon leads to LoginActivity; after loginAs, a newly launched list
		// opens CartActivity.
		GoodsListActivity a = launch(GoodsListActivity.class, list("category", "1"));
		click(a, R.id.fl_cart_layout);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		loginAs("1", "zhangsan", "123456");
		a = launch(GoodsListActivity.class, list("category", "1"));
		click(a, R.id.fl_cart_layout);
		assertEquals(CartActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
