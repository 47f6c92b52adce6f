/*
 * Shows a previously saved VIN photo, runs text recognition on it, and searches goods by the
 * resulting VIN. On create, the image is decoded from the app's files area into mVinBitmap, and
 * getVin builds httpArg before GetVinAsyncTask posts it on a background thread. onPostExecute
 * writes the recognized text into et_show_vin. The commit button or the custom keyboard's finish
 * key then calls searchVin, whose SearchCallBack opens GoodsListActivity with the response.
 * mLoadingDailog is a single dialog reference shared by the recognition task and the search
 * callback.
 */
package cn.bravovex.activity.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.Base64Utils;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.FileUtils;
import com.evrivel.dualmode.util.KeyboardUtil;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.NetUtil;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xutils.http.RequestParams;

public class ShowVINActivity extends BaseActivity implements View.OnClickListener, KeyboardUtil.OnFinishKeyCodeListener {

	/**
	 * Set only when the saved image file exists.
	 */
	private Uri uri;
	/**
	 * Stays null when the file is absent or cannot be decoded; every recognition path checks it
	 * first and sends nothing when it is null.
	 */
	private Bitmap mVinBitmap;
	private EditText et_show_vin;
	private ImageView iv_show_vin_img;
	private Context ctx;
	private Activity act;
	private FrameLayout titlebar_fl_back;
	private TextView tv_take_photo_again;
	private TextView tv_take_commit;
	private KeyboardUtil keyboardUtil;
	/**
	 * Both fields are written by getVin and read later in GetVinAsyncTask's background thread, so
	 * getVin must run before the task starts.
	 */
	String httpUrl = "" ;
	String httpArg = "";
	/**
	 * Never modified: searchVin copies it into searchUrl and appends parameters to the copy, so
	 * repeated searches do not stack parameters.
	 */
	private String URL = URLConstants.HTTP_DOMAIN+"/index.php?app=brand&act=search";
	
	private String searchUrl = "";

