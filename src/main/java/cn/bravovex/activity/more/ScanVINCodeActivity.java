/*
 * Shows a full-window camera preview; tapping the capture button takes a JPEG, writes it to app
 * storage, crops the area under the on-screen scan frame, saves that crop as a PNG and opens
 * ShowVINActivity. SurfaceCallback owns the camera's lifecycle: surfaceCreated opens it and starts
 * the preview, surfaceChanged runs an autofocus whose callback calls initCamera, and
 * surfaceDestroyed releases it. initCamera records the picture-to-view ratios that cropScanWindow
 * multiplies with rl_scan_view's bounds, so until it runs both ratios are zero. MyPictureCallback
 * passes the captured bytes to saveToSDCard and then restarts the preview.
 */
package cn.bravovex.activity.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 扫VIN码页面
 */

public class ScanVINCodeActivity extends BaseActivity implements View.OnClickListener {

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Filled and applied by initCamera.
	 */
	private Camera.Parameters parameters = null;
	private FrameLayout titlebar_fl_back;
	Bundle bundle = null;           //声明一个Bundle对象，用来存储数据
	private ImageView iv_take_picture,scalePic;
	private RelativeLayout rl_scan_view;
	/**
	 * Picture pixels per SurfaceView pixel, set in initCamera. The picture's height is divided by
	 * the view's width and its width by the view's height, which matches the 90-degree preview
	 * rotation used in the natural orientation.
	 */
	private float scaleWdith,scaleHeight;
	/**
	 * Crop rectangle in picture pixels, recomputed by cropScanWindow on each capture.
	 */
	private int scaledWidth , scaledHeight ,scaleLeft,scaleTop;
	/**
	 * Holds the latest crop; saveMyBitmap recycles it right after writing it, so it can't be drawn
	 * afterwards.
	 */
	private Bitmap bitmapCrop;
	private Uri uri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scan_vin);
		
		scalePic = findViewById(R.id.scalePic);
		titlebar_fl_back = findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		
		scalePic.setOnClickListener(this);
		//扫描窗口
		rl_scan_view = findViewById(R.id.rl_scan_view);
		//拍照按钮
		iv_take_picture = findViewById(R.id.iv_take_picture);
		iv_take_picture.setOnClickListener(this);

		//实例化surfaceview
		surfaceView = findViewById(R.id.surfaceView);

		//设置专属属性
		surfaceView.setFocusable(true);
		surfaceView.setBackgroundColor(40);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);    
		// The buffer is sized to the whole window, and initCamera's ratios are taken against the
		// view's laid-out size.
		surfaceView.getHolder().setFixedSize(BaseUtils.getWindowWidth(this), BaseUtils.getWindowHeight(this));    //设置分辨率
		surfaceView.getHolder().setKeepScreenOn(true);
		
		//监听
		surfaceView.getHolder().addCallback(new SurfaceCallback());        

	}

	@Override
	protected void onDestroy() {
		// surfaceDestroyed normally releases and nulls camera first, so this only covers a camera
		// still held when the activity is destroyed.
		if(camera != null){
			camera.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Receives the JPEG bytes requested by takePicture in onClick.
	 */
	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				bundle = new Bundle();
				//image的值放入bundle中
				bundle.putByteArray("bytes", data); 

				// Null data skips saving, but the preview is still restarted.
				if(data != null){
					//保存照片
					saveToSDCard(data);
				}
				// Taking a picture stops the preview, so it is started again for the next capture.
				camera.startPreview();

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Both output files have fixed names, so each capture overwrites the previous one. Any
	 * exception in the chain shows the same failure toast, while a bitmap that fails to decode
	 * ends the method without one.
	 */
	public void saveToSDCard(byte[] data) throws IOException {
		try{
			File absoluteFile = getFilesDir();
			String path = absoluteFile.getAbsolutePath();
			String absolutePath = path +"taixinglong/";
			File dir = new File(absolutePath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File jpgFile = new File(absolutePath, "picture_vin.jpg");

			File jpgFileBitmap = new File(absolutePath, "picture_vin2.png");

			FileOutputStream outStream = new FileOutputStream(jpgFile);
			try {
				outStream.write(data);
			} finally {
				outStream.close();
			}


			// The JPEG is read back from the file just written rather than decoded from the byte
			// array.
			uri = Uri.fromFile(new File(absolutePath, "picture_vin.jpg"));
			Bitmap bitmap = getBitmapFromUri(uri);
			if(bitmap !=null){
				// An image no larger than 60 dp on either side is returned uncropped by
				// cropScanWindow.
				int dimension = BaseUtils.dp2px(this, 60);
				bitmapCrop = cropScanWindow(bitmap , dimension);
				if(bitmapCrop != null){
					saveMyBitmap(bitmapCrop, jpgFileBitmap.getAbsolutePath());

					//跳转到VIN显示界面
					Intent intent = new Intent(this, ShowVINActivity.class);
					//创建一个Bundle对象，用来存储数据
					Bundle bundle = new Bundle();
					//bundle添加到intent中
					intent.putExtras(bundle);
					// The started activity receives an empty bundle; the crop is passed only
					// through picture_vin2.png.
					startActivity(intent);
				} else {
					ToastUtils.shortToast(this, "获取图片失败");
				}
			}
		}catch(Exception e){
			ToastUtils.shortToast(this, "获取图片失败");
		}
		
		
	}
	
	/**
	 * Maps rl_scan_view's left, top, width and height into picture pixels. Example: a 480-pixel
	 * picture height over a 1080-pixel-wide view gives scaleWdith 0.444, so a frame 900 wide at
	 * left 90 becomes 400 wide at 40.
	 */
	public Bitmap cropScanWindow(Bitmap bitmap, int edgeLength){
		
		// Null input or a non-positive edge gives null; when either side is at most edgeLength,
		// the input bitmap itself is returned.
		if (null == bitmap || edgeLength <= 0) {
			return null;
		}
		Bitmap result = bitmap;
		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();
		
		// If createBitmap throws, for example because the region falls outside the bitmap,
		// scaledBitmap stays null and null is returned.
		if (widthOrg > edgeLength && heightOrg > edgeLength) {
			Bitmap scaledBitmap = null;
			try{
				scaledWidth = (int) (rl_scan_view.getWidth() *scaleWdith);
				scaledHeight = (int) (rl_scan_view.getHeight()* scaleHeight);
				scaleLeft = (int) (rl_scan_view.getLeft() * scaleWdith);
				scaleTop = (int) (rl_scan_view.getTop()* scaleHeight);
				//按扫描框的位置从图片中截取对应区域
				scaledBitmap = Bitmap.createBitmap(bitmap, scaleTop, scaleLeft, scaledHeight, scaledWidth);
			}catch(Exception e){
				
			}
			result = scaledBitmap;
			
		}
		return result;
		
		
	}
	
	//定义一个类，实现SurfaceHolder.Callback，有三个回调方法
	private final class SurfaceCallback implements SurfaceHolder.Callback{
		/**
		 * Parameters are applied only after the first autofocus reports, whether or not it
		 * succeeded.
		 */
		@Override
		//改变
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if(camera != null){
				camera.autoFocus( new Camera.AutoFocusCallback() {
		            @Override
		            public void onAutoFocus(boolean success, Camera cam)
		            {
		               initCamera();
		               cam.cancelAutoFocus();
		            }
		        });
			}
			
		}
		@Override
		//被创建
		public void surfaceCreated(SurfaceHolder holder) {
			// The preview first runs with the camera's default parameters; initCamera replaces
			// them after surfaceChanged's autofocus.
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(getPreviewDegree(ScanVINCodeActivity.this));
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.shortToast(ScanVINCodeActivity.this, "开启摄像头失败，请重试！");
			}	
			
		}
		@Override
		//销毁
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Nulling the field makes the capture button and onDestroy treat the camera as gone.
			if(camera != null){
				camera.stopPreview();   //停止更新画面   
				camera.release();
				camera = null;
			}
		}	
	}

	/**
	 * 设置相机参数并开始预览
	 */
	private void initCamera() {
		// The ratios are computed from the Parameters object before setParameters applies it.
		// Example: 640x480 on a 1080x1920 view gives scaleWdith 480/1080 = 0.444 and scaleHeight
		// 640/1920 = 0.333.
		try {
			if (camera != null) {
				parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG); // Sets the image format for pictures
				parameters.setJpegQuality(100); //Sets the quality of JPEG Image, ranging from 1 to 100.
				parameters.setFocusMode("continuous-picture");
				parameters.setPictureSize(640, 480); //拍照尺寸

				Camera.Size pictureSize = parameters.getPictureSize();  //获得拍照尺寸
				scaleWdith = (pictureSize.height *1.0f)/ surfaceView.getWidth();  //得到图片与surfaceview的宽高比
				scaleHeight = (pictureSize.width*1.0f)/ surfaceView.getHeight();
				camera.setParameters(parameters);
				camera.startPreview();
				camera.cancelAutoFocus();
			}
		}catch (Exception e) {
			ToastUtils.shortToast(this, "摄像头调用失败！");
		}

	}

	//获取sufaceview的角度
	public static int getPreviewDegree(Activity activity) {
		// Turns the display rotation into the clockwise angle for setDisplayOrientation: natural
		// 90, rotated 90 gives 0, 180 gives 270, 270 gives 180; any other value keeps 0.
		int degree = 0;
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}



	//通过uri来得到相应的图片
	private Bitmap decodeUriAsBitmap(Uri uri){
		// Returns null when the Uri can't be opened, and BitmapFactory also yields null for data
		// it can't decode.
		Bitmap bitmap = null;
		try {
			//加载图片
			ContentResolver cr = getContentResolver();
			InputStream inputStream = cr.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//由Uri来获得图片的bitmap
	private Bitmap getBitmapFromUri(Uri uri) {
		// Any exception, such as a missing or undecodable file, becomes null, which saveToSDCard
		// treats as no image.
		try {
			// 读取uri所在的图片
			return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		//拍照按钮
		case R.id.iv_take_picture:
			try{
				// If opening the camera failed or the surface was destroyed, camera is null and
				// the tap does nothing; exceptions from takePicture are swallowed.
				if (camera != null) {
					camera.takePicture(null, null, new MyPictureCallback());       
				}
			}catch (Exception e){

			}
			break;
			
		//返回
		case R.id.titlebar_fl_back:
			finish();
			break;
		}
	}
	
	/**
	 * createNewFile returns false for an existing file, but the stream below truncates it anyway.
	 */
	public void saveMyBitmap(Bitmap bitmap,String bitName) throws IOException{
		File f = new File(bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
	 		e.printStackTrace();
		}
		// PNG ignores the quality value, so the crop is stored lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();			
		} catch (IOException e) {			
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// In saveToSDCard the bitmap written here is bitmapCrop itself, so it is recycled once
			// saved.
			if(bitmapCrop != null){
				bitmapCrop.recycle();
			}
		}
	}
}
