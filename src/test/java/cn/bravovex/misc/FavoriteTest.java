/*
 * Favourites two goods from their detail pages, then checks the favourites list, its tap and its
 * two ways of cancelling, and the server's record. The last step is the empty state's button,
 * which broadcasts a tab change to MainActivity and closes the screen. Both helpers reset toasts
 * before acting, so their waits react only to the toast that action produces.
 */
package cn.bravovex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.FavoriteActivity;
import cn.bravovex.activity.goods.GoodsDetailActivity;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FavoriteTest extends ShopTestCase {

	private static void favourite(String goodsId) throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", goodsId);
		final GoodsDetailActivity g = launch(GoodsDetailActivity.class, page);
		// The button becomes clickable once the detail page has loaded. Tapping earlier would do
		// nothing.
		waitUntil(() -> g.findViewById(R.id.tv_add_favorite).isClickable());
		ShadowToast.reset();
		click(g, R.id.tv_add_favorite);
		waitUntil(() -> "收藏成功".equals(lastToast()));
	}

	/** Confirms the "确定取消该商品的收藏?" dialog and waits for the shop's answer. */
	private static void confirmCancel() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ShadowToast.reset();
		dialog.findViewById(R.id.tv_dialog_delete_confirm).performClick();
		waitUntil(() -> "取消收藏成功".equals(lastToast()));
	}

	@Test
	public void twoGoodsFavouritedFromTheirPagesOneCancelledOneLeftThenNone() throws Exception {
		loginAs("1", "zhangsan", "123456");
		favourite("1");
		favourite("3");

		final FavoriteActivity f = launch(FavoriteActivity.class);
		final ListView list = f.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Row 1 opens goods 3, so the list keeps the order in which the goods were favourited.
		shadowOf(list).performItemClick(1);
		assertEquals("3", nextStarted().getStringExtra("goods_id"));

		// The row's delete button and, below, a long press both lead to the same confirm dialog.
		list.getChildAt(0).findViewById(R.id.btn_delete_item).performClick();
		confirmCancel();
		assertEquals(1, list.getAdapter().getCount());
		// The server keeps favourites per user id, and only goods 3 is left for user 1.
		assertEquals(JSONArray.parseArray("[\"3\"]"), server.data.getJSONObject("favorites").getJSONArray("1"));

		list.getChildAt(0).performLongClick();
		confirmCancel();
		assertEquals(View.VISIBLE, f.findViewById(R.id.ll_no_collect).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		click(f, R.id.btn_ganggang);
		// The last broadcast sent must be the tab switch to home.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent home = sent.get(sent.size() - 1);
		assertEquals("cn.bravovex.activity.MainActivity.action.changeview", home.getAction());
		assertEquals(R.id.main_tab_home, home.getIntExtra("vid", 0));
		assertTrue(f.isFinishing());
	}
}
