/*
 * Covers the credits shop screens: the paged list reached from the personal centre, the item
 * page's quantity bounds, exchanging for points only, and paying a cash part through the pay
 * centre. It also covers choosing a spec in a popup and the order in which an exchange is refused.
 * Two tests replace a server handler with one that throws on a chosen first call and passes every
 * other call to the original, to show a failed request can be made again. Points, orders and stock
 * are read back from server.data after each flow.
 */
package cn.bravovex.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.creditshop.CreditGoodDetailActivity;
import cn.bravovex.activity.creditshop.CreditOrderSubmitActivity;
import cn.bravovex.activity.creditshop.CreditsShopListActivity;
import cn.bravovex.activity.goods.GoodsImageActivity;
import cn.bravovex.activity.login.LoginActivity;
import cn.bravovex.activity.order.OrderAddressSelectActivity;
import cn.bravovex.activity.order.OrderPayActivity;
import cn.bravovex.activity.order.PaySuccessActivity;
import cn.bravovex.activity.personal.PersonalActivity;
import cn.bravovex.stub.ShopServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.ImageAdsBean;
import com.evrivel.dualmode.view.mylistview.MyListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.Callable;

/** The credits shop: list, item page, exchange, confirm and pay, against the stand-in. */
public class CreditShopTest extends ShopTestCase {

