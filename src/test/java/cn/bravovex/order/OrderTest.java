/*
 * Tests checkout, payment and the order list by driving the real screens under Robolectric.
 * Robolectric does not start activities on its own. So each test takes the Intent a screen
 * started, through started(...), and launches that Intent itself. Picker screens are finished, and
 * their result Intent is handed back to the caller with receiveResult. Preconditions are set by
 * editing server.data directly: extra addresses, coupons, shipping defaults and whole orders.
 * server.on replaces a request handler. Money checks lean on goods 1 at 27.00 and goods 2 at
 * 60.30.
 */
package cn.bravovex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.address.AddressAddActivity;
import cn.bravovex.activity.address.AddressAreaSelectActivity;
import cn.bravovex.activity.order.OrderActivity;
import cn.bravovex.activity.order.OrderAddressSelectActivity;
import cn.bravovex.activity.order.OrderCouponsActivity;
import cn.bravovex.activity.order.OrderGoodsListActivity;
import cn.bravovex.activity.order.OrderPayActivity;
import cn.bravovex.activity.order.OrderSubmitActivity;
import cn.bravovex.activity.order.PaySuccessActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Checking out, confirming, paying and my orders, through the screens against the stand-in. */
public class OrderTest extends OrderTestCase {

	/**
	 * Submitting finishes the confirm screen and starts the pay screen; the started Intent is
	 * launched so the test can go on paying.
	 */
	private OrderPayActivity submitted(OrderSubmitActivity c) throws Exception {
		click(c, R.id.btn_submit_order);
		return launch(OrderPayActivity.class, started(OrderPayActivity.class));
	}

