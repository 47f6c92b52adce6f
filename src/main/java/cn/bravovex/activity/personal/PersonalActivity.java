/*
 * Personal-center screen that shows a zoomable list with an inflated header (avatar, name, sign-in
 * label, setting and message buttons) above rows drawn by PersonalAdapter, and turns clicks on
 * both into navigation to other screens. User data is fetched over HTTP in onCreate, on every
 * onResume, and whenever an ACTION_UPDATE_DATA broadcast arrives, which the receiver forwards
 * through mHandler. GetUserInfoCallBack fills the header, the adapter counts and the UserInfo
 * singleton, then starts DownLoadUserIconAsycnTask, which shrinks and rounds the portrait into
 * mHeadBitmap. That bitmap is handed to UserInfo just before the edit screen opens, and the
 * sign-in request is sent only while the stored sign-in flag is 0.
 */
package cn.bravovex.activity.personal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.CouponActivity;
import cn.bravovex.activity.FavoriteActivity;
import cn.bravovex.activity.LeaveMessageActivity;
import cn.bravovex.activity.MessageActivity;
import cn.bravovex.activity.address.AddressManagerActivity;
import cn.bravovex.activity.creditshop.CreditsShopListActivity;
import cn.bravovex.activity.more.MoreActivity;
import cn.bravovex.activity.more.SettingActivity;
import cn.bravovex.activity.order.OrderActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.PersonalAdapter;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.ZoomListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 个人中心主页
 */
