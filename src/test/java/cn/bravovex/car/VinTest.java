/*
 * Checks that a VIN typed into the car search and a VIN read from a photo both reach the same car
 * set and goods list. It also checks that the home scan icon waits for camera permission, that
 * malformed or unknown VINs are turned away, and that the search history keeps ten entries. No
 * real camera is used: photograph() writes a PNG where ShowVINActivity picks it up, so it must run
 * before that screen is launched. DeviceCamera replaces the camera shadow only in the test that
 * names it in @Config.
 */
package cn.bravovex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.HomeActivity;
import cn.bravovex.activity.car.CarSearchActivity;
import cn.bravovex.activity.more.ScanVINCodeActivity;
import cn.bravovex.activity.more.ShowVINActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class VinTest extends ShopTestCase {

	/** A VIN of the 2018 A4L 2.0T (vin_prefix LFV3A28L in car-data.json). */
	private static final String VIN = "LFV3A28L8J3051726";

	/** Puts the picture the camera would have taken where the scanner leaves its crop: the text drawn big and clear. */
	private static void photograph(String text) throws Exception {
		BufferedImage img = new BufferedImage(1000, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// Pixels of a new TYPE_INT_RGB image start at zero, which is black, so this fill is what
		// makes the background white under the black text.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1000, 160);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 90));
		// The text starts 20 pixels in from the left, with its baseline at 115 of the 160-pixel
		// height.
		g.drawString(text, 20, 115);
		g.dispose();
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "taixinglong/");
		dir.mkdirs();
		// The file has the same name on every call, so a later call replaces the picture written
		// by an earlier one.
		ImageIO.write(img, "png", new File(dir, "picture_vin2.png"));
	}

	/** Taps a key of the VIN keyboard. */
	private static void tapKey(KeyboardView keyboard, int code) {
		// Every key whose first code matches is tapped at the centre of its rectangle, so the
		// view's own touch handling decides which key was hit.
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				tap(keyboard, key.x + key.width / 2, key.y + key.height / 2);
			}
		}
	}

	/**
	 * Only types and submits; callers check the outcome through the toast or the started intent.
	 */
	private static void search(CarSearchActivity search, String vin) {
		((EditText) search.findViewById(R.id.et_search)).setText(vin);
		click(search, R.id.btn_search);
	}

	@Test
	public void aTypedVinAndAPhotographedVinLeadToTheSameGoods() throws Exception {
		search(launch(CarSearchActivity.class), VIN);
		// started() returns the intent the search screen started; its car set name and goods are
		// the baseline the scanned path must match.
		Intent typed = started();
		assertEquals("一汽奥迪 2.0T 自动 2018", typed.getStringExtra("selectedCartSetName"));
		assertEquals(Arrays.asList("18", "16", "14"), CarModelTest.goodsShown(typed));

		// the home scan icon opens the scanner only once the camera may be used
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.iv_scan);
		// Before the grant, the icon only raises the settings toast and starts nothing.
		assertEquals("请前往设置开启相机权限", lastToast());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(home, R.id.iv_scan);
		Intent scan = started();
		assertEquals(ScanVINCodeActivity.class.getName(), scan.getComponent().getClassName());
		// Launching the scanner shows that the intent it received can open it; its camera never
		// produces a crop here.
		launch(ScanVINCodeActivity.class, scan);

		// the shadow camera takes no picture: the test puts the shot the scanner would have cropped, then opens what it opens
		photograph(VIN);
		ShowVINActivity show = launch(ShowVINActivity.class);
		// Recognition finishes asynchronously, so the test waits for all 17 characters before
		// comparing.
		waitUntil(() -> text(show, R.id.et_show_vin).length() == 17);
		assertEquals(VIN, text(show, R.id.et_show_vin));
		KeyboardView keyboard = show.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// KEYCODE_DELETE drops the last character. Typing '6', the VIN's last character, widens to
		// its int key code and restores all 17. KEYCODE_DONE then submits the field as the search
		// does.
		tapKey(keyboard, Keyboard.KEYCODE_DELETE);
		assertEquals(VIN.substring(0, 16), text(show, R.id.et_show_vin));
		tapKey(keyboard, '6');
		tapKey(keyboard, Keyboard.KEYCODE_DONE);
		Intent scanned = started();
		// Comparing with the typed intent rather than a literal ties both paths to one result.
		assertEquals(typed.getStringExtra("selectedCartSetName"), scanned.getStringExtra("selectedCartSetName"));
		assertEquals(Arrays.asList("18", "16", "14"), CarModelTest.goodsShown(scanned));
	}

	/** A device's camera: it stops its preview to take a picture (Robolectric's own keeps it running). */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Static so the test can reach the shadow of the camera the activity opened; it stays null
		 * until takePicture runs.
		 */
		static DeviceCamera last;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			last = this;
			// Stopping first means isPreviewing() is false after the shot unless the scanner
			// starts the preview again.
			stopPreview();
			super.takePicture(shutter, raw, jpeg);
		}
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void aShotThatGivesNoPictureLeavesThePreviewOnForTheNext() throws Exception {
		ScanVINCodeActivity scan = launch(ScanVINCodeActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.surfaceView))
				.getFakeSurfaceHolder();
		// Each registered callback is told the surface exists, as happens for a real view when its
		// surface is created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		click(scan, R.id.iv_take_picture);
		// A shot with no picture data opens no next screen, and the preview must be running again
		// for the next shot.
		assertNull(nextStarted());
		assertTrue(DeviceCamera.last.isPreviewing());
	}

	@Test
	public void aShotOfPartOfAVinIsNotRecognised() throws Exception {
		// Only the first 8 of the 17 characters are drawn.
		photograph(VIN.substring(0, 8));
		ShowVINActivity show = launch(ShowVINActivity.class);
		waitUntil(() -> "识别失败，请重新拍摄".equals(lastToast()));
		// On failure the field stays empty instead of showing a partial VIN.
		assertEquals("", text(show, R.id.et_show_vin));
	}

	@Test
	public void anEmptyAShortOrAnUnknownVinFindsNothing() throws Exception {
		CarSearchActivity search = launch(CarSearchActivity.class);
		// Blanks count as no input, and 16 characters fail the format check. A well-formed
		// 17-character VIN with no match is only reported after the lookup returns, hence the
		// wait.
		search(search, "   ");
		assertEquals("请输入17位车型号", lastToast());
		search(search, VIN.substring(1));
		assertEquals("车型号格式有误", lastToast());
		search(search, "WVWZZZ1KZ8W000001");
		waitUntil(() -> "暂无此搜索结果".equals(lastToast()));
		assertNull(nextStarted());
	}

	@Test
	public void theHistoryKeepsTheTenNewestVinsWithoutRepeats() throws Exception {
		SharedPreferences history = RuntimeEnvironment.getApplication()
				.getSharedPreferences("search_carnum_history_config", 0);
		// Ten comma-joined 17-character entries ending in 0 to 9; commit() writes them
		// synchronously, so the activity reads them at launch.
		StringBuilder ten = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			ten.append(i == 0 ? "" : ",").append("LFV3A28K00000000").append(i);
		}
		history.edit().putString("search_history", ten.toString()).commit();

		CarSearchActivity search = launch(CarSearchActivity.class);
		// Searching an entry already stored moves it to the front without adding a copy: the list
		// stays at 10, with ...005 first.
		search(search, "LFV3A28K000000005");
		ListView list = search.findViewById(R.id.lv_history_search);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("LFV3A28K000000005", list.getAdapter().getItem(0));
		// A new VIN goes in front and the last entry, ...009, falls off, giving VIN, 5, 0, 1, 2,
		// 3, 4, 6, 7, 8.
		search(search, VIN);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(VIN + ",LFV3A28K000000005,LFV3A28K000000000,LFV3A28K000000001,LFV3A28K000000002,"
				+ "LFV3A28K000000003,LFV3A28K000000004,LFV3A28K000000006,LFV3A28K000000007,LFV3A28K000000008",
				history.getString("search_history", ""));

		click(search, R.id.btn_clear_history);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_history_null).getVisibility());
		// A freshly launched screen also shows the empty label, so clearing reached the stored
		// preferences and not only the adapter.
		assertEquals(View.VISIBLE, launch(CarSearchActivity.class).findViewById(R.id.tv_search_history_null)
				.getVisibility());
	}
}
