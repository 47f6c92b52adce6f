/*
 * Drives the personal-centre screens under Robolectric against the test shop server. It checks the
 * counts, the daily sign-in, the service-call dialog, where each row leads, profile field edits
 * and the head-photo upload. openPersonal logs in and wraps the server's user-info handler so it
 * can count replies. It stores a marker coin value while the screen starts, then puts the real
 * value back and broadcasts the update action, so only the reload fills the drawn rows. Navigation
 * goes through clickOpens, which clicks a view and asserts which screen the next started intent
 * names. Child screens are launched from that intent, and their results are handed back with
 * receiveResult before the main looper is idled.
 */
package cn.bravovex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.stub.ShopServer;
import cn.bravovex.activity.address.AddressManagerActivity;
import cn.bravovex.activity.CouponActivity;
import cn.bravovex.activity.FavoriteActivity;
import cn.bravovex.activity.LeaveMessageActivity;
import cn.bravovex.activity.MessageActivity;
import cn.bravovex.activity.creditshop.CreditsShopListActivity;
import cn.bravovex.activity.more.MoreActivity;
import cn.bravovex.activity.more.SettingActivity;
import cn.bravovex.activity.order.OrderActivity;
import cn.bravovex.activity.personal.PersonalActivity;
import cn.bravovex.activity.personal.PersonalEditActivity;
import cn.bravovex.activity.personal.PersonalEditOtherActivity;
import cn.bravovex.activity.personal.PersonalEditSexActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class PersonalTest extends AccountTestCase {

	/**
	 * Returns the centre only once it shows the logged-in name and the restored coin count, so
	 * callers can read any count row right away.
	 */
	private PersonalActivity openPersonal(String id, String name, String pwd) throws Exception {
		loginAs(id, name, pwd);
		// The counts land in the rows the list has drawn: let its first frame come, then reload as log-in does.
		// The start's two loads answer a marker, so only the reload can show the user's real coins.
		final String coins = server.user(id).getString("can_use_coin");
		// Counts answered user-info requests; the wrapper calls the saved handler first, so each
		// reply is the one the server would give anyway.
		final AtomicInteger answered = new AtomicInteger();
		final ShopServer.Handler info = server.handler("user", "get_user_info");
		server.on("user", "get_user_info", req -> {
			Object reply = info.handle(req);
			answered.incrementAndGet();
			return reply;
		});
		// While -1 is stored, no load from the start can put up the real count, so the final wait
		// cannot pass on one of those loads.
		server.user(id).put("can_use_coin", "-1");
		final PersonalActivity p = launch(PersonalActivity.class);
		// Advancing the looper clock 100 ms lets the list draw its first frame and the start send
		// its requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Both start loads must be answered before the real value goes back, or one of them could
		// read it and pass the final wait without the reload.
		waitUntil(() -> answered.get() == 2);
		server.user(id).put("can_use_coin", coins);
		// The broadcast triggers the reload; the wait needs both the name and the restored count,
		// e.g. 500 for user 1.
		p.sendBroadcast(new Intent(PersonalActivity.ACTION_UPDATE_DATA));
		waitUntil(() -> name.equals(text(p, R.id.tv_person_name)) && coins.equals(text(p, R.id.myCoinCountTv)));
		return p;
	}

	/**
	 * Returns the started intent so callers can read its extras or launch the screen from it.
	 */
	private static Intent clickOpens(Activity a, int id, Class<?> screen) {
		click(a, id);
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void personalCentreShowsTheCountsSignsInOnceAndCallsTheService() throws Exception {
		// Three favourite ids for user 1, so the favourites count below reads 3.
		server.data.put("favorites", JSONObject.parseObject("{\"1\":[\"1\",\"2\",\"3\"]}"));
		final PersonalActivity p = openPersonal("1", "zhangsan", "123456");
		assertEquals("500", text(p, R.id.myCoinCountTv));
		assertEquals("3", text(p, R.id.myCollectCountTv));
		assertEquals("2", text(p, R.id.myCouponCountTv));
		assertEquals("400-820-6688", text(p, R.id.mServicePhoneTv));
		assertEquals("签到", text(p, R.id.tv_signin));

		// Signing in adds 5 points: the stored coins go from 500 to 505 and the label turns to its
		// signed-in text.
		click(p, R.id.tv_signin);
		waitUntil(() -> "已签到".equals(text(p, R.id.tv_signin)));
		assertEquals("签到成功，获得5积分", lastToast());
		assertEquals("505", server.user("1").getString("can_use_coin"));
		// A second tap must not pay again; settle lets any request it sends finish before the
		// stored value is read.
		click(p, R.id.tv_signin);
		settle();
		assertEquals("signed in once a day", "505", server.user("1").getString("can_use_coin"));

		// The call row asks for confirmation in a dialog; confirming starts ACTION_CALL with a
		// tel: URI built from the shown service number.
		click(p, R.id.mCallServicePhoneRl);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete_confirm).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-820-6688", call.getData().toString());
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void onASmallScreenTheCountsComeBackWithTheirRow() throws Exception {
		PersonalActivity p = openPersonal("1", "zhangsan", "123456");
		ListView list = p.findViewById(R.id.mZoomListView);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500", text(p, R.id.myCoinCountTv));
	}

	@Test
	public void everyRowOfThePersonalCentreOpensItsScreen() throws Exception {
		PersonalActivity p = openPersonal("1", "zhangsan", "123456");
		// The two arrays pair up by index: the all-orders row passes type 0, then 11, 20, 30 and
		// 40; the -1 default makes a missing extra fail.
		int[] orderRows = {R.id.mMyOrderRl, R.id.mNoPayOrderLL, R.id.mNoSendOrderLL, R.id.mNoReceiveOrderLL, R.id.mFinishOrderLL};
		int[] types = {0, 11, 20, 30, 40};
		for (int i = 0; i < orderRows.length; i++) {
			assertEquals(types[i], clickOpens(p, orderRows[i], OrderActivity.class).getIntExtra("type", -1));
		}
		// Each entry pairs a view id with the screen its click must start; the edit, message and
		// setting screens each have two entries.
		Object[][] rows = {
				{R.id.mPersonalAddressLL, AddressManagerActivity.class},
				{R.id.mPersonalInfoLL, PersonalEditActivity.class},
				{R.id.iv_person_head, PersonalEditActivity.class},
				{R.id.mPersonalMsgCenterLL, MessageActivity.class},
				{R.id.fl_message_layout, MessageActivity.class},
				{R.id.mSendMessageRl, LeaveMessageActivity.class},
				{R.id.myCollectLL, FavoriteActivity.class},
				{R.id.myCouponLL, CouponActivity.class},
				{R.id.mCreditShopRl, CreditsShopListActivity.class},
				{R.id.mAbountUsRl, MoreActivity.class},
				{R.id.mSettingRl, SettingActivity.class},
				{R.id.fl_setting_layout, SettingActivity.class}};
		// Started screens are only recorded, not brought to the front, so every click lands on the
		// same centre.
		for (Object[] row : rows) {
			clickOpens(p, (Integer) row[0], (Class<?>) row[1]);
		}
	}

	@Test
	public void profileEditsTheEmptyEmailThenTheNameAndGenderAndKeepsEachEdit() throws Exception {
		// User 2's stored email is empty, so the email field shows its hint text.
		PersonalActivity p = openPersonal("2", "lisi", "abcdef");
		final PersonalEditActivity edit = launch(PersonalEditActivity.class, clickOpens(p, R.id.mPersonalInfoLL, PersonalEditActivity.class));
		assertEquals("13800000002", text(edit, R.id.tv_phone));
		// Tapping the phone only shows a toast that refuses the change.
		click(edit, R.id.tv_phone);
		assertEquals("暂不支持手机号码更改", lastToast());
		assertEquals("点击编辑", ((TextView) edit.findViewById(R.id.tv_email)).getHint().toString());

		// Once an email is saved, tapping it is refused like the phone.
		edit(edit, R.id.tv_email, "email", "lisi@example.com");
		assertEquals("lisi@example.com", text(edit, R.id.tv_email));
		click(edit, R.id.tv_email);
		assertEquals("暂不支持邮箱更改", lastToast());
		edit(edit, R.id.tv_real_name, "real_name", "李四");

		// The gender picker closes itself after a choice; its result code and intent are handed to
		// the editor, as for the text fields.
		Intent sexStart = clickOpens(edit, R.id.tv_sex, PersonalEditSexActivity.class);
		final PersonalEditSexActivity sex = launch(PersonalEditSexActivity.class, sexStart);
		click(sex, R.id.rl_sex_girl);
		waitUntil(sex::isFinishing);
		shadowOf(edit).receiveResult(sexStart, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("女", text(edit, R.id.tv_sex));

		// Every edit must reach the server record: gender 2 for the girl row, and the phone as
		// before.
		JSONObject user = server.user("2");
		assertEquals("lisi@example.com", user.getString("email"));
		assertEquals("李四", user.getString("real_name"));
		assertEquals("2", user.getString("gender"));
		assertEquals("13800000002", user.getString("phone_mob"));
	}

	/** Opens the editor of one field from the profile, saves the new value and hands the result back. */
	private static void edit(PersonalEditActivity edit, int field, String key, String value) throws Exception {
		Intent start = clickOpens(edit, field, PersonalEditOtherActivity.class);
		// The field editor learns which field it changes from update_key, e.g. email for the email
		// row.
		assertEquals(key, start.getStringExtra("update_key"));
		final PersonalEditOtherActivity other = launch(PersonalEditOtherActivity.class, start);
		type(other, R.id.et_edit_info, value);
		click(other, R.id.btn_save);
		// Saving is not synchronous, so the test waits for the editor to finish before taking its
		// result.
		waitUntil(other::isFinishing);
		// Robolectric does not pass results between screens by itself, so the field editor's
		// result is handed to the profile by hand.
		shadowOf(edit).receiveResult(start, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a photo from the album on the profile screen and hands back a cropped picture of it. */
	private static void pickAndCropHead(PersonalEditActivity edit) {
		click(edit, R.id.iv_head);
		// The head tap opens a popup window, not a dialog, so its buttons are found through the
		// latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The album reply carries the picked photo's URI, and the crop request must carry that
		// same URI as its data.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = nextStarted();
		assertEquals(photo, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop reply carries a red 200x200 bitmap in its data extra; handing it over starts
		// the upload.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void theHeadPhotoIsCroppedAndUploadedOrTheFailureShown() throws Exception {
		// The editor is launched directly, without going through the centre.
		loginAs("1", "zhangsan", "123456");
		PersonalEditActivity edit = launch(PersonalEditActivity.class);
		final String before = server.user("1").getString("portrait");
		pickAndCropHead(edit);
		// Success shows as a change of the stored portrait value; the toast check then rules out
		// the failure message.
		waitUntil(() -> !before.equals(server.user("1").getString("portrait")));
		assertNotEquals("上传头像失败", lastToast());

		// Camera permission is granted before the take-photo button is pressed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(edit, R.id.iv_head);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture intent asks the camera to write to a content URI of the app's file provider.
		assertEquals("cn.bravovex.fileProvider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		// The camera reply carries no data, so the editor crops the file it gave the camera.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals("the photo the camera wrote is cropped", "file", nextStarted().getData().getScheme());

		// Logged in as user 9, the same pick and crop must end in the upload-failure toast.
		loginAs("9", "nobody", "x");
		pickAndCropHead(launch(PersonalEditActivity.class));
		waitUntil(() -> "上传头像失败".equals(lastToast()));
	}
}
