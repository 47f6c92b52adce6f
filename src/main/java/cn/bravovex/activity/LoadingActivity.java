/*
 * Shows the splash screen for three seconds, then opens the main screen, or the navigation screen
 * when the stored version differs from the installed one. On a normal launch it requests an ad
 * description and finds or downloads the picture into App.cachePath. If the picture is ready
 * within the three seconds, it replaces the pending jump with an ad, shown until its countdown
 * ends or the user taps skip. Stored login data is loaded into the UserInfo singleton, and a
 * logged-in user's id is sent to the push service as alias and tags. The main-thread handler
 * carries out every screen change, and a Timer thread feeds it countdown messages.
 */
package cn.bravovex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.bravovex.App;
import cn.bravovex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.PermissionUtils;
import com.evrivel.dualmode.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * What-codes for mHandler; MSG_SET_TAGS and MSG_SET_ALIAS belong to aliasTagHandler, so codes
     * only need to be distinct within each handler.
     */
    private final int ENTER_MAIN_ACT = 1;//跳转到主界面
    private final int PLAY_ADS = 2;//播放广告
    private final int SUB_TIME = 3;//减少广告时间
    private static final int MSG_SET_TAGS = 1001;
    private static final int MSG_SET_ALIAS = 1002;
    /**
     * startTime is set only in initUi; the ad paths subtract it from endTime to learn how much of
     * WAIT_TIME is left.
     */
    private long startTime,endTime;
    private final int FIRST_INSTALL_APP = 5;//第一次安装app
    /**
     * Splash duration in milliseconds; both the default jump and the ad start are aligned to it.
     */
    private final int WAIT_TIME = 3 * 1000;//等待时间
    private View mRootView;
    private TextView tv_enter;
    private TextView tv_time;
    private Bitmap mBitmap;
    private String mAdsUrl;
    /**
     * Seconds the ad stays, taken from the server's showTime; the Timer thread counts it down, so
     * it is written off the main thread.
     */
    private int mAdsTime;
    private SharedPreferences mPhoneInfoSpre;
    private SharedPreferences mSpre;
    private Timer timer;
    private TimerTask timerTask;
    private SharedPreferences mDefSpre;
    /**
     * Every screen change goes through this handler, so a delayed jump can be cancelled by
     * removing its message.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ENTER_MAIN_ACT){
                redirectTo();

            }else if (msg.what == PLAY_ADS){
                // mBitmap was set before PLAY_ADS was posted, either by the cache lookup or by the
                // download task.
                mRootView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                //开始广告时间倒计时,广告时间取服务器上的时间
                startTimeCount();
            }else if (msg.what == SUB_TIME){
                // Shows whatever mAdsTime holds when the message is handled; the Timer may already
                // have decremented it.
                tv_time.setText(""+mAdsTime);
            }else if (msg.what == FIRST_INSTALL_APP){
                startActivity(new Intent(LoadingActivity.this,NavigationActivity2.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHttp = new MyHttpUtils(this);
        // A missing "version" reads as -1, so a first install normally takes the first-run branch;
        // the new code is stored at once, so the next launch takes the normal path.
        int version = App.getInstance().sp.getInt("version",-1);
        int localVersion = BaseUtils.getVersion(getApplicationContext());
        if (version == localVersion){
            initUi();
        }else {
            initFirstUi();
            App.getInstance().sp.edit().putInt("version",localVersion).commit();
        }
        // Login state must be in UserInfo before the login check below reads it.
        mSpre = getSharedPreferences("userinfo",MODE_PRIVATE);
        setUserInfo(mSpre);
        mDefSpre = PreferenceManager.getDefaultSharedPreferences(this);
        PermissionUtils.getPhoneInfo(this);

        // Only a logged-in user with a non-empty id other than "0" is registered with the push
        // service.
        if (UserInfo.getInstance().isLogin()) {
            String userId = UserInfo.getInstance().getUserId();
            if (!StringUtils.isEmpty(userId) && !"0".equals(userId)){
                setAlias(userId);
                setTag(userId);
            }
        }
    }


    /**
     * Stores device fields as strings with appId fixed to "1"; the "" + prefix turns a null result
     * into the text "null".
     */
    private void getPhoneInfo(){
        mPhoneInfoSpre = getSharedPreferences("phoneInfo",MODE_PRIVATE);
        String appId = "1";
        String clientVersion = "" + getVersionName();
        String phoneImei = "" + BaseUtils.getPhoneImei(this);
        String macAddress = "" + BaseUtils.getLocalMacAddress(this);
        String phoneModel = "" + BaseUtils.getPhoneModel();
        String phoneSystemVersion = ""+ BaseUtils.getPhoneSystemVersion();
        String operator = "" + BaseUtils.getOperator(this);
        String uuid = "" + BaseUtils.getPhoneUUId(this);
        SharedPreferences.Editor edit = mPhoneInfoSpre.edit();
        edit.putString("appId",appId);
        edit.putString("clientVer",clientVersion);
        edit.putString("imei",phoneImei);
        edit.putString("macAddr",macAddress);
        edit.putString("model",phoneModel);
        edit.putString("osVer",phoneSystemVersion);
        edit.putString("operator",operator);
        edit.putString("uuid",uuid);
        edit.commit();
    }

    private void initUi() {
        setContentView(R.layout.act_loading);
        mRootView = findViewById(R.id.rootview);
        tv_time = findViewById(R.id.tv_time);
        tv_enter = findViewById(R.id.tv_enter);
        tv_enter.setOnClickListener(this);
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Alpha goes from 1 to 1, so nothing visibly changes; the animation only runs for
        // WAIT_TIME.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
        aa.setDuration(WAIT_TIME);
        rootView.startAnimation(aa);
        startTime = System.currentTimeMillis();
        // Default path: open the main screen after WAIT_TIME unless an ad replaces this message;
        // the ad request starts after it is queued.
        mHandler.sendEmptyMessageDelayed(ENTER_MAIN_ACT, WAIT_TIME);
        mHttp.doGet(URLConstants.ADVERTISEMENT,new AdvertisementCallBack());
    }

    private void initFirstUi() {
        setContentView(R.layout.act_loading);
        mRootView = findViewById(R.id.rootview);
        tv_time = findViewById(R.id.tv_time);
        tv_enter = findViewById(R.id.tv_enter);
        tv_enter.setOnClickListener(this);
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
        aa.setDuration(WAIT_TIME);
        rootView.startAnimation(aa);
        // First launch after install or update goes to NavigationActivity2 instead, with no ad
        // request.
        mHandler.sendEmptyMessageDelayed(FIRST_INSTALL_APP, WAIT_TIME);
    }

    /**
     * Missing keys give a logged-out user with empty name, password and id.
     */
    private void setUserInfo(SharedPreferences sp) {
        UserInfo userinfo = UserInfo.getInstance();
        userinfo.setLogin(sp.getBoolean("isLogin",false));
        userinfo.setUserName(sp.getString("userName",""));
        userinfo.setPassword(sp.getString("password",""));
        userinfo.setUserId(sp.getString("user_id",""));
    }

    private void redirectTo(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both outcomes show an ad only when its picture is already in App.cachePath and the window
     * has not passed; an uncached picture is downloaded only on success.
     */
    class AdvertisementCallBack extends MyHttpCallback {
        @Override
        public void onSuccess(String result) {
            // A status other than 1 leaves the default jump in place.
            JSONObject resultObj = JSON.parseObject(result);
            int status = resultObj.getIntValue("status");
            if (status == 1){
                JSONObject dataObj = resultObj.getJSONObject("data");
                mAdsTime = dataObj.getIntValue("showTime");
                JSONArray picArray = dataObj.getJSONArray("picInfo");
                // Only the first picture URL is used.
                mAdsUrl = picArray.getString(0);
                HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
                // The file name is a hash of the URL, the same one saveAdsImageToLocal writes
                // under.
                String generate = hashCode.generate(mAdsUrl);
                File file = new File(App.cachePath, generate);
                if ( file.exists()){
                    mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    endTime = System.currentTimeMillis();
                    long offsetTime = endTime - startTime;
                    // Example: file found at 1200 ms, so the default jump is removed and PLAY_ADS
                    // is posted 1800 ms later, and the ad appears at the 3 s mark. At 3000 ms or
                    // later nothing is posted and the default jump stands.
                    if (offsetTime < WAIT_TIME){
                        mHandler.removeMessages(ENTER_MAIN_ACT);
                        mHandler.sendEmptyMessageDelayed(PLAY_ADS,WAIT_TIME - offsetTime);
                    }
                }else {
                    DownLoadImageTask task = new DownLoadImageTask();
                    task.execute(mAdsUrl);

                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Falls back to the last URL saved by saveAdsImageToLocal; an empty value means none
            // was saved, and the default jump stands.
            mAdsUrl = mDefSpre.getString("adsUrl", "");
            if (!StringUtils.isEmpty(mAdsUrl)){
                HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
                String generate = hashCode.generate(mAdsUrl);
                File file = new File(App.cachePath, generate);
                if (file.exists()){
                    mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    endTime = System.currentTimeMillis();
                    long offsetTime = endTime - startTime;
                    if (offsetTime < WAIT_TIME){
                        mHandler.removeMessages(ENTER_MAIN_ACT);
                        mHandler.sendEmptyMessageDelayed(PLAY_ADS,WAIT_TIME - offsetTime);
                    }
                }
            }
        }
    }

    /**
     * 开始广告时间倒计时
     */
    public void startTimeCount() {
        // Sets the starting count before the first tick.
        tv_time.setText(""+mAdsTime);
        tv_time.setVisibility(View.VISIBLE);
        tv_enter.setVisibility(View.VISIBLE);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace with showTime 3: ticks at 0, 1 and 2 s send SUB_TIME and bring the count
                // to 0; the tick at 3 s cancels the task and Timer and sends ENTER_MAIN_ACT. With
                // showTime 0 the first tick leaves at once.
                if (mAdsTime > 0){
                    mHandler.sendEmptyMessage(SUB_TIME);
                }else {
                    if (timerTask != null){
                        timerTask.cancel();
                        timerTask = null;
                    }
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    mHandler.sendEmptyMessage(ENTER_MAIN_ACT);
                }
                // Also runs on the final tick, leaving the count at -1.
                mAdsTime--;
            }
        };

        // The first tick runs immediately, then one every 1000 ms on the Timer's own thread.
        timer.schedule(timerTask,0,1000);
    }

    /**
     * 保存广告图URL和图片到本地
     */
    private void saveAdsImageToLocal(){
        // Same file-name hash as the lookups in AdvertisementCallBack, so a saved image is found
        // on a later launch. Nothing is written, and adsUrl is not updated, when that file already
        // exists; a failed write leaves no file and keeps the old adsUrl.
        HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
        String generate = hashCode.generate(mAdsUrl);
        File file = new File(App.cachePath, generate);
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                return;
            }
            SharedPreferences.Editor edit = mDefSpre.edit();
            edit.putString("adsUrl",mAdsUrl);
            edit.commit();
        }
    }

    /**
     * Downloads in the background; back on the main thread it caches the picture and schedules the
     * ad if time remains.
     */
    class DownLoadImageTask extends AsyncTask<String,Void,Void>{
        @Override
        protected Void doInBackground(String... url) {
            // The result goes into the shared mBitmap field, which onPostExecute reads afterwards.
            mBitmap = ImageLoaderUtils.downLoadImage(url[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null picture leaves the default jump in place.
            if (mBitmap != null){
                // Saved even when it is too late to show, so the next launch finds it cached.
                saveAdsImageToLocal();
                // Skips scheduling once the activity is finishing, for example after the default
                // jump has fired.
                if (!isFinishing()){
                    endTime = System.currentTimeMillis();
                    long offsetTime = endTime - startTime;
                    if (offsetTime < WAIT_TIME){
                        mHandler.removeMessages(ENTER_MAIN_ACT);
                        mHandler.sendEmptyMessageDelayed(PLAY_ADS,WAIT_TIME - offsetTime);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_enter:
                // Stops count updates and the Timer so the skip goes straight to the main screen.
                mHandler.removeMessages(SUB_TIME);
                if (timerTask != null){
                    timerTask.cancel();
                    timerTask = null;
                }
                if (timer != null){
                    timer.cancel();
                    timer = null;
                }
                mHandler.sendEmptyMessage(ENTER_MAIN_ACT);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Backing out of the splash drops the pending jump and stops the countdown, so the main
        // screen does not open after the user has left.
        mHandler.removeCallbacksAndMessages(null);
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Goes through aliasTagHandler so a retry from the callback takes the same path.
     */
    private void setAlias(String alias){
        aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_ALIAS,alias));
    }

    /**
     * Splits the id on commas into a set that keeps order and drops repeats: "7,8,7" becomes {7,
     * 8}; an id with no comma becomes a single tag.
     */
    private void setTag(String tag){
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<>();
        for (String sTagItme : sArray) {
            tagSet.add(sTagItme);
        }
        aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_TAGS,tagSet));
    }

    /**
     * Alias and tags are sent in separate calls, each passing null for the other part, each with
     * its own callback.
     */
    private final Handler aliasTagHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Code 6002 resends the same alias through the handler; 0 and every other code end the
     * attempt.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_ALIAS, alias));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same rule as mAliasCallback, resending the tags the callback received.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(MSG_SET_TAGS, tags));
                    break;
                default:
                    break;
            }
        }
    };

}
