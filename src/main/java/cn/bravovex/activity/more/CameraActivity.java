/*
 * Try-on screen: it shows the goods' try-on bitmap, taken from the static
 * GoodsDetailFirstView.tryBitmap, over a live camera preview. If that bitmap is null it shows a
 * toast and finishes before any layout is set. The camera is opened when the preview surface is
 * created and released when the surface is destroyed, so its lifetime follows the surface rather
 * than the activity callbacks.
 */
package cn.bravovex.activity.more;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.GoodsDetailFirstView;

/**
 * 试戴页面: the camera preview with the try-on picture of the goods laid over it. The picture is
 * handed over in GoodsDetailFirstView.tryBitmap.
 */
public class CameraActivity extends BaseActivity {

	private DualModeTitlebar mTitlebar;
	private SurfaceView surfaceView;
	private ImageView iv_try_picture;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GoodsDetailFirstView.tryBitmap == null) {
			ToastUtils.shortToast(mContext, "获取试戴图片失败,请重试!");
			finish();
			return;
		}
		setContentView(R.layout.act_camera);

		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("试戴");
		iv_try_picture = findViewById(R.id.iv_try_picture);
		iv_try_picture.setImageBitmap(GoodsDetailFirstView.tryBitmap);

		surfaceView = findViewById(R.id.surfaceView);
		// Keeps the screen on while the preview surface is shown.
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				// The preview rotation comes from ScanVINCodeActivity.getPreviewDegree, computed
				// for this activity.
				camera.setDisplayOrientation(ScanVINCodeActivity.getPreviewDegree(CameraActivity.this));
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.shortToast(CameraActivity.this, "开启摄像头失败，请重试！");
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				// Cleared so a later surfaceCreated opens a fresh camera and a repeated destroy
				// does nothing.
				camera = null;
			}
		}
	}
}
