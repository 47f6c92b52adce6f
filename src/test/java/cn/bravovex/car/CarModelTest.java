/*
 * Tests the car picker. It walks the brand list with its series, the model-and-year list of a
 * series, and the goods list they lead to. It also covers the letter-bar jump, a retry after a
 * failed series load and the empty-result toasts. row() searches only the list's visible children
 * after a 100 ms looper step, so it returns null until the list has drawn the row, and tapRow
 * waits for that. goodsShown reads the shown goods ids through SearchTest's helpers and can be
 * called from other tests in the package.
 */
package cn.bravovex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.car.CarModelActivity;
import cn.bravovex.activity.car.CarModelActivity2;
import cn.bravovex.activity.goods.GoodsListActivity;
import cn.bravovex.goods.SearchTest;
import cn.bravovex.stub.ShopServer;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarModelTest extends ShopTestCase {

	/** The visible row of the list that shows the text, or null (the list is laid out first). */
	private static View row(ExpandableListView list, String text) {
		// Advancing the looper lays out rows that were just expanded or scrolled in before the
		// search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			// findViewsWithText matches by case-insensitive substring, so the first visible row
			// that contains the text wins.
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row that shows the text once it is on screen. */
	private static void tapRow(final ExpandableListView list, final String text) throws Exception {
		waitUntil(() -> row(list, text) != null);
		View row = row(list, text);
		// The click goes through the list's item-click path with the row's position and id, as a
		// real tap does.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The ids of the goods that the goods list started with this intent shows. */
	static List<String> goodsShown(Intent started) throws Exception {
		assertEquals(GoodsListActivity.class.getName(), started.getComponent().getClassName());
		final ListView list = launch(GoodsListActivity.class, started).findViewById(R.id.listView);
		waitUntil(() -> !SearchTest.shown(list).isEmpty());
		return SearchTest.ids(list);
	}

	@Test
	public void brandSeriesModelAndYearLeadToTheGoodsOfThatCar() throws Exception {
		ExpandableListView brands = launch(CarModelActivity.class).findViewById(R.id.listview);
		tapRow(brands, "奥迪");
		tapRow(brands, "A4L");
		// Tapping a series starts the second picker with that series' models in a string list.
		Intent models = started();
		assertEquals(Arrays.asList("2.0T 自动", "1.8T 手动"), models.getStringArrayListExtra("jsonArray"));

		CarModelActivity2 second = launch(CarModelActivity2.class, models);
		ExpandableListView list = second.findViewById(R.id.listview);
		tapRow(list, "2.0T 自动");
		tapRow(list, "2018");
		Intent goods = started();
		// The chosen name joins brand, model and year with spaces.
		assertEquals("奥迪 2.0T 自动 2018", goods.getStringExtra("selectedCartSetName"));
		// the goods that fit the 2018 A4L 2.0T, newest first; not those of its 2017 twin (1, 3, 5, 11)
		assertEquals(Arrays.asList("18", "16", "14"), goodsShown(goods));
	}

	@Test
	public void aLetterJumpsToItsHeaderAfterASecondBrandIsOpened() throws Exception {
		CarModelActivity a = launch(CarModelActivity.class);
		ExpandableListView brands = a.findViewById(R.id.listview);
		tapRow(brands, "奥迪");
		waitUntil(() -> row(brands, "A4L") != null);
		brands.setSelectedGroup(6);
		tapRow(brands, "大众");
		waitUntil(() -> row(brands, "速腾") != null);
		// the bar holds A B D F, each 20dp tall: the middle of the second is B
		tap(a.findViewById(R.id.ll_keys), 5, a.getResources().getDisplayMetrics().density * 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The first visible item must be the B header, even with two brands open above it.
		assertEquals("B", brands.getItemAtPosition(brands.getFirstVisiblePosition()));
	}

	@Test
	public void aBrandWhoseSeriesFailedToLoadLoadsThemOnTheNextTap() throws Exception {
		ExpandableListView brands = launch(CarModelActivity.class).findViewById(R.id.listview);
		tapRow(brands, "奥迪");
		waitUntil(() -> row(brands, "A4L") != null);
		ShopServer.Handler levels = server.handler("brand", "getLevelId");
		// A throwing handler makes the series load fail with the request-failure toast; once the
		// saved handler is back, the same brand loads on the next tap.
		server.on("brand", "getLevelId", req -> {
			throw new IllegalStateException("server down");
		});
		brands.setSelectedGroup(6);
		tapRow(brands, "大众");
		waitUntil(() -> "请求失败，请稍后重试".equals(lastToast()));
		server.on("brand", "getLevelId", levels);
		tapRow(brands, "大众");
		settle();
		assertNotNull(row(brands, "速腾"));
	}

	@Test
	public void aSeriesOrAYearWithNothingLeftSaysSo() throws Exception {
		ExpandableListView brands = launch(CarModelActivity.class).findViewById(R.id.listview);
		tapRow(brands, "大众");
		waitUntil(() -> row(brands, "高尔夫") != null);
		// With every car of the series removed, its tap ends in the no-result toast and starts no
		// screen.
		server.data.getJSONArray("car_models").removeIf(car -> "高尔夫".equals(((JSONObject) car).getString("carSet")));
		tapRow(brands, "高尔夫");
		waitUntil(() -> "暂无搜索结果".equals(lastToast()));
		assertNull(nextStarted());

		tapRow(brands, "速腾");
		ExpandableListView list = launch(CarModelActivity2.class, started()).findViewById(R.id.listview);
		tapRow(list, "1.6L 手动");
		waitUntil(() -> row(list, "2016") != null);
		// With every car's goods ids cleared, the year tap finds no goods and gives its own
		// no-result toast.
		for (Object car : server.data.getJSONArray("car_models")) {
			((JSONObject) car).getJSONArray("goods_ids").clear();
		}
		tapRow(list, "2016");
		waitUntil(() -> "暂无此搜索结果".equals(lastToast()));
		assertNull(nextStarted());
	}
}
