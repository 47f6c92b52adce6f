/*
 * Drives the address list, the add/edit form and the three-level area picker against the stub
 * ShopServer, checking both the screens and the server's stored data. The child screens are
 * launched by hand from the intents the list asked to start. Their result reaches the list only
 * through receiveResult, which is what makes the list reload.
 */
package cn.bravovex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.stub.ShopServer;
import cn.bravovex.activity.address.AddressAddActivity;
import cn.bravovex.activity.address.AddressAreaSelectActivity;
import cn.bravovex.activity.address.AddressManagerActivity;

import com.alibaba.fastjson.JSONArray;
import com.evrivel.dualmode.adapter.list.AddressListAdapter;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.AreaBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class AddressTest extends AccountTestCase {

	/**
	 * The ListView's adapter is a HeaderViewListAdapter wrapped around the address adapter, so the
	 * cast reaches through it to the address rows.
	 */
	private static AddressListAdapter rows(AddressManagerActivity m) {
		ListView list = m.findViewById(R.id.listview);
		return (AddressListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a fresh row view for that position, so clicks on it reach the listeners the adapter
	 * binds.
	 */
	private static View row(AddressManagerActivity m, int pos) {
		return rows(m).getView(pos, null, (ListView) m.findViewById(R.id.listview));
	}

	/**
	 * Joins each row's default flag in list order. For example, "YN" means the first row is the
	 * default and the second is not.
	 */
	private static String defaults(AddressManagerActivity m) {
		String flags = "";
		for (int i = 0; i < rows(m).getCount(); i++) {
			flags += ((AddressBean) rows(m).getItem(i)).getIs_default();
		}
		return flags;
	}

	/** Saves the add or edit form and hands its result back to the list, which reloads. */
	private static void save(AddressManagerActivity m, Intent start, AddressAddActivity add) throws Exception {
		click(add, R.id.btn_save);
		// Finishing means the save reply has arrived. Only then is the form's result handed to the
		// list.
		waitUntil(add::isFinishing);
		shadowOf(m).receiveResult(start, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/**
	 * rowsAfter is the count the list must reach after its reload, which shows the new address was
	 * stored and fetched back.
	 */
	private static void addAddress(final AddressManagerActivity m, String name, String phone, String detail, final int rowsAfter,
			String... area) throws Exception {
		click(m, R.id.btn_add_addr);
		// The add button only asks to start the form. The test launches the form from that intent
		// so the result can be matched to it.
		Intent start = nextStarted();
		AddressAddActivity add = launch(AddressAddActivity.class, start);
		type(add, R.id.et_user_name, name);
		type(add, R.id.et_add_phoned, phone);
		type(add, R.id.et_add_detail, detail);
		click(add, R.id.rl_add_area);
		pickArea(add, area);
		save(m, start, add);
		waitUntil(() -> rows(m).getCount() == rowsAfter);
	}

	@Test
	public void addTwoAddressesMakeTheSecondTheDefaultAndDeleteTheFirst() throws Exception {
		loginAs("2", "lisi", "abcdef");
		final AddressManagerActivity m = launch(AddressManagerActivity.class);
		// The empty-list panel appears once the first load has come back with no addresses.
		waitUntil(() -> m.findViewById(R.id.rl_address_null).getVisibility() == View.VISIBLE);

		addAddress(m, "李四", "13800000002", "人民路8号", 1, "上海市", "上海市", "浦东新区");
		addAddress(m, "王五", "13900000003", "深南大道100号", 2, "广东省", "深圳市", "南山区");
		assertEquals(View.GONE, m.findViewById(R.id.rl_address_null).getVisibility());
		View second = row(m, 1);
		assertEquals("王五", ((TextView) second.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("广东省深圳市南山区深南大道100号", ((TextView) second.findViewById(R.id.tv_address)).getText().toString());
		// The first address added became the default and the second did not.
		assertEquals("YN", defaults(m));

		// Making the second address the default clears the first one's flag, so exactly one row
		// stays Y.
		second.findViewById(R.id.iv_default_address).performClick();
		waitUntil(() -> "设置成功".equals(lastToast()));
		assertEquals("NY", defaults(m));
		assertEquals("默认地址", ((TextView) row(m, 1).findViewById(R.id.tv_default_address)).getText().toString());

		row(m, 0).findViewById(R.id.ll_delete).performClick();
		// Delete asks for confirmation in a dialog, and the request goes out only after the
		// confirm button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete_confirm).performClick();
		waitUntil(() -> "删除成功".equals(lastToast()));
		// The remaining address is still the default, and the server keeps only that one under
		// user 2's key.
		assertEquals("Y", defaults(m));
		JSONArray kept = server.data.getJSONObject("addresses").getJSONArray("2");
		assertEquals(1, kept.size());
		assertEquals("王五", kept.getJSONObject(0).getString("consignee"));
		assertEquals("Y", kept.getJSONObject(0).getString("is_default"));
		assertEquals("321", kept.getJSONObject(0).getString("region_id"));
	}

	@Test
	public void editingAnAddressKeepsItsAreaAndChangesTheConsignee() throws Exception {
		loginAs("1", "zhangsan", "123456");
		final AddressManagerActivity m = launch(AddressManagerActivity.class);
		waitUntil(() -> rows(m).getCount() == 1);
		row(m, 0).findViewById(R.id.ll_edit).performClick();
		Intent start = nextStarted();
		AddressAddActivity edit = launch(AddressAddActivity.class, start);
		// The edit form opens with the stored area, joined by spaces. Saving without picking an
		// area again must keep the stored region id.
		assertEquals("北京市 北京市 东城区", text(edit, R.id.tv_area));
		type(edit, R.id.et_user_name, "张三丰");
		save(m, start, edit);
		waitUntil(() -> "张三丰".equals(((AddressBean) rows(m).getItem(0)).getConsignee()));
		assertEquals("111", server.data.getJSONObject("addresses").getJSONArray("1").getJSONObject(0).getString("region_id"));
	}

	@Test
	public void theAddressFormChecksEachFieldInTurn() throws Exception {
		loginAs("2", "lisi", "abcdef");
		AddressAddActivity add = launch(AddressAddActivity.class);
		// Each step fills in one more field and expects the toast for the next problem. The
		// 10-digit phone must fail the format check, and the 11-digit one must pass it.
		String[][] steps = {
				{null, "请填写收货人姓名"},
				{"name", "请填写手机号码"},
				{"phone", "请输入正确的手机号码"},
				{"phone-ok", "请选择所在地区"},
				{"area", "请输入详细地址"}};
		for (String[] step : steps) {
			if ("name".equals(step[0])) {
				type(add, R.id.et_user_name, "李四");
			} else if ("phone".equals(step[0])) {
				type(add, R.id.et_add_phoned, "1380000000");
			} else if ("phone-ok".equals(step[0])) {
				type(add, R.id.et_add_phoned, "13800000002");
			} else if ("area".equals(step[0])) {
				click(add, R.id.rl_add_area);
				pickArea(add, "北京市", "北京市", "西城区");
			}
			click(add, R.id.btn_save);
			assertEquals(step[1], lastToast());
		}
		// settle lets any outstanding request finish, so the null check shows that no save for
		// user 2 reached the server.
		settle();
		assertNull("nothing was sent", server.data.getJSONObject("addresses").get("2"));
	}

	@Test
	public void theAreaPickerGoesDownThreeLevelsAndReturnsTheLastId() throws Exception {
		// Wraps the server's own area handler. Of the requests whose parent_id is not "0", the
		// first one throws once, and all others pass through.
		final ShopServer.Handler areas = server.handler("area", "list");
		final AtomicBoolean failed = new AtomicBoolean();
		server.on("area", "list", req -> {
			if (!"0".equals(req.get("parent_id")) && !failed.getAndSet(true)) {
				throw new IllegalStateException("the first lower level fails once");
			}
			return areas.handle(req);
		});
		final AddressAreaSelectActivity picker = launch(AddressAreaSelectActivity.class);
		final ListView list = picker.findViewById(R.id.listview);
		String[][] levels = {{"北京市", "上海市", "广东省"}, {"广州市", "深圳市"}, {"南山区", "福田区"}};
		String[] taps = {"广东省", "深圳市", "福田区"};
		// The address line expected before each tap: empty at first, then the names picked so far
		// joined without spaces.
		String[] shown = {"", "广东省", "广东省深圳市"};
		for (int level = 0; level < 3; level++) {
			final String first = levels[level][0];
			// Each level is recognized by the name in its first row. Counts alone are not enough,
			// because the second and third levels both have two rows.
			waitUntil(() -> list.getAdapter().getCount() > 0
					&& first.equals(((AreaBean) list.getAdapter().getItem(0)).getRegion_name()));
			assertEquals(levels[level].length, list.getAdapter().getCount());
			assertEquals(shown[level], text(picker, R.id.tv_address));
			int pos = java.util.Arrays.asList(levels[level]).indexOf(taps[level]);
			list.performItemClick(null, pos, pos);
			shadowOf(Looper.getMainLooper()).idle();
			// The first tap hits the failing request, so the picker must show a toast and leave
			// the address line empty. The second tap retries.
			if (level == 0) {
				waitUntil(() -> lastToast() != null);
				assertEquals("the failed tap is taken back", "", text(picker, R.id.tv_address));
				list.performItemClick(null, pos, pos);
			}
		}
		// The result carries the joined area names and the region id of the last level picked.
		assertEquals("广东省深圳市福田区", shadowOf(picker).getResultIntent().getStringExtra("area"));
		assertEquals("322", shadowOf(picker).getResultIntent().getStringExtra("region_id"));
	}
}
