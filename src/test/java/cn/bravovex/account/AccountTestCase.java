package cn.bravovex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.address.AddressAreaSelectActivity;

import com.evrivel.dualmode.bean.AreaBean;

/** Steps the account screens share: typing into fields and going through the three-level area picker. */
public abstract class AccountTestCase extends ShopTestCase {

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the named area on each level of the picker the screen started, and hands its result back. */
	protected static AddressAreaSelectActivity pickArea(Activity caller, String... names) throws Exception {
		Intent start = nextStarted();
		assertEquals(AddressAreaSelectActivity.class.getName(), start.getComponent().getClassName());
		final AddressAreaSelectActivity picker = launch(AddressAreaSelectActivity.class, start);
		final ListView list = picker.findViewById(R.id.listview);
		Object shown = null;
		for (String name : names) {
			final Object before = shown;
			waitUntil(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != before);
			shown = list.getAdapter().getItem(0);
			int pos = 0;
			while (!name.equals(((AreaBean) list.getAdapter().getItem(pos)).getRegion_name())) {
				pos++;
			}
			list.performItemClick(null, pos, pos);
		}
		shadowOf(caller).receiveResult(start, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}
}
