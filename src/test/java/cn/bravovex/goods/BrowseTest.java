/*
 * Checks the browse tab, the category tree and the brand grid. A tapped cell opens the goods list
 * with the cate_id, name and fromCategory of that cell. Each screen still fills from what it kept
 * after the network is cut or the server's categories are emptied.
 */
package cn.bravovex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.BrandActivity;
import cn.bravovex.activity.CategoryActivity;
import cn.bravovex.activity.HomeSearchActivity;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BrowseTest extends ShopTestCase {

	/**
	 * With no active network info the app sees no connection, so screens launched after this must
	 * fill from what they kept.
	 */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Taps a cell and answers the goods list it opens. */
	private static Intent tap(AdapterView<?> view, int position) {
		// The position picks the cell, and nextStarted() takes the intent off the queue, so the
		// next tap is checked on its own.
		view.performItemClick(null, position, position);
		Intent next = nextStarted();
		assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void theBrowseTabShowsCategoriesAndBrandsAlsoOffline() throws Exception {
		HomeSearchActivity a = launch(HomeSearchActivity.class);
		final GridView cates = a.findViewById(R.id.gridview);
		final GridView brands = a.findViewById(R.id.gridview2);
		// Both grids fill asynchronously, each to 8 cells.
		waitUntil(() -> cates.getCount() == 8 && brands.getCount() == 8);
		Intent cate = tap(cates, 1);
		assertEquals("2", cate.getStringExtra("cate_id"));
		assertEquals("刹车系统", cate.getStringExtra("name"));
		assertTrue(cate.getBooleanExtra("fromCategory", false));
		Intent brand = tap(brands, 2);
		assertEquals("3", brand.getStringExtra("cate_id"));
		// The default passed is true, so the assertion only holds if the brand cell sends false.
		assertFalse(brand.getBooleanExtra("fromCategory", true));
		click(a, R.id.rl_category_item);
		assertEquals(CategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(a, R.id.tv_more_brand);
		assertEquals(BrandActivity.class.getName(), nextStarted().getComponent().getClassName());

		offline();
		a = launch(HomeSearchActivity.class);
		assertEquals(8, ((GridView) a.findViewById(R.id.gridview)).getCount());
		// Offline, the brand at position 2 still carries its name, so the kept data includes
		// names.
		assertEquals("曼牌", tap((GridView) a.findViewById(R.id.gridview2), 2).getStringExtra("name"));
	}

	@Test
	public void theCategoryTreeOpensALeafAndIsKeptForLater() throws Exception {
		CategoryActivity a = launch(CategoryActivity.class);
		final ListView tree = a.findViewById(R.id.listview);
		waitUntil(() -> tree.getCount() == 8);
		// Tapping row 1 opens it, growing the tree from 8 to 10 rows; row 3 is then a leaf that
		// opens its goods.
		tree.performItemClick(null, 1, 1);
		assertEquals(10, tree.getCount());
		Intent leaf = tap(tree, 3);
		assertEquals("22", leaf.getStringExtra("cate_id"));
		assertEquals("刹车盘", leaf.getStringExtra("name"));

		// With the server's categories emptied, a new screen still shows 8 rows.
		server.data.put("categories", new JSONArray());
		ListView again = launch(CategoryActivity.class).findViewById(R.id.listview);
		assertEquals(8, again.getCount());
	}

	@Test
	public void theBrandGridOpensABrandAndIsKeptForLater() throws Exception {
		BrandActivity a = launch(BrandActivity.class);
		// The pull-to-refresh wrapper holds the grid itself, whose count and clicks are what is
		// checked.
		final GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_brand)).getRefreshableView();
		waitUntil(() -> grid.getCount() == 8);
		Intent brand = tap(grid, 7);
		assertEquals("8", brand.getStringExtra("cate_id"));
		assertEquals("布雷博", brand.getStringExtra("name"));

		offline();
		a = launch(BrandActivity.class);
		assertEquals(8, ((PullToRefreshGridView) a.findViewById(R.id.gv_brand)).getRefreshableView().getCount());
	}
}
