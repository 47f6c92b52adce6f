/*
 * Checks the goods page: what it shows to guests and to members, the bounds on quantity, and
 * adding to the cart with the title bar badge. It also checks that favourites are stored once and
 * that cart or favourites ask for a login first. page() returns the ActivityController, so a test
 * can read the same activity again after a login result reloads it.
 */
package cn.bravovex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.goods.GoodsDetailActivity;
import cn.bravovex.activity.goods.GoodsImageActivity;
import cn.bravovex.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GoodsDetailTest extends ShopTestCase {

	private static ActivityController<GoodsDetailActivity> page(String goodsId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", goodsId);
		// setup() takes the activity through create, start and resume, and a non-empty goods name
		// marks the end of the first load.
		final ActivityController<GoodsDetailActivity> page = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
		waitUntil(() -> text(page.get(), R.id.tv_goods_name).length() > 0);
		return page;
	}

	private static GoodsDetailActivity open(String goodsId) throws Exception {
		return page(goodsId).get();
	}

	/** The number on the title bar's cart badge, "" while it is hidden. */
	private static String badge(Activity a) {
		ViewGroup cart = a.findViewById(R.id.fl_cart_layout);
		// The badge is the last child of the cart layout; when hidden it reads as "".
		View badge = cart.getChildAt(cart.getChildCount() - 1);
		return badge.getVisibility() == View.VISIBLE ? ((android.widget.TextView) badge).getText().toString() : "";
	}

	@Test
	public void theGoodsPageShowsTheGoodsWithThePriceForWhoIsLooking() throws Exception {
		GoodsDetailActivity a = open("1");
		assertEquals("铱金火花塞 A型", text(a, R.id.tv_goods_name));
		assertEquals("¥30.00", text(a, R.id.tv_goods_price));
		// A guest sees a single price and no original price.
		assertEquals(View.GONE, a.findViewById(R.id.tv_orgin_price).getVisibility());
		assertEquals("库存：5", text(a, R.id.tv_stock_count));
		assertEquals("分类：火花塞", text(a, R.id.tv_category));
		assertEquals("品牌：博世", text(a, R.id.tv_brand));
		assertEquals("配送方式：包送货", text(a, R.id.tv_free_shipping));
		assertEquals("3", text(a, R.id.tv_img_count));
		// The parameters tab shows its list, with three rows for this goods.
		click(a, R.id.tv_param);
		ListView params = a.findViewById(R.id.prodect_list);
		assertEquals(View.VISIBLE, params.getVisibility());
		assertEquals(3, params.getCount());

		ViewPager gallery = a.findViewById(R.id.adgallery);
		gallery.getChildAt(0).performClick();
		// The viewer counts 3 pictures; showing index 2 reads "3", so the page number counts from
		// 1.
		GoodsImageActivity images = launch(GoodsImageActivity.class, nextStarted());
		assertEquals("3", text(images, R.id.tv_total_page));
		((ViewPager) images.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals("3", text(images, R.id.tv_page));

		loginAs("1", "zhangsan", "123456");
		a = open("1");
		// A member sees the member price 27.00 with the original 30.00 beside it.
		assertEquals("会员价: ¥27.00", text(a, R.id.tv_goods_price));
		assertEquals("原价: ¥30.00", text(a, R.id.tv_orgin_price));
	}

	@Test
	public void theQuantityStaysBetweenOneAndTheStock() throws Exception {
		GoodsDetailActivity a = open("1");
		EditText number = a.findViewById(R.id.et_number);
		// Starting from 1, four taps reach the stock of 5, and the fifth tap is refused with a
		// toast.
		for (int i = 0; i < 5; i++) {
			click(a, R.id.tv_plus);
		}
		assertEquals("5", number.getText().toString());
		assertEquals("亲！没有更多库存了", lastToast());
		for (int i = 0; i < 5; i++) {
			click(a, R.id.tv_minus);
		}
		assertEquals("1", number.getText().toString());
		// Leading zeros are dropped from typed input, and typing is not capped at the stock: 7
		// stays above 5.
		number.setText("007");
		assertEquals("7", number.getText().toString());
	}

	@Test
	public void addingToTheCartCountsItOnTheBadge() throws Exception {
		loginAs("1", "zhangsan", "123456");
		final GoodsDetailActivity a = open("1");
		// 1 + 1 = 2 goes into the cart and the badge shows 2. Adding 1 more makes 3, stored as one
		// record with quantity 3.
		click(a, R.id.tv_plus);
		click(a, R.id.tv_add_cart);
		waitUntil(() -> "2".equals(badge(a)));
		assertEquals("已成功加入购物车", lastToast());
		((EditText) a.findViewById(R.id.et_number)).setText("1");
		click(a, R.id.tv_add_cart);
		waitUntil(() -> "3".equals(badge(a)));
		assertEquals("[{\"rec_id\":\"1\",\"goods_id\":\"1\",\"quantity\":3}]", server.data.getJSONObject("carts").getString("1"));

		((EditText) a.findViewById(R.id.et_number)).setText("3");
		// Adding 3 more would make 6, above the stock of 5, so it is refused. An empty quantity
		// gets a prompt, and the badge stays at 3.
		click(a, R.id.tv_add_cart);
		waitUntil(() -> "亲，不好意思，库存不足了".equals(lastToast()));
		((EditText) a.findViewById(R.id.et_number)).setText("");
		click(a, R.id.tv_add_cart);
		assertEquals("请输入商品数量", lastToast());
		assertEquals("3", badge(a));
	}

	@Test
	public void aFavouriteIsKeptOnce() throws Exception {
		loginAs("1", "zhangsan", "123456");
		GoodsDetailActivity a = open("7");
		// A second tap says the goods is already a favourite, and the stored list keeps "7" once.
		click(a, R.id.tv_add_favorite);
		waitUntil(() -> "收藏成功".equals(lastToast()));
		click(a, R.id.tv_add_favorite);
		waitUntil(() -> "您已经收藏过该商品了".equals(lastToast()));
		assertEquals("[\"7\"]", server.data.getJSONObject("favorites").getString("1"));
	}

	@Test
	public void cartAndFavouritesAskALoggedOutUserToLogInFirst() throws Exception {
		final ActivityController<GoodsDetailActivity> page = page("1");
		GoodsDetailActivity a = page.get();
		// Each of the three starts LoginActivity for a result with isFromDetail set.
		// getNextStartedActivityForResult consumes the intent, so each loop pass sees its own.
		for (int id : new int[] {R.id.tv_add_cart, R.id.tv_add_favorite, R.id.fl_cart_layout}) {
			click(a, id);
			Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertTrue(login.getBooleanExtra("isFromDetail", false));
		}
		settle();
		// Nothing was stored: server.data has neither carts nor favorites.
		assertEquals(null, server.data.get("carts"));
		assertEquals(null, server.data.get("favorites"));

		loginAs("1", "zhangsan", "123456");
		// Returning RESULT_OK from login reloads the same page, now showing the member price.
		shadowOf(a).receiveResult(new Intent(a, LoginActivity.class), Activity.RESULT_OK, null);
		waitUntil(() -> "会员价: ¥27.00".equals(text(page.get(), R.id.tv_goods_price)));
	}
}
