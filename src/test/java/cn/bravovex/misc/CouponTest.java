/*
 * Logs in as a user with two coupons, and checks the second row by building its view straight from
 * the adapter, so it need not be on screen. It then logs in as a user with none, and expects the
 * empty panel in place of the hidden list.
 */
package cn.bravovex.misc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.CouponActivity;

import org.junit.Test;

public class CouponTest extends ShopTestCase {

	@Test
	public void theUsersCouponsAreListedOrTheEmptyViewShows() throws Exception {
		loginAs("1", "zhangsan", "123456");
		CouponActivity a = launch(CouponActivity.class);
		final ListView list = a.findViewById(R.id.listview);
		// Coupons arrive asynchronously, so the test waits for the adapter to hold both.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("满500减60元", ((TextView) row.findViewById(R.id.tv_coupon_name)).getText().toString());
		assertEquals("券号：CP2026000102", ((TextView) row.findViewById(R.id.tv_coupon_sn)).getText().toString());

		loginAs("2", "lisi", "abcdef");
		final CouponActivity none = launch(CouponActivity.class);
		waitUntil(() -> none.findViewById(R.id.ll_no_coupon).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.listview).getVisibility());
	}
}