	/**
	 * Opens the item page for a cid, with goodsId always "1". It then waits until the exchange
	 * button becomes clickable, which is the sign used here that the item has loaded.
	 */
	private static CreditGoodDetailActivity item(String cid) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CreditGoodDetailActivity.class);
		i.putExtra("cid", cid);
		i.putExtra("goodsId", "1");
		final CreditGoodDetailActivity a = launch(CreditGoodDetailActivity.class, i);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.tv_change_goods).isClickable();
			}
		});
		return a;
	}

	private static void setQuantity(Activity a, String qty) {
		((EditText) a.findViewById(R.id.et_credit_number)).setText(qty);
	}

	/** Exchanges qty of a single-spec item and opens the confirm screen the item page starts. */
	private static CreditOrderSubmitActivity exchange(String cid, String qty) throws Exception {
		// Robolectric only records startActivity, so the confirm screen is launched by hand from
		// the intent the item page started.
		CreditGoodDetailActivity a = item(cid);
		setQuantity(a, qty);
		click(a, R.id.tv_change_goods);
		return launch(CreditOrderSubmitActivity.class, started(CreditOrderSubmitActivity.class));
	}

	/**
	 * The user's spendable points, taken from can_use_coin of the user record in server.data.
	 */
	private int points(String userId) {
		return server.user(userId).getIntValue("can_use_coin");
	}

	/**
	 * New orders are appended, so the last element is the newest; on an empty array get(-1)
	 * throws.
	 */
	private JSONObject lastCreditOrder() {
		List<Object> orders = server.data.getJSONArray("credit_orders");
		return (JSONObject) orders.get(orders.size() - 1);
	}

	@Test
	public void browseFromThePersonalCentrePagesByTenAndOpensTheItem() throws Exception {
		PersonalActivity me = launch(PersonalActivity.class);
		me.findViewById(R.id.mCreditShopRl).performClick();
		final CreditsShopListActivity a = launch(CreditsShopListActivity.class, started(CreditsShopListActivity.class));
		final MyListView list = a.findViewById(R.id.listView);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 12; // 10 rows, one header, one footer
			}
		});
		// Position 0 is the header, so positions 1 and 2 are the first two rows.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("100", text(first, R.id.tv_goods_coin));
		// The first item, at 100 points, shows the iv_no_money_buy mark; the second shows a cash
		// price of 20.00.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_no_money_buy).getVisibility());
		assertEquals("市场参考价：36.00 元", text(first, R.id.tv_market_price));
		View second = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, second.findViewById(R.id.ll_goods_price).getVisibility());
		assertEquals("20.00", text(second, R.id.tv_goods_price));
		// Clicking row 2 opens the item page with cid "2" and goodsId "11".
		list.performItemClick(second, 2, 2);
		Intent open = started(CreditGoodDetailActivity.class);
		assertEquals("2", open.getStringExtra("cid"));
		assertEquals("11", open.getStringExtra("goodsId"));

		// Scrolling to the end and then reporting the idle state asks for the next page. A count
		// of 14 means page 2 added two rows, and the footer then says everything has loaded.
		while (list.canScrollVertically(1)) {
			list.scrollListBy(400);
		}
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 14;
			}
		});
		assertEquals("已经全部加载完毕", text(a, R.id.tv_footer_hint));
	}

	@Test
	public void aLaterPageThatFailedLoadsOnTheNextPull() throws Exception {
		// The original handler is kept so the replacement can pass calls through. Only the first
		// request for page 2 throws, because calls[0]++ == 0 holds just once.
		final ShopServer.Handler list = server.handler("credit", "list");
		final int[] calls = new int[1];
		server.on("credit", "list", req -> {
			if ("2".equals(req.get("page")) && calls[0]++ == 0) {
				throw new IllegalStateException("page 2 lost");
			}
			return list.handle(req);
		});
		CreditsShopListActivity a = launch(CreditsShopListActivity.class);
		final MyListView lv = a.findViewById(R.id.listView);
		waitUntil(() -> lv.getAdapter().getCount() == 12);
		// Each pull scrolls to the end and reports idle. The first pull for page 2 fails; the
		// second asks for page 2 again and gets it, so the count reaches 14.
		for (int pull = 0; pull < 2; pull++) {
			while (lv.canScrollVertically(1)) {
				lv.scrollListBy(400);
			}
			lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitUntil(() -> a.getString(R.string.toast_request_error).equals(lastToast()));
		}
		waitUntil(() -> lv.getAdapter().getCount() == 14);
	}

	@Test
	public void itemPageShowsTheItemAndBoundsTheQuantity() throws Exception {
		CreditGoodDetailActivity a = item("1");
		assertEquals("铱金火花塞 积分兑换装", text(a, R.id.tv_goods_name));
		assertEquals("100", text(a, R.id.tv_goods_price_coin));
		assertEquals("库存：20", text(a, R.id.tv_stock_count));
		assertEquals("配送方式：包送货", text(a, R.id.tv_free_shipping));
		assertEquals("继续拖动，查看图文详情", text(a, R.id.tv_show_detail_tip));
		assertEquals("1/2", text(a, R.id.tv_img_cur) + "/" + text(a, R.id.tv_img_count));
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.prodect_webview));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("铱金火花塞，积分全额兑换"));

		// Minus at 1 stays at 1, and 25 pluses stop at the stock of 20. Minus on an empty field
		// gives 1, not 0.
		click(a, R.id.tv_credit_minus);
		assertEquals("1", text(a, R.id.et_credit_number));
		for (int i = 0; i < 25; i++) {
			click(a, R.id.tv_credit_plus);
		}
		assertEquals("20", text(a, R.id.et_credit_number));
		setQuantity(a, "");
		click(a, R.id.tv_credit_minus);
		assertEquals("1", text(a, R.id.et_credit_number));

		ViewGroup gallery = a.findViewById(R.id.adgallery);
		// Tapping the first gallery picture passes the whole image list; entry 1 is the item's
		// second image.
		gallery.getChildAt(0).performClick();
		List<ImageAdsBean> imgs = (List<ImageAdsBean>) started(GoodsImageActivity.class).getSerializableExtra("imgs");
		assertEquals("http://shop.example/data/files/credit_1b.jpg", imgs.get(1).getUrl());
	}

	@Test
	public void exchangingForPointsOnlyTakesThePointsAndShowsTheOrderNumber() throws Exception {
		loginAs("1", "zhangsan", "123456");
		// For two of item 1, the unit line shows 100 points and the points line shows the total, 2
		// × 100 = 200, with nothing to pay in cash.
		CreditOrderSubmitActivity confirm = exchange("1", "2");
		assertEquals("张三", text(confirm, R.id.tv_addr_username));
		assertEquals("X2", text(confirm, R.id.tv_goods_quantity));
		assertEquals("¥0.00 + 100积分", text(confirm, R.id.tv_goods_prices));
		assertEquals("+200", text(confirm, R.id.tv_credit_count));
		assertEquals("¥0.00", text(confirm, R.id.tv_amount));

		// With no cash part the order goes straight to the success screen and 300 points remain.
		// The success screen shows the new order's order_sn, and the confirm screen finishes.
		click(confirm, R.id.btn_submit_order);
		PaySuccessActivity done = launch(PaySuccessActivity.class, started(PaySuccessActivity.class));
		assertEquals(300, points("1"));
		assertEquals("订单编号：" + lastCreditOrder().getString("order_sn"), text(done, R.id.tv_pay_order_sn));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void cashToPayGoesToThePayCentreWhichPaysTheOrder() throws Exception {
		loginAs("1", "zhangsan", "123456");
		CreditOrderSubmitActivity confirm = exchange("2", "1");
		assertEquals("¥20.00", text(confirm, R.id.tv_amount));
		ListView shipping = confirm.findViewById(R.id.shippinglist);
		// Item 2 has two shipping options; choosing the second adds 15.00, so the amount goes from
		// 20.00 to 35.00.
		assertEquals(2, shipping.getAdapter().getCount());
		shipping.performItemClick(shipping.getChildAt(1), 1, 1);
		assertEquals("¥35.00", text(confirm, R.id.tv_amount));
		assertEquals("+¥15.00", text(confirm, R.id.tv_shipping));

		// another address of the user, picked on the address screen
		JSONArray addrs = server.data.getJSONObject("addresses").getJSONArray("1");
		// A clone of the user's first address, given addr_id "7" and a new street, is added so
		// there is a second address to pick.
		JSONObject second = (JSONObject) addrs.getJSONObject(0).clone();
		second.put("addr_id", "7");
		second.put("address", "南京东路2号");
		addrs.add(second);
		click(confirm, R.id.rl_addr);
		Intent pick = started(OrderAddressSelectActivity.class);
		// The address screen is told the current address, "1". The pick is delivered by hand with
		// receiveResult, as an AddressBean built from the JSON.
		assertEquals("1", pick.getStringExtra("addr_id"));
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("addrBean", second.toJavaObject(AddressBean.class)));
		assertEquals("北京市 北京市 东城区南京东路2号", text(confirm, R.id.tv_addr_addr));

		// A cash part sends the order to the pay centre. The order already carries address 7, and
		// the points are taken at submit, leaving 450 before any payment.
		click(confirm, R.id.btn_submit_order);
		OrderPayActivity pay = launch(OrderPayActivity.class, started(OrderPayActivity.class));
		JSONObject order = lastCreditOrder();
		assertEquals("¥35.00", text(pay, R.id.tv_order_amount));
		assertEquals("7", order.getString("addr_id"));
		assertEquals(450, points("1"));
		click(pay, R.id.btn_pay); // 余额支付, the first
		PaySuccessActivity done = launch(PaySuccessActivity.class, started(PaySuccessActivity.class));
		assertEquals("订单编号：" + order.getString("order_sn"), text(done, R.id.tv_pay_order_sn));
		// Paying from the balance moves the order to status 20 and leaves a balance of 965.00.
		assertEquals(20, order.getIntValue("status"));
		assertEquals("965.00", server.user("1").getString("money"));
	}

	@Test
	public void goodsWithSpecsAreExchangedThroughThePopup() throws Exception {
		loginAs("1", "zhangsan", "123456");
		CreditGoodDetailActivity a = item("3");
		// Item 3 has specs, so the exchange button opens a popup instead of the confirm screen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_goods_price_coin).getVisibility());
		assertEquals("¥0.00+ 80", text(a, R.id.tv_price_coin));
		click(a, R.id.tv_change_goods);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		v.findViewById(R.id.btn_attr_confirm).performClick();
		// Confirming with no spec chosen is refused with a toast, and so is choosing the second
		// spec, which has no stock. The first spec plus one tap gives quantity 2.
		assertEquals("请选择规格", lastToast());
		ViewGroup specs = v.findViewById(R.id.fl_attr_specs);
		specs.getChildAt(1).performClick();
		v.findViewById(R.id.btn_attr_confirm).performClick();
		assertEquals("亲，不好意思，库存不足了", lastToast());
		specs.getChildAt(0).performClick();
		v.findViewById(R.id.tv_attr_plus).performClick();
		// the first exchange request is lost; the popup takes the next tap
		final ShopServer.Handler buy = server.handler("credit", "buy");
		final int[] calls = new int[1];
		server.on("credit", "buy", req -> {
			if (calls[0]++ == 0) {
				throw new IllegalStateException("exchange lost");
			}
			return buy.handle(req);
		});
		v.findViewById(R.id.btn_attr_confirm).performClick();
		waitUntil(() -> a.getString(R.string.toast_request_error).equals(lastToast()));
		v.findViewById(R.id.btn_attr_confirm).performClick();
		CreditOrderSubmitActivity confirm = launch(CreditOrderSubmitActivity.class, started(CreditOrderSubmitActivity.class));
		// The popup closes once the confirm screen starts.
		assertFalse(pop.isShowing());
		assertEquals("X2", text(confirm, R.id.tv_goods_quantity));
		click(confirm, R.id.btn_submit_order);
		started(PaySuccessActivity.class);
		// The order records spec 31, and the first spec of credit_goods entry 2 is left with a
		// stock of 2.
		assertEquals("31", lastCreditOrder().getString("spec_id"));
		assertEquals(2, server.data.getJSONArray("credit_goods").getJSONObject(2).getJSONArray("specs").getJSONObject(0)
				.getIntValue("stock"));
	}

	@Test
	public void exchangeRefusesInOrderStockQuantityPoints() throws Exception {
		// logged out: the login screen first, and the item reloads with the user's points on return
		CreditGoodDetailActivity a = item("1");
		// The dialog of the first load is kept so the wait below can tell the reload's dialog
		// apart from it.
		final Dialog firstLoad = ShadowDialog.getLatestDialog();
		click(a, R.id.tv_change_goods);
		Intent login = started(LoginActivity.class);
		// When logged out, the exchange button starts the login screen with isFromDetail set.
		assertTrue(login.getBooleanExtra("isFromDetail", false));
		loginAs("2", "lisi", "abcdef"); // 20 points
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		// The reload is over once a dialog newer than the first load's exists and is no longer
		// showing.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != firstLoad && !d.isShowing();
			}
		});

		// For user 2 the checks run quantity, then points. An empty field gives good_no_number, 1
		// piece costs more than the user has, and 3 pieces gives the message naming the count.
		setQuantity(a, "");
		click(a, R.id.tv_change_goods);
		assertEquals(a.getString(R.string.good_no_number), lastToast());
		setQuantity(a, "1");
		click(a, R.id.tv_change_goods);
		assertEquals("亲，您的积分不够兑换宝贝哦", lastToast());
		setQuantity(a, "3");
		click(a, R.id.tv_change_goods);
		assertEquals("亲，您的积分不够兑换3件宝贝哦", lastToast());

		// no stock comes before an empty quantity and too few points
		CreditGoodDetailActivity none = item("4");
		setQuantity(none, "");
		click(none, R.id.tv_change_goods);
		assertEquals("亲，不好意思，库存不足了", lastToast());
		settle();
		// After settling, nothing has started and the user still has 20 points.
		assertNull(nextStarted());
		assertEquals(20, points("2"));
	}
}