	/** My orders opened on the tab of this status, with its first page loaded. */
	private static OrderActivity orders(int type) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		i.putExtra("type", type);
		// The wait ends either when the adapter has rows or when the empty-order view is shown, so
		// a tab with no orders does not hang.
		final OrderActivity a = launch(OrderActivity.class, i);
		waitUntil(() -> list(a, R.id.order_list).getAdapter().getCount() > 0
				|| a.findViewById(R.id.rl_order_null).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Row pos of the order list, as its adapter draws it. */
	private static View orderRow(OrderActivity a, int pos) {
		ListView list = list(a, R.id.order_list);
		// getView is called with a null convertView, so a fresh row is built from the adapter's
		// current data. This works for rows that are not laid out, and stays valid after the list
		// reloads. The header offset keeps pos counted from the first order.
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	private static Intent returned(Activity picker) throws Exception {
		// The picker's result only exists once it has called finish, so the result Intent is read
		// after that.
		waitUntil(picker::isFinishing);
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void checkoutWithoutAddressAsksForOneThenConfirms() throws Exception {
		// User 2 has no address, so buying from the cart opens the add-address form and not the
		// confirm screen.
		loginAs("2", "lisi", "abcdef");
		putCart("2", 1, 1);
		click(cart(), R.id.ll_cart_buy);
		Intent form = started(AddressAddActivity.class);
		assertTrue(form.getBooleanExtra("isOrderSumbit", false));
		AddressAddActivity add = launch(AddressAddActivity.class, form);
		((TextView) add.findViewById(R.id.et_user_name)).setText("李四");
		((TextView) add.findViewById(R.id.et_add_phoned)).setText("13800000002");
		((TextView) add.findViewById(R.id.et_add_detail)).setText("建国路2号");
		// Region 111 must be a third-level area, because the server's checkAddress refuses any
		// region that has child areas.
		Intent area = new Intent().putExtra("area", "北京市 北京市 东城区").putExtra("region_id", "111");
		click(add, R.id.rl_add_area);
		shadowOf(add).receiveResult(started(AddressAreaSelectActivity.class), Activity.RESULT_OK, area);
		click(add, R.id.btn_save);
		final OrderSubmitActivity c = launch(OrderSubmitActivity.class, started(OrderSubmitActivity.class));
		waitUntil(() -> text(c, R.id.tv_addr_username).equals("收货人：李四"));
		// One goods 1: 1 × 27.00.
		assertEquals("¥27.00", text(c, R.id.tv_amount));
		assertEquals("铱金火花塞 A型", text(c, R.id.tv_goods_name));
	}

	@Test
	public void submitThenPayWithBalanceShipsTheOrderAndEmptiesTheCart() throws Exception {
		loginAs("1", "zhangsan", "123456");
		putCart("1", 1, 2, 2, 1);
		OrderSubmitActivity c = confirm();
		assertEquals("收货人：张三", text(c, R.id.tv_addr_username));
		assertEquals("共3件", text(c, R.id.tv_goods_count));
		// Two goods 1 and one goods 2: 54.00 + 60.30 = 114.30.
		assertEquals("¥114.30", text(c, R.id.tv_goods_amount));
		assertEquals("¥114.30", text(c, R.id.tv_amount));
		assertEquals("已节省：¥12.70", text(c, R.id.tv_saving));
		assertEquals("可用积分500, 抵¥ 5.00", text(c, R.id.tv_credits_avaliable));
		OrderPayActivity pay = submitted(c);
		assertTrue(c.isFinishing());
		assertEquals("¥114.30", text(pay, R.id.tv_order_amount));
		// The pay screen's list holds the payment methods; the third one (position 2) is the bank
		// payment used in the unpaid test.
		assertEquals(3, ((ListView) pay.findViewById(R.id.listview)).getAdapter().getCount());
		click(pay, R.id.btn_pay);
		Intent done = started(PaySuccessActivity.class);
		assertTrue(pay.isFinishing());
		// Paying 114.30 from the balance leaves 885.70, so user 1 starts with 1000.00.
		assertEquals("885.70", server.user("1").getString("money"));

		// A paid order moves to the to-ship tab. Its number matches the order_sn handed to the
		// success screen.
		OrderActivity list = orders(OrderActivity.TYPE_NO_SEND_ORDER);
		assertEquals(1, orderCount(list));
		View row = orderRow(list, 0);
		assertEquals(done.getStringExtra("order_sn"), text(row, R.id.tv_order_num));
		assertEquals("待发货", text(row, R.id.tv_order_status));
		assertEquals(View.VISIBLE, cart().findViewById(R.id.ll_empty_cart).getVisibility());
	}

	@Test
	public void anotherAddressIsPickedAndTheGoodsListed() throws Exception {
		loginAs("1", "zhangsan", "123456");
		// A second, non-default address with id 2, next to user 1's default address.
		server.data.getJSONObject("addresses").getJSONArray("1").add(JSON.parseObject("{\"addr_id\":\"2\",\"consignee\":\"王五\","
				+ "\"phone_mob\":\"13800000003\",\"region_id\":\"111\",\"region_name\":\"北京市 北京市 东城区\","
				+ "\"address\":\"安定门1号\",\"is_default\":\"N\"}"));
		putCart("1", 1, 1, 2, 1);
		OrderSubmitActivity c = confirm();
		click(c, R.id.ll_goods);
		OrderGoodsListActivity goods = launch(OrderGoodsListActivity.class, started(OrderGoodsListActivity.class));
		assertEquals(2, ((ListView) goods.findViewById(R.id.listview)).getAdapter().getCount());

		click(c, R.id.rl_addr);
		Intent start = started(OrderAddressSelectActivity.class);
		OrderAddressSelectActivity picker = launch(OrderAddressSelectActivity.class, start);
		final ListView addresses = picker.findViewById(R.id.listview);
		waitUntil(() -> addresses.getChildCount() == 2);
		// Tapping the default icon on the second row makes the picker finish with that address as
		// its result. That result is then fed back to the confirm screen.
		addresses.getChildAt(1).findViewById(R.id.iv_default_address).performClick();
		shadowOf(c).receiveResult(start, Activity.RESULT_OK, returned(picker));
		assertEquals("收货人：王五", text(c, R.id.tv_addr_username));
		submitted(c);
		// The order keeps the address that was picked, not the default one.
		assertEquals("2", server.data.getJSONArray("orders").getJSONObject(0).getString("addr_id"));
	}

	@Test
	public void bankAnswerUnpaidKeepsTheOrderToPay() throws Exception {
		loginAs("1", "zhangsan", "123456");
		putCart("1", 1, 1);
		OrderPayActivity pay = submitted(confirm());
		ListView methods = pay.findViewById(R.id.listview);
		// Position 2 is the bank method. Until server.bankPays is set, the server reports the
		// payment as unfinished, so the pay screen stays open and the order stays to-pay.
		methods.performItemClick(methods.getChildAt(2), 2, 2);
		click(pay, R.id.btn_pay);
		waitUntil(() -> "支付未完成".equals(lastToast()));
		assertFalse(pay.isFinishing());
		final OrderActivity list = orders(OrderActivity.TYPE_NO_PAY_ORDER);
		assertEquals("待付款", text(orderRow(list, 0), R.id.tv_order_status));

		server.bankPays = true;
		click(pay, R.id.btn_pay);
		PaySuccessActivity done = launch(PaySuccessActivity.class, started(PaySuccessActivity.class));
		// The same order is paid on the second try, and the success screen shows its number.
		assertEquals(text(pay, R.id.tv_order_sn), text(done, R.id.tv_pay_order_sn));
		// its refresh broadcast reloads my orders, where nothing is left to pay
		waitUntil(() -> list.findViewById(R.id.rl_order_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aCouponIsAppliedAndTappedAgainDropped() throws Exception {
		loginAs("1", "zhangsan", "123456");
		server.data.getJSONObject("coupons").put("1", JSON.parseArray("[{\"coupon_sn\":\"T1\",\"coupon_type_id\":\"5\","
				+ "\"coupon_name\":\"满100减10元\",\"coupon_value\":\"10.00\",\"min_amount\":\"100.00\"}]"));
		// Two goods 2 come to 2 × 60.30 = 120.60. That is above the coupon's min_amount of 100.00,
		// so it may be applied.
		putCart("1", 2, 2);
		OrderSubmitActivity c = confirm();
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll_coupons).getVisibility());
		// Tapping the same coupon twice: the first tap applies it, 120.60 − 10.00 = 110.60; the
		// second tap drops it and restores 120.60.
		for (String[] expect : new String[][] {{"满100减10元", "¥110.60"}, {"未选择", "¥120.60"}}) {
			click(c, R.id.ll_coupons);
			Intent start = started(OrderCouponsActivity.class);
			OrderCouponsActivity picker = launch(OrderCouponsActivity.class, start);
			ListView coupons = picker.findViewById(R.id.listview);
			coupons.performItemClick(coupons.getChildAt(0), 0, 0);
			shadowOf(c).receiveResult(start, Activity.RESULT_OK, returned(picker));
			assertEquals(expect[0], text(c, R.id.tv_coupons));
			assertEquals(expect[1], text(c, R.id.tv_amount));
		}
	}

	@Test
	public void pointsSwitchTakesThePointsOffAndBack() throws Exception {
		loginAs("1", "zhangsan", "123456");
		putCart("1", 1, 1);
		final OrderSubmitActivity c = confirm();
		// Each tap toggles the points. The 500 points are worth ¥5.00, so 27.00 becomes 22.00,
		// back to 27.00, then 22.00 again, leaving them on.
		for (String amount : new String[] {"¥22.00", "¥27.00", "¥22.00"}) {
			click(c, R.id.rl_credits);
			waitUntil(() -> amount.equals(text(c, R.id.tv_amount)));
		}
		assertEquals(View.VISIBLE, c.findViewById(R.id.fl_credits_count).getVisibility());
		assertEquals("- ¥5.00", text(c, R.id.tv_coin_money));
		assertEquals("¥22.00", text(submitted(c), R.id.tv_order_amount));
		// Submitting with points on uses all 500, so the user's usable points fall to 0.
		assertEquals(0, server.user("1").getIntValue("can_use_coin"));
	}

	@Test
	public void submitNeedsAShippingOption() throws Exception {
		loginAs("1", "zhangsan", "123456");
		// With no default shipping option, no option is preselected, and submit is refused until
		// one is chosen.
		for (Object o : server.data.getJSONArray("shipping")) {
			((JSONObject) o).put("is_default", 0);
		}
		putCart("1", 1, 1);
		OrderSubmitActivity c = confirm();
		click(c, R.id.btn_submit_order);
		assertEquals("请选择配送方式", lastToast());
		ListView shipping = c.findViewById(R.id.shippinglist);
		shipping.performItemClick(shipping.getChildAt(1), 1, 1);
		// The second option costs 15.00, so the amount is 27.00 + 15.00 = 42.00.
		assertEquals("+¥15.00", text(c, R.id.tv_shipping_fee));
		assertEquals("¥42.00", text(c, R.id.tv_amount));
		assertEquals("¥42.00", text(submitted(c), R.id.tv_order_amount));
	}

	/** Puts one order of user 1 on the stand-in for each status, numbered SN1, SN2, ... */
	private JSONArray putOrders(int... statuses) {
		JSONArray all = new JSONArray();
		for (int i = 0; i < statuses.length; i++) {
			all.add(JSON.parseObject("{\"order_id\":\"" + (i + 1) + "\",\"order_sn\":\"SN" + (i + 1) + "\",\"user_id\":\"1\","
					+ "\"status\":" + statuses[i] + ",\"order_amount\":\"27.00\",\"shipping_fee\":\"0.00\","
					+ "\"payment_code\":\"yue\",\"add_time\":\"1700000000\",\"seller_name\":\"汽配商城\",\"goods\":[{"
					+ "\"goods_id\":\"1\",\"goods_name\":\"铱金火花塞 A型\",\"goods_image\":\"http://shop.example/data/files/goods_1.jpg\","
					+ "\"price\":\"27.00\",\"quantity\":1,\"specification\":\"\"}]}"));
		}
		server.data.put("orders", all);
		return all;
	}

	/** The orders the list's adapter holds, without its header and footer rows. */
	private static int orderCount(OrderActivity a) {
		ListView list = list(a, R.id.order_list);
		// getCount includes the header and footer rows, so both are subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void ordersShowTheirStatusAndOnlyToPayOffersPayAndCancel() throws Exception {
		loginAs("1", "zhangsan", "123456");
		// Read against these statuses, the expected texts run from status 40 down to 0, so rows
		// come newest first. Row 3 is SN3 with status 11, the only to-pay order and the only one
		// with pay and cancel buttons. Status 0 shows as cancelled.
		JSONArray all = putOrders(0, 10, 11, 20, 30, 40);
		final OrderActivity a = orders(OrderActivity.TYPE_ALL_ORDER);
		String[] texts = {"已完成", "待收货", "待发货", "待付款", "货到付款", "已取消"};
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], text(orderRow(a, i), R.id.tv_order_status));
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, orderRow(a, i).findViewById(R.id.rl_btn).getVisibility());
		}
		click(a, R.id.tv_nopayment_order);
		waitUntil(() -> orderCount(a) == 1);
		View toPay = orderRow(a, 0);
		assertEquals("SN3", text(toPay, R.id.tv_order_num));
		toPay.findViewById(R.id.iv_order_expend).performClick();
		// The expanded state is checked on a freshly built row, which shows what the adapter now
		// holds.
		assertEquals(View.VISIBLE, orderRow(a, 0).findViewById(R.id.ll_goods_list).getVisibility());
		toPay.findViewById(R.id.btn_pay).performClick();
		Intent pay = started(OrderPayActivity.class);
		// Pay from the list hands the pay screen the order's id and its payment code.
		assertEquals("3", pay.getStringExtra("order_id"));
		assertEquals("yue", pay.getStringExtra("payment_code"));

		toPay.findViewById(R.id.btn_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_delete_confirm).performClick();
		waitUntil(() -> "取消成功".equals(lastToast()));
		// Cancelling sets SN3 to status 0. That leaves the to-pay tab with no orders, so its empty
		// view shows.
		assertEquals(0, all.getJSONObject(2).getIntValue("status"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_order_null).getVisibility());
	}

	@Test
	public void aTabShowsOnlyItsOwnOrdersAndNoRowOfTheTabBefore() throws Exception {
		loginAs("1", "zhangsan", "123456");
		putOrders(11, 20, 40);
		final OrderActivity a = orders(OrderActivity.TYPE_ALL_ORDER);
		// a second tab tapped before the first one's orders came
		a.findViewById(R.id.tv_nopayment_order).performClick();
		a.findViewById(R.id.tv_finish_order).performClick();
		// settle lets both tabs' answers arrive. Only the last tab's orders may be shown: one
		// finished order out of 11, 20 and 40.
		settle();
		assertEquals(1, orderCount(a));
		assertEquals("已完成", text(orderRow(a, 0), R.id.tv_order_status));

		// a tab whose orders can't be loaded
		server.on("order", "list", req -> {
			throw new IllegalStateException("list lost");
		});
		click(a, R.id.tv_all_order);
		waitUntil(() -> a.getString(R.string.toast_request_error).equals(lastToast()));
		ListView list = list(a, R.id.order_list);
		// After the failed load, none of the laid-out children is an order row, so the finished
		// tab's order is not left on screen under the all tab.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertNull(list.getChildAt(i).findViewById(R.id.tv_order_num));
		}
	}
}
