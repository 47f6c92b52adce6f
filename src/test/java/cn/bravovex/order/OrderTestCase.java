package cn.bravovex.order;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.car.CartActivity;
import cn.bravovex.activity.order.OrderSubmitActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Steps the cart and order tests share: a cart put on the stand-in, the cart screen, the confirm screen. */
public abstract class OrderTestCase extends ShopTestCase {

	/** Gives the user these cart lines on the stand-in: goods id and quantity, pair by pair. */
	protected void putCart(String userId, int... goodsAndQuantity) {
		JSONArray lines = new JSONArray();
		for (int i = 0; i < goodsAndQuantity.length; i += 2) {
			JSONObject line = new JSONObject();
			line.put("rec_id", String.valueOf(i / 2 + 1));
			line.put("goods_id", String.valueOf(goodsAndQuantity[i]));
			line.put("quantity", goodsAndQuantity[i + 1]);
			lines.add(line);
		}
		JSONObject carts = server.data.getJSONObject("carts");
		if (carts == null) {
			carts = new JSONObject();
			server.data.put("carts", carts);
		}
		carts.put(userId, lines);
	}

	protected JSONArray cartOnServer(String userId) {
		return server.data.getJSONObject("carts").getJSONArray(userId);
	}

	/** The cart screen with its lines loaded. */
	protected static CartActivity cart() throws Exception {
		final CartActivity a = launch(CartActivity.class);
		final ListView list = list(a, R.id.refresh_listview);
		// The pull-to-refresh header and footer are children too: wait for a laid-out line beside them.
		waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
				|| a.findViewById(R.id.ll_empty_cart).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The list inside a pull-to-refresh view. */
	protected static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** A laid-out row of a list, counted without its header views. */
	protected static View row(ListView list, int pos) {
		return list.getChildAt(list.getHeaderViewsCount() + pos - list.getFirstVisiblePosition());
	}

	/** The confirm screen as the cart's "结算" opens it. */
	protected OrderSubmitActivity confirm() throws Exception {
		click(cart(), R.id.ll_cart_buy);
		return launch(OrderSubmitActivity.class, started(OrderSubmitActivity.class));
	}
}