public class PersonalActivity extends BaseActivity implements
        View.OnClickListener {

    private DualModeTitlebar mTitleBar;
    private ZoomListView mZoomListView;
    /**
     * Receives the coin, collection, coupon and service-phone values from GetUserInfoCallBack, and
     * its row clicks are delivered back to this activity's onClick.
     */
    private PersonalAdapter mPersonalAdapter;

    private View mRootView;
    private ImageView headerView;
    private AlertDialog mCallDialog;
    /**
     * Set from the "phone_400" field of each user-info response; until then it is null, and the
     * call dialog only dismisses itself.
     */
    private String phoneNumber;

    private View view;
    private View viewChild;

    private final int CROP = 1;
    private final int CROP_PICTURE = 2;

    // Handler 消息码
    private final int MSG_SUCCESS = 1;
    private final int MSG_ERROR = 2;
    /**
     * Posted by UpdateDataReceiver so the refetch is started from mHandler rather than from
     * onReceive.
     */
    private final int MSG_UPDATE = 3;

    /**
     * Holds the rounded downloaded avatar, or the unrounded default resource when the download
     * returns null; it stays null until the first download finishes.
     */
    private Bitmap mHeadBitmap;

    private String mUserHeadPath;

    private UpdateDataReceiver mReceiver;


    private ImageView iv_person_head;

    /**
     * Broadcasting this action makes an open PersonalActivity refetch user info; the receiver
     * lives from onCreate to onDestroy.
     */
    public static final String ACTION_UPDATE_DATA = "cn.bravovex.activity.action.update";

    private TextView mPersonNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal);
        mHttp = new MyHttpUtils(this);
        initView();
        // onResume calls this too, so the data is reloaded each time the screen returns to the
        // front.
        getUserInfo();
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_DATA);
        mReceiver = new UpdateDataReceiver();
        // Registered here and unregistered in onDestroy, so the pair must stay in these two
        // lifecycle methods.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    private void getUserInfo() {
        // The user id comes from the UserInfo singleton at call time, so a refetch after login or
        // edits picks up the current id.
        String url = URLConstants.getUrl(URLConstants.APP.USER, URLConstants.Action.GET_USER_INFO)
                + "&user_id=" + UserInfo.getInstance().getUserId();
        mHttp.doGet(url, new GetUserInfoCallBack());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void initView() {
        mZoomListView = findViewById(R.id.mZoomListView);
        mRootView = findViewById(R.id.rootview);
        // Inflated without a parent because the list attaches it as a header view below.
        viewChild = View.inflate(this, R.layout.personal_header_layout, null);

        headerView = viewChild.findViewById(R.id.iv_header);
        // iv_user_head is the view that receives the avatar bitmaps and opens the edit screen when
        // clicked.
        iv_user_head = viewChild.findViewById(R.id.iv_person_head);


        iv_person_head = viewChild.findViewById(R.id.iv_person_head);
        mPersonNameTv = viewChild.findViewById(R.id.tv_person_name);
        tvSignin = viewChild.findViewById(R.id.tv_signin);
        tvSignin.setOnClickListener(this);

        fl_setting_layout = viewChild.findViewById(R.id.fl_setting_layout);
        fl_message_layout = viewChild.findViewById(R.id.fl_message_layout);

        iv_user_head.setOnClickListener(this);
        fl_setting_layout.setOnClickListener(this);
        fl_message_layout.setOnClickListener(this);


        FrameLayout flMessageLayout = viewChild.findViewById(R.id.fl_message_layout);
        FrameLayout flSettingLayout = viewChild.findViewById(R.id.fl_setting_layout);

        tv_user_name = viewChild.findViewById(R.id.tv_user_name);

        flMessageLayout.setOnClickListener(this);
        flSettingLayout.setOnClickListener(this);

        mZoomListView.addHeaderView(viewChild);
        mPersonalAdapter = new PersonalAdapter(this);
        mZoomListView.setAdapter(mPersonalAdapter);
        // Rows built by the adapter report their clicks here, which is why onClick also handles
        // ids such as the order and address rows that are not in the header.
        mPersonalAdapter.setMonclickListener(this);
        // 去掉边缘阴影
        mZoomListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The parallax image is set only after the first layout pass, once headerView has a
        // measured size; the listener then removes itself so this runs once.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mZoomListView.setParallaxImageView(headerView);
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void signIn() {
        String userId = UserInfo.getInstance().getUserId();
        // With no user id, nothing is sent and the label keeps its text.
        if (!StringUtils.isEmpty(userId)) {
            String url = URLConstants.SIGN_IN + userId;
            mHttp.doGet(url, new SignInCallBack());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Each order entry opens the same OrderActivity, and the "type" extra chooses which
            // order list it shows.
            case R.id.mMyOrderRl:
                intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("type", OrderActivity.TYPE_ALL_ORDER);
                startActivity(intent);
                break;
            case R.id.mNoPayOrderLL:
                intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("type", OrderActivity.TYPE_NO_PAY_ORDER);
                startActivity(intent);
                break;
            case R.id.mNoSendOrderLL:
                intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("type", OrderActivity.TYPE_NO_SEND_ORDER);
                startActivity(intent);
                break;
            case R.id.mNoReceiveOrderLL:
                intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("type", OrderActivity.TYPE_NO_RECE_ORDER);
                startActivity(intent);
                break;
            case R.id.mFinishOrderLL:
                intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("type", OrderActivity.TYPE_FINISH_ORDER);
                startActivity(intent);
                break;
            case R.id.mPersonalAddressLL:
                intent = new Intent(mContext, AddressManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.mPersonalInfoLL:
                intent = new Intent(mContext, PersonalEditActivity.class);
                // The current avatar is passed through the singleton so the edit screen can show
                // it; this is null if the download has not finished yet.
                UserInfo.getInstance().setUserHeadBmp(mHeadBitmap);
                startActivity(intent);
                break;
            case R.id.mPersonalMsgCenterLL:
                intent = new Intent(mContext, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.mCallServicePhoneRl:
                callServicePhone();
                break;
            case R.id.mSendMessageRl:
                intent = new Intent(mContext, LeaveMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.myCollectLL:
                // 我的收藏
                intent = new Intent(mContext, FavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.myCouponLL:
                // 我的优惠券
                intent = new Intent(mContext, CouponActivity.class);
                startActivity(intent);
                break;
            case R.id.mCreditShopRl:
                intent = new Intent(mContext, CreditsShopListActivity.class);
                startActivity(intent);
                break;
            case R.id.mAbountUsRl:
                intent = new Intent(mContext, MoreActivity.class);
                startActivity(intent);
                break;
            case R.id.mSettingRl:
                //用户设置
                intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_person_head:
                // 用户头像
                intent = new Intent(mContext, PersonalEditActivity.class);
                UserInfo.getInstance().setUserHeadBmp(mHeadBitmap);
                startActivity(intent);
                break;

            case R.id.fl_setting_layout:
                intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_message_layout:
                intent = new Intent(mContext, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_signin:
                // Sign-in is requested only for a logged-in user whose stored flag is 0; values 1
                // and 2 mean already signed in, so repeat taps do nothing.
                if (UserInfo.getInstance().isLogin()) {
                    int isSignIn = UserInfo.getInstance().getIs_sign_in();
                    if (isSignIn == 0)
                        signIn();
                }
                break;
            default:
                break;
        }
    }

    private FrameLayout fl_setting_layout;
    private FrameLayout fl_message_layout;
    private TextView tv_user_edit;
    private RelativeLayout rl_app_about;
    private RelativeLayout rl_call_client;
    private RelativeLayout rl_credits_shop;
    private RelativeLayout rl_coupon;
    private RelativeLayout rl_leave_message;
    private RelativeLayout rl_favorite;
    private RelativeLayout rl_address;
    private TextView tv_user_credit;

    private LinearLayout ll_no_pay;
    private LinearLayout ll_no_send;
    private LinearLayout ll_no_received;
    private LinearLayout ll_finished;

    private TextView tv_client_phone;
    private TextView tv_all_order;

    private TextView tv_user_name;
    private ImageView iv_user_head;
    private TextView tvSignin;

    /**
     * 拨打电话
     */
    private void callServicePhone() {
        // The dialog is built once and reused; its click handler reads phoneNumber at click time,
        // so a number loaded later is still used.
        if (mCallDialog == null) {
            mCallDialog = DialogUtils.getDeleteDialog(
                    mContext,
                    "\u786e\u5b9a\u62e8\u6253\u5ba2\u670d\u7535\u8bdd\u5417?",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!StringUtils.isEmpty(phoneNumber)) {
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                startActivity(intent);
                            }
                            mCallDialog.dismiss();
                        }
                    });
        }
        mCallDialog.show();
    }

    class UpdateDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.sendEmptyMessage(MSG_UPDATE);
        }

    }

    /**
     * A Handler built with no Looper argument uses the looper of the thread creating the activity,
     * so handleMessage runs there; MSG_SUCCESS shows mHeadBitmap or a toast when it is null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUCCESS) {
                if (mHeadBitmap != null) {
                    iv_user_head.setImageBitmap(mHeadBitmap);
                } else {
                    ToastUtils.shortToast(mContext, "上传头像失败");
                }
            } else if (msg.what == MSG_UPDATE) {
                getUserInfo();
            }
        }
    };

    @SuppressWarnings("resource")
    class DownLoadUserIconAsycnTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the UI thread; the result is handled in onPostExecute on the UI thread.
            return ImageLoaderUtils.downLoadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the download as JPEG at full quality; if that is over 50 KB it is
                // encoded once more at quality 90, with no further size check, so a 120 KB result
                // is simply replaced by the quality-90 bytes.
                result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                if (baos.toByteArray().length / 1024 > 50) {
                    baos.reset();
                    result.compress(Bitmap.CompressFormat.JPEG,90, baos);
                }
                ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                newOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(isBm, null, newOpts);
                newOpts.inJustDecodeBounds = false;
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                float hh = 800f;
                float ww = 480f;
                int be = 1;
                // Landscape images wider than 480 are sampled by width/480 and portrait images
                // taller than 800 by height/800, truncated: 1920x1080 gives 1920/480 = 4, 600x2000
                // gives 2000/800 = 2.5 → 2. Square images match neither branch and keep 1.
                if (w > h && w > ww) {
                    be = (int) (newOpts.outWidth / ww);
                } else if (w < h && h > hh) {
                    be = (int) (newOpts.outHeight / hh);
                }
                // Guards the cast result so inSampleSize is never below 1; the decoder may further
                // round it down to a power of two.
                if (be <= 0)
                    be = 1;
                newOpts.inSampleSize = be;
                // RGB_565 uses half the memory of ARGB_8888 and has no alpha; transparency is
                // added later by toRoundBitmap's own ARGB_8888 bitmap.
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                // A fresh stream is needed because the bounds decode already read the previous one
                // to its end.
                isBm = new ByteArrayInputStream(baos.toByteArray());
                Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
                mHeadBitmap = toRoundBitmap(bitmap);
                iv_user_head.setImageBitmap(mHeadBitmap);
            } else {
                // 默认头像
                mHeadBitmap = BitmapFactory
                        .decodeResource(getResources(),
                                R.drawable.personal_head);
                iv_user_head
                        .setImageBitmap(toRoundBitmap(mHeadBitmap));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Returns a bitmap of the same width and height as the input, transparent except for a circle
     * whose diameter r is the shorter side, placed at the top-left corner. A white rounded
     * rectangle with corner radius r/2 draws that circle, then SRC_IN keeps source pixels only
     * where the circle is opaque. The whole source is scaled into the r by r square, so a 200x100
     * input gives r = 100, the full image squeezed into the left 100x100 circle, and a transparent
     * right half.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r;
        if (width > height) {
            r = height;
        } else {
            r = width;
        }
        Bitmap backgroundBmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, r, r);
        canvas.drawRoundRect(rect, r / 2, r / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return backgroundBmp;
    }

    /**
     * 用户签到
     */
    class SignInCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(Throwable e) {

        }

        @Override
        public void onSuccess(String resultStr) {
            // The response may be a JSON array, in which case only its first object is read, or a
            // single object.
            if (!StringUtils.isJsonEmpty(resultStr)) {
                JSONObject dataObject = null;
                if (resultStr.startsWith("[")) {
                    dataObject = JSON.parseArray(resultStr).getJSONObject(0);
                } else {
                    dataObject = JSON.parseObject(resultStr);
                }
                int status = dataObject.getIntValue("status");
                // 0 : 签到失败,1 : 签到成功,2 : 已签到
                if (status == 0 || status == 1 || status == 2) {
                    UserInfo.getInstance().setIs_sign_in(status);
                    String msg = dataObject.getString("msg");
                    // A missing message becomes an empty string so the toast always gets a
                    // non-null text.
                    if (StringUtils.isEmpty(msg)) {
                       msg = "";
                    }
                    ToastUtils.shortToast(PersonalActivity.this, msg);
                    // Status 0 stores the flag but leaves the label text as it was.
                    if (status == 1 || status == 2)
                        tvSignin.setText("已签到");
                }
            }
        }
    }


    /**
     * 获取个人信息
     */
    class GetUserInfoCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(Throwable e) {

        }

        @Override
        public void onSuccess(String result) {
            // The useful payload is the "data" field of the outer object; an empty one ends
            // processing before any view or singleton is touched.
            String dataStr = JSON.parseObject(result).getString("data");
            if (StringUtils.isJsonEmpty(dataStr))
                return;
            JSONObject dataObject = JSON.parseObject(dataStr);
            String userName = dataObject.getString("user_name");
            if (!StringUtils.isEmpty(userName)) {
                mPersonNameTv.setText(userName);
            }

            // fastjson's getIntValue yields 0 for missing keys, so available coins are total minus
            // locked: 150 total and 30 locked shows "120", and with both fields missing it shows
            // "0".
            int coinTotal = dataObject.getIntValue("coin_total");
            int coinLocked = dataObject.getIntValue("coin_locked");
            int coinAvailable = coinTotal - coinLocked;
            mPersonalAdapter.setCoinCount(String.valueOf(coinAvailable));
            String collecting = dataObject.getString("collecting");
            // Missing or empty collection and coupon counts are shown as "0" rather than left at
            // the adapter's previous value.
            if (!StringUtils.isEmpty(collecting)) {
                mPersonalAdapter.setCollectionCount(collecting);
            } else {
                mPersonalAdapter.setCollectionCount("0");
            }
            String coupons = dataObject.getString("coupons");
            if (!StringUtils.isEmpty(coupons)) {
                mPersonalAdapter.setCouponCount(coupons);
            } else {
                mPersonalAdapter.setCouponCount("0");
            }

            // 更新全局数据
            UserInfo.getInstance().setUserName(userName);
            UserInfo.getInstance().setPhone_mob(dataObject.getString("phone_mob"));

            UserInfo.getInstance().setReal_name(dataObject.getString("real_name"));
            UserInfo.getInstance().setEmail(dataObject.getString("email"));
            UserInfo.getInstance().setGender(dataObject.getString("gender"));

            int signIn = dataObject.getIntValue("is_sign_in");
            UserInfo.getInstance().setIs_sign_in(signIn);
            // Any value other than 0 is treated as already signed in, matching the onClick check
            // that only a 0 flag allows signing in.
            if (signIn == 0)
                tvSignin.setText("签到");
            else
                tvSignin.setText("已签到");

            // phoneNumber is replaced on every response, but the adapter row is updated only when
            // the new number is non-empty.
            phoneNumber = dataObject.getString("phone_400");
            if (!StringUtils.isEmpty(phoneNumber)) {
                mPersonalAdapter.setServicePhone(phoneNumber);
            }
            String headIconUrl = dataObject.getString("portrait");
            // A new download task starts on each successful response, so every resume or update
            // broadcast fetches and rebuilds the avatar again.
            new DownLoadUserIconAsycnTask().execute(headIconUrl);
        }
    }
}