	/**
	 * A newer dialog replaces the reference, so only the most recently created dialog can be
	 * dismissed through it.
	 */
	private CustomDialog mLoadingDailog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_vin);
		mHttp = new MyHttpUtils(this);
		et_show_vin = findViewById(R.id.et_show_vin);
		iv_show_vin_img = findViewById(R.id.iv_show_vin_img);
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) iv_show_vin_img.getLayoutParams();
		relParams.height = BaseUtils.dp2px(this, 60);
		relParams.width = BaseUtils.dp2px(this, 300);
		iv_show_vin_img.setLayoutParams(relParams);
		File filesDir = getFilesDir();
		String file = filesDir.getAbsolutePath();
		// The folder name is appended with no separator, so the folder sits beside the files
		// directory, named after it with this suffix.
		String filePath = file+"taixinglong/";
		File tempFile = new File(filePath);
		if(!tempFile.exists()){
			tempFile.mkdirs();
		}
		File bitmapFile = new File(filePath,"picture_vin2.png");
		// When the file is missing the image view is left empty, and no recognition request is
		// made.
		if(bitmapFile.exists()){
			 uri = Uri.fromFile(new File(filePath,"picture_vin2.png")); 
			if (uri != null) { 
				mVinBitmap = this.decodeUriAsBitmap(uri); 
			}
		}
		
		tv_take_photo_again = findViewById(R.id.tv_take_photo_again);
		tv_take_commit = findViewById(R.id.tv_take_commit);
		titlebar_fl_back = findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		tv_take_photo_again.setOnClickListener(this);
		tv_take_commit.setOnClickListener(this);
		if(mVinBitmap!=null){
			iv_show_vin_img.setImageBitmap(mVinBitmap);
		}
		//	调用自定义键盘
		ctx = this;
		act = this;
		// The input type is switched to TYPE_NULL while the custom keyboard opens, which keeps the
		// system soft keyboard from appearing. It is then restored so the field still accepts text
		// and a cursor.
		int inputback = et_show_vin.getInputType();
		et_show_vin.setInputType(InputType.TYPE_NULL);
		keyboardUtil = new KeyboardUtil(act, ctx, et_show_vin);
		keyboardUtil.setOnFinishKeyCodeListener(ShowVINActivity.this);
		keyboardUtil.showKeyboard();
		et_show_vin.setInputType(inputback);
		et_show_vin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inputback = et_show_vin.getInputType();
				et_show_vin.setInputType(InputType.TYPE_NULL);
				keyboardUtil.showKeyboard();
				et_show_vin.setInputType(inputback);
				// Returning false lets the EditText process the touch as usual, e.g. moving the
				// cursor.
				return false;
			}
		});
		// Recognition starts as soon as the screen opens, with no user action.
		getVin();
	}
	/**
	 * An alternative recognition request that sends the same fields as a form body through mHttp.
	 * Its callback only reports a non-zero errNum and never fills the field.
	 */
	private void getVinFromBaidu(){
		RequestParams params = new RequestParams();			
		params.addBodyParameter("fromdevice", "android");
		String ip = BaseUtils.getIpAddress(this);
		if(StringUtils.isEmpty(ip)){
			
		}
		ip = "10.10.10.0";
		params.addBodyParameter("clientip", ip);
		params.addBodyParameter("detecttype", "LocateRecognize");
		String result = "";
		if(mVinBitmap!=null){
			byte[] bytes = FileUtils.getByteFromBitmap(mVinBitmap);
			if(bytes!=null){
				result = Base64Utils.encode(bytes);
				if(StringUtils.isEmpty(result)){
					ToastUtils.shortToast(this, "识别失败，请重新拍摄");
					return;
				}
			}
		}
		try {
			// The Base64 text is URL-encoded before sending. If mVinBitmap is null, result stays
			// "" and an empty image value is posted.
			result = "" + URLEncoder.encode(result,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("image", result);
		params.addBodyParameter("imagetype", "1");
		mHttp.doPostVin(URLConstants.ADDRESS_EDIT_REQUEST_URL,params,new GetVinCallBack());
	
	}
	
	/**
	 * A result is only checked for a non-zero errNum, which shows the retake toast. Failures are
	 * ignored.
	 */
	class GetVinCallBack extends MyHttpCallback{


		@Override
		public void onFailure(Throwable e) {
			
		}

		@Override
		public void onSuccess(String result) {
			if(!StringUtils.isEmpty(result)){
				JSONObject resultObj = JSONObject.parseObject(result);
				if(!StringUtils.isEmpty(resultObj)){
					if(resultObj.containsKey("errNum")){
						int errNum = resultObj.getIntValue("errNum");
						if(errNum != 0){
							ToastUtils.shortToast(ShowVINActivity.this, "识别失败，请重新拍摄");
						}
					}
					
				}
			}
		}

	}
	/**
	 * The form body ends with "image=", so the encoded image is appended directly. Nothing happens
	 * without a bitmap, and the request is silently skipped without a network connection.
	 */
	private void getVin(){
		httpUrl = "http://apis.baidu.com/idl_baidu/baiduocrpay/idlocrpaid";
		httpArg = "fromdevice=android&clientip=10.10.10.0&detecttype=LocateRecognize&languagetype=CHN_ENG&imagetype=1&image=";
		
		if(mVinBitmap!=null){
			byte[] bytes = FileUtils.getByteFromBitmap(mVinBitmap);
			if(bytes!=null){
				String result = Base64Utils.encode(bytes);
				// The emptiness check uses Base64Utils.encode, while the value actually sent comes
				// from Base64Utils.encodeVin.
				if(StringUtils.isEmpty(result)){
					ToastUtils.shortToast(this, "识别失败，请重新拍摄");
					return;
				}
				// This single-argument URLEncoder.encode uses the platform default charset.
				result = URLEncoder.encode(Base64Utils.encodeVin(bytes));
				httpArg = httpArg+result;
				if(NetUtil.isNetworkConnected(this)){
					new GetVinAsyncTask().execute();
				}
			}
		}
	}
	
	
	
	/**
	 * Runs the recognition POST off the main thread and fills et_show_vin from the JSON reply on
	 * the main thread.
	 */
	private class GetVinAsyncTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog creation or display errors are swallowed so they cannot stop the request.
			try {
				mLoadingDailog = CustomDialog.createDialog(ShowVINActivity.this, true,
						"正在识别...");
				mLoadingDailog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null; 
			BufferedReader reader = null;
			StringBuffer sbf = new StringBuffer();
			try {
				URL url = new URL(httpUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("apikey",
						"YOUR_API_KEY");
				connection.setDoOutput(true);
				// Calling getOutputStream already opens the connection, so the later connect()
				// call has no effect.
				connection.getOutputStream().write(httpArg.getBytes("UTF-8"));
				connection.connect();
				InputStream is = connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String strRead = null;
				while ((strRead = reader.readLine()) != null) {
					sbf.append(strRead);
					sbf.append("\r\n");
				}
				reader.close();
				result = sbf.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mLoadingDailog != null) {
					mLoadingDailog.dismiss();
				}
			} catch (Exception e) {

			}
			// The expected reply looks like {"errNum":0,"retData":[{"word":...}]}. Each non-empty
			// word overwrites the field, so the last one wins. Spaces are removed, e.g. "LSV AB"
			// becomes "LSVAB", with the cursor placed after its 5 characters. A missing errNum
			// shows nothing.
			if (!StringUtils.isEmpty(result)) {
				JSONObject resultObj = JSONObject.parseObject(result);
				if(!StringUtils.isEmpty(resultObj)&&resultObj.containsKey("errNum")){
					int errNum = resultObj.getIntValue("errNum");
					if(errNum == 0){
						if (!StringUtils.isEmpty(resultObj.getString("retData"))) {
							JSONArray retDataArray = resultObj.getJSONArray("retData");
							if(!StringUtils.isEmpty(retDataArray)){
								for(int i = 0;i<retDataArray.size();i++){
									JSONObject obj = retDataArray.getJSONObject(i);
									if(obj.containsKey("word")){
										String word = obj.getString("word");
										if(!TextUtils.isEmpty(word)){
											word = word.replace(" ", "");
											et_show_vin.setText(word);
											et_show_vin.setSelection(word.length());
										}
									}
								}
							}
						}
					}else{
						ToastUtils.shortToast(ShowVINActivity.this, "识别失败，请重新拍摄");
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Back and retake both just finish this screen.
		switch (v.getId()) {
		case R.id.titlebar_fl_back:
		case R.id.tv_take_photo_again:
			finish();
			break;
		case R.id.tv_take_commit:
			searchVin();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Empty input is ignored. With user 12 and VIN "AB C", the URL becomes URL +
	 * "&user_id=12&vin=AB%20C". Logged-out users send an empty user_id, and only spaces are
	 * escaped.
	 */
	private void searchVin(){
		String vinStr = et_show_vin.getText().toString();
		if(StringUtils.isEmpty(vinStr)){
			return;
		}
		searchUrl = URL;
		if(UserInfo.getInstance().isLogin()){
			searchUrl+= "&user_id="+UserInfo.getInstance().getUserId();
		}else{
			searchUrl+= "&user_id=";
		}
		searchUrl+="&vin=";
		searchUrl = searchUrl +vinStr.replace(" ", "%20");
		mHttp.doGet(searchUrl, new SearchCallBack());
	}
	
	/**
	 * Reads through the ContentResolver so a file Uri works. An IOException returns null, and
	 * undecodable data also yields null from decodeStream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){ 
		Bitmap bitmap = null; 
		try { 
			ContentResolver cr = getContentResolver();
			InputStream openInputStream = cr.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(openInputStream); 
			openInputStream.close();
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		return bitmap;
	} 
	
	/**
	 * Turns a VIN search response into a title and opens the goods list. onStart shows the loading
	 * dialog that the other callbacks dismiss.
	 */
	class SearchCallBack extends MyHttpCallback{

		@Override
		public void onStart() {
			try {
				mLoadingDailog = CustomDialog.createDialog(ShowVINActivity.this, true,
						"正在加载...");
				mLoadingDailog.show();
			} catch (Exception e) {

			}
		}

		@Override
		public void onSuccess(String result) {
			try {
				if (mLoadingDailog != null) {
					mLoadingDailog.dismiss();
				}
			} catch (Exception e) {

			}
			// The title is built from info: factory "F", displacementModel "M" and year "Y" give
			// "F M Y". Year alone gives " Y" with a leading space, and no info gives "".
			JSONObject resultObj = JSON.parseObject(result);
			if(StringUtils.isEmpty(resultObj)){
				ToastUtils.shortToast(mContext, "暂无此搜索结果");
			}else{
				String dataStr = resultObj.getString("data");
				if(!StringUtils.isEmpty(dataStr)){
					JSONObject dataObj = resultObj.getJSONObject("data");
					String name = "";
					String infoStr = dataObj.getString("info");
					if(!StringUtils.isEmpty(infoStr)){
						JSONObject infoObj = dataObj.getJSONObject("info");
						String factoryName = "";
						if(infoObj.containsKey("factory")){
							factoryName = infoObj.getString("factory");
							if(!StringUtils.isEmpty(factoryName)){
								name = factoryName;
							}
						}
						if(infoObj.containsKey("displacementModel")){
							String displacementModelName = infoObj.getString("displacementModel");
							if(!StringUtils.isEmpty(displacementModelName)){
								if(!StringUtils.isEmpty(name)){
									name = factoryName+" "+displacementModelName;
								}else{
									name = displacementModelName;
								}
							}
						}
						if(infoObj.containsKey("year")){
							String yearName = infoObj.getString("year");
							if(!StringUtils.isEmpty(yearName)){
								if(!StringUtils.isEmpty(yearName)){
									name = name+" "+yearName;
								}
							}
						}
					}
					// The list screen opens only when data.list is non-empty. An empty or missing
					// list shows no toast. The raw response and searchUrl are passed so that
					// screen can show and reuse them.
					JSONArray dataArray = dataObj.getJSONArray("list");
					if(!StringUtils.isEmpty(dataArray)){
						Intent intent = new Intent();
						intent.putExtra("fromHomeSearch", true);
						intent.putExtra("isFromVin", true);
						intent.putExtra("data", result);
						intent.putExtra("name", "VIN码搜索");
						intent.putExtra("isFromCarSet", true);
						intent.putExtra("selectedCartSetName", ""+name);
						intent.putExtra("searchUrl", searchUrl);
						intent.setClass(mContext, GoodsListActivity.class);
						startActivity(intent);
					}
				}else{
					ToastUtils.shortToast(mContext, "暂无此搜索结果");
				}
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// A failed search only closes the dialog, with no message.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
		
	}

	@Override
	public void onFinishKeyClick() {
		searchVin();
	}
}
