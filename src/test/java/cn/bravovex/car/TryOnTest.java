/*
 * Checks the try-on camera screen. From a goods page whose try button has appeared, it must show
 * the static try bitmap left by the goods view. It must then preview through the camera once its
 * surface exists. When that bitmap is cleared, the screen finishes during launch with a failure
 * toast.
 */
package cn.bravovex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import cn.bravovex.R;
import cn.bravovex.ShopTestCase;
import cn.bravovex.activity.goods.GoodsDetailActivity;
import cn.bravovex.activity.more.CameraActivity;

import com.evrivel.dualmode.view.GoodsDetailFirstView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class TryOnTest extends ShopTestCase {

	@Test
	public void tryOnShowsThePreviewUnderTheGoodsPictureOrClosesWithoutOne() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", "10");
		final View tryOn = launch(GoodsDetailActivity.class, page).findViewById(R.id.tv_goods_try);
		waitUntil(() -> tryOn.getVisibility() == View.VISIBLE);
		tryOn.performClick();
		Intent camera = started();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

		CameraActivity screen = launch(CameraActivity.class, camera);
		ImageView picture = screen.findViewById(R.id.iv_try_picture);
		// The same bitmap object is expected, not a copy.
		assertSame(GoodsDetailFirstView.tryBitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());
		// Robolectric creates no real surface, so every callback on the fake holder is told the
		// surface exists; after that the screen's private camera field must be previewing.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.surfaceView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(screen, "camera")).isPreviewing());

		// the picture is gone (the app was restarted on this screen)
		GoodsDetailFirstView.tryBitmap = null;
		// Launched with no bitmap, the screen is already finishing when launch returns.
		assertTrue(launch(CameraActivity.class).isFinishing());
		assertEquals("获取试戴图片失败,请重试!", lastToast());
	}
}
