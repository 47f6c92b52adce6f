/*
 * Tests the leave-message screen: submitting, with trimming and clearing of the fields; refusing
 * blank input; and its customer-service dialogs. The server's feedback array shows what was
 * actually sent. The service tests add entries to server.data before launching, so the screen
 * reads them when it loads.
 */
package cn.bravovex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.LeaveMessageActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaveMessageTest extends ShopTestCase {

	private static void fill(LeaveMessageActivity a, String title, String content) {
		((EditText) a.findViewById(R.id.et_msg_title)).setText(title);
		((EditText) a.findViewById(R.id.et_message)).setText(content);
	}

	@Test
	public void aMessageIsKeptByTheShopAndTheFieldsClear() throws Exception {
		loginAs("1", "zhangsan", "123456");
		LeaveMessageActivity a = launch(LeaveMessageActivity.class);
		// The spaces around the title are trimmed before sending, as the kept record shows.
		fill(a, " 配送问题 ", "希望周末也能送货");
		click(a, R.id.btn_submit);
		waitUntil(() -> "提交留言成功".equals(lastToast()));
		JSONObject kept = server.data.getJSONArray("feedback").getJSONObject(0);
		assertEquals("1", kept.getString("user_id"));
		assertEquals("配送问题", kept.getString("title"));
		assertEquals("希望周末也能送货", kept.getString("content"));
		// After a successful submit, both fields are cleared.
		assertEquals("", text(a, R.id.et_msg_title));
		assertEquals("", text(a, R.id.et_message));
	}

	@Test
	public void anEmptyTitleOrContentIsRefused() throws Exception {
		loginAs("1", "zhangsan", "123456");
		LeaveMessageActivity a = launch(LeaveMessageActivity.class);
		// A title of only spaces counts as empty and is refused before any request is made.
		fill(a, "   ", "希望周末也能送货");
		click(a, R.id.btn_submit);
		assertEquals("标题不能为空", lastToast());
		fill(a, "配送问题", " ");
		click(a, R.id.btn_submit);
		assertEquals("留言信息不能为空", lastToast());
		// settle lets pending work finish, so an empty feedback array proves nothing was sent.
		settle();
		assertEquals(0, server.data.getJSONArray("feedback").size());
		// A refused submit leaves the fields as typed.
		assertEquals("配送问题", text(a, R.id.et_msg_title));
	}

	/** Taps row pos of the customer-service dialog, which hands its number to the QQ chat stand-in. */
	private static void tapQQ(LeaveMessageActivity a, int pos) {
		click(a, R.id.btn_service);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) dialog.findViewById(R.id.lv_qq_service)).performItemClick(pos);
	}

	@Test
	public void theServiceDialogHandsTheNumberAfterTheFirstColonToQQ() throws Exception {
		JSONArray qq = server.data.getJSONObject("service").getJSONArray("qq");
		// Two entries are appended to the service list, one without a colon and one with a label
		// before its colon.
		qq.add("80055555");
		qq.add("售后客服：80067890");
		LeaveMessageActivity a = launch(LeaveMessageActivity.class);
		settle();
		tapQQ(a, 0);
		tapQQ(a, 2);
		// Rows 0 and 2 must pass without any toast, and row 3 must show the error toast.
		assertNull("the QQ stand-in takes only digits", ShadowToast.getLatestToast());
		tapQQ(a, 3);
		assertEquals("出错了", lastToast());
	}

	@Test
	public void theServicePhoneIsCalledAfterItsConfirmDialog() throws Exception {
		LeaveMessageActivity a = launch(LeaveMessageActivity.class);
		settle();
		click(a, R.id.btn_phone);
		// The confirm dialog reuses the delete dialog's layout ids for its message and confirm
		// button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打客服电话吗?", ((android.widget.TextView) dialog.findViewById(R.id.tv_dialog_delete_message))
				.getText().toString());
		dialog.findViewById(R.id.tv_dialog_delete_confirm).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming starts a direct ACTION_CALL to the service number as a tel: URI.
		assertEquals("tel:400-820-6688", call.getDataString());
	}
}
