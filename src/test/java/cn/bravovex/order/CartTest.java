/*
 * Tests the cart screen end to end. Each test logs a user in, seeds cart lines on the server data
 * with putCart (goods id and quantity pairs), and opens CartActivity through cart(), which waits
 * until lines or the empty view appear. Rows are then read, and buttons pressed, on the laid-out
 * children. Changes that need a server answer are awaited with waitUntil. settle is used where the
 * expected outcome is that nothing changes. cartOnServer checks what the server kept.
 */
package cn.bravovex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.activity.HomeActivity;
import cn.bravovex.activity.MainActivity;
import cn.bravovex.activity.car.CartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cart: its lines and totals, changing and deleting a line. */
public class CartTest extends OrderTestCase {

	@Test
	public void cartShowsTheLinesWithTheirTotals() throws Exception {
		loginAs("1", "zhangsan", "123456");
		// Three lines: goods 1 ×2, goods 2 ×1 and goods 13 ×1. Goods 1 costs 27.00, so the first
		// subtotal is 2 × 27.00 = ¥54.00. The third row, goods 13, is the one drawn sold out.
		putCart("1", 1, 2, 2, 1, 13, 1);
		CartActivity a = cart();
		View first = row(list(a, R.id.refresh_listview), 0);
		assertEquals("2", text(first, R.id.et_goods_num));
		assertEquals("¥54.00", text(first, R.id.tv_subtotal_price));
		assertEquals(View.GONE, first.findViewById(R.id.iv_goods_sold_out).getVisibility());
		assertEquals(View.VISIBLE, row(list(a, R.id.refresh_listview), 2).findViewById(R.id.iv_goods_sold_out).getVisibility());
		assertEquals("(3)", text(a, R.id.tv_buy_count));
		assertEquals("¥540.90", text(a, R.id.tv_vip_total_price));
		assertEquals("¥601.00", text(a, R.id.tv_origan_total_price));
		// The saving asserted here is the difference of the two totals: 601.00 − 540.90 = 60.10.
		assertEquals("¥60.10", text(a, R.id.tv_total_saveing));
	}

	@Test
	public void loggedOutTheCartTabIsEmptyAndGoAroundOpensHome() throws Exception {
		// Nobody is logged in here. MainActivity hosts the tabs, and getCurrentActivity returns
		// the screen of the selected tab, both for the cart and after "go around" for home.
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.main_tab_cart);
		CartActivity a = (CartActivity) main.getCurrentActivity();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty_cart).getVisibility());
		click(a, R.id.btn_go_around);
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
	}

	@Test
	public void plusAndMinusChangeTheLineButNotBelowOne() throws Exception {
		loginAs("1", "zhangsan", "123456");
		putCart("1", 1, 1, 2, 1);
		final CartActivity a = cart();
		final ListView list = list(a, R.id.refresh_listview);
		// The line is at quantity 1, so minus must not go below it.
		row(list, 0).findViewById(R.id.btn_sub).performClick();
		settle();
		// nothing sent: the stand-in would have refused 0 with a toast
		assertEquals(null, lastToast());
		row(list, 0).findViewById(R.id.btn_add).performClick();
		// The lambda calls row() again on each poll instead of keeping the earlier View, because
		// row() returns whichever child is laid out at that position at that moment.
		waitUntil(() -> "2".equals(text(row(list, 0), R.id.et_goods_num)));
		assertEquals("¥54.00", text(row(list, 0), R.id.tv_subtotal_price));
		assertEquals("¥114.30", text(a, R.id.tv_vip_total_price));
		row(list, 0).findViewById(R.id.btn_sub).performClick();
		waitUntil(() -> "1".equals(text(row(list, 0), R.id.et_goods_num)));
		// 114.30 − 27.00 = 87.30: one goods 1 fewer. Goods 2 alone therefore comes to 60.30, which
		// is the total the delete test expects once the goods 1 line is gone.
		assertEquals("¥87.30", text(a, R.id.tv_vip_total_price));
	}

	@Test
	public void quantityOverStockOrEmptyIsRefused() throws Exception {
		loginAs("1", "zhangsan", "123456");
		putCart("1", 1, 4);
		final CartActivity a = cart();
		final ListView list = list(a, R.id.refresh_listview);
		// Tapping the quantity opens an input dialog. An empty entry is refused at once, so there
		// is no waitUntil. The 6 is sent to the server, which answers with the stock toast, and
		// the line stays at 4.
		row(list, 0).findViewById(R.id.et_goods_num).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = dlg.findViewById(R.id.et_goods_num);
		field.setText("");
		dlg.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.good_no_number), lastToast());
		field.setText("6");
		dlg.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> "亲，库存不足哦".equals(lastToast()));
		assertEquals("4", text(row(list, 0), R.id.et_goods_num));
		// The server accepts 5 and refuses 6, so its stock for goods 1 is 5. The second plus
		// therefore leaves both the screen and the server's line at 5.
		row(list, 0).findViewById(R.id.btn_add).performClick();
		waitUntil(() -> "5".equals(text(row(list, 0), R.id.et_goods_num)));
		row(list, 0).findViewById(R.id.btn_add).performClick();
		settle();
		assertEquals("5", text(row(list, 0), R.id.et_goods_num));
		assertEquals(5, cartOnServer("1").getJSONObject(0).getIntValue("quantity"));
	}

	@Test
	public void deleteAsksFirstThenTakesTheLineOut() throws Exception {
		loginAs("1", "zhangsan", "123456");
		putCart("1", 1, 1, 2, 1);
		final CartActivity a = cart();
		final ListView list = list(a, R.id.refresh_listview);
		row(list, 0).findViewById(R.id.btn_delete_item).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Delete asks first: the line is only removed once the dialog's confirm is tapped.
		dlg.findViewById(R.id.tv_dialog_delete_confirm).performClick();
		waitUntil(() -> a.findViewById(R.id.ll_cart_list_view).getVisibility() == View.VISIBLE
				&& "¥60.30".equals(text(a, R.id.tv_vip_total_price)));
		assertEquals(1, cartOnServer("1").size());
		assertEquals("(1)", text(a, R.id.tv_buy_count));
		row(list, 0).findViewById(R.id.btn_delete_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_delete_confirm).performClick();
		// Deleting the last line hides the list and shows the empty-cart view instead, and the
		// server's cart array ends empty.
		waitUntil(() -> a.findViewById(R.id.ll_empty_cart).getVisibility() == View.VISIBLE);
		assertEquals(0, cartOnServer("1").size());
	}
}
