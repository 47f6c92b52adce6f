/*
 * Shows the signed-in user's profile from the UserInfo singleton and lets the user edit some
 * fields and replace the head picture. Field edits go to PersonalEditOtherActivity or
 * PersonalEditSexActivity through startActivityForResult. onActivityResult turns their results
 * into mHandler messages, which update the labels. The picture flow goes camera or gallery, then
 * the system crop, then toRoundBitmap, then savePicInLocal, which writes a JPEG and starts
 * uploadImageRunnable on a new thread. mUserHeadPath and update_key are shared across these steps,
 * so each must be set before the step that reads it.
 */
package cn.bravovex.activity.personal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.NetUtil;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CircleImageView;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.SelectPicPopupWindow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalEditActivity extends BaseActivity implements View.OnClickListener {

    private DualModeTitlebar mTitleBar;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_real_name;
    private RelativeLayout rl_email;
    private RelativeLayout rl_sex;
    private LinearLayout ll_user_edit_layout;

    private CircleImageView iv_head;
    private TextView tv_user_name;
    private TextView tv_phone;
    private TextView tv_real_name;
    private TextView tv_email;
    private TextView tv_sex;

    private SelectPicPopupWindow mPopupWindow;

    /**
     * Rounded result of the crop step; shown at once in onActivityResult and set on iv_head again
     * when the upload thread reports MSG_SUCCESS.
     */
    private Bitmap mHeadBitmap;

    /**
     * Request codes go to onActivityResult, while the MSG_ values below go to mHandler's msg.what,
     * so equal numbers in the two groups never meet. CROP is shared by camera and gallery results.
     */
    private final int CROP = 1; // 拍照或从相册选择头像标注 ;
    private final int CROP_PICTURE = 2; // 调用系统裁剪头像标注;

    private final int REQUEST_UPDATE = 3; // 修改手机号、真实姓名和电子邮箱回调;
    private final int REQUEST_UPDATE_SEX = 4; //修改性别回调;

    private final int MSG_UPDATE = 1; // 修改手机号、真实姓名和电子邮箱成功回调;
    private final int MSG_UPDATE_SEX = 2; //修改性别成功回调;
    private final int MSG_SUCCESS = 3; //用户上传头像成功回调;
    private final int MSG_ERROR = 4; //用户上传头像失败回调;
    private final int MSG_UPDATE_USER_HEAD = 5; //更新用户头像回调;

    /**
     * One of "phone_mob", "real_name" or "email", set in onClick just before
     * PersonalEditOtherActivity starts and read later in handleMessage to choose which label and
     * UserInfo setter get the returned text.
     */
    private String update_key;
    /**
     * Temporary JPEG path. takePic sets it to the camera output file, savePicInLocal replaces it
     * with the upload file, and the upload thread's finally deletes that file and resets it to "".
     */
    private String mUserHeadPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_edit);

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached head bitmap from the singleton, so the next initView falls back to the
        // default drawable unless something sets it again.
        UserInfo.getInstance().setUserHeadBmp(null);
    }

    private void initView() {
        Bitmap userHeadBitmap = UserInfo.getInstance().getUserHeadBmp();
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setTitle("我的账户");
        rl_phone = findViewById(R.id.rl_phone);
        rl_real_name = findViewById(R.id.rl_real_name);
        rl_email = findViewById(R.id.rl_email);
        rl_sex = findViewById(R.id.rl_sex);

        ll_user_edit_layout = findViewById(R.id.ll_user_edit_layout);

        tv_user_name = findViewById(R.id.tv_user_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_real_name = findViewById(R.id.tv_real_name);
        tv_email = findViewById(R.id.tv_email);
        tv_sex = findViewById(R.id.tv_sex);

        iv_head = findViewById(R.id.iv_head);
        // A null bitmap means no picture was cached, so the default icon is set as background
        // instead of image.
        if (userHeadBitmap == null) {
            iv_head.setBackgroundResource(R.drawable.icon_user_header);
        } else {
            iv_head.setImageBitmap(userHeadBitmap);
        }

        tv_user_name.setText(UserInfo.getInstance().getUserName());

        //手机号
        String phone = UserInfo.getInstance().getPhone_mob();
        if (!StringUtils.isEmpty(phone)) {
            tv_phone.setText(phone);
        } else {
            // Phone and email use a hint rather than text when empty, so getText() stays "" and
            // onClick can tell the field has never been set; real name and sex put the prompt in
            // as real text.
            tv_phone.setHint(R.string.is_click_edit);
        }
        // 真实姓名
        String real_name = UserInfo.getInstance().getReal_name();
        if (!StringUtils.isEmpty(real_name)) {
            tv_real_name.setText(real_name);
        } else {
            tv_real_name.setText(getString(R.string.is_click_edit));
        }
        // 用户电子邮箱
        String email = UserInfo.getInstance().getEmail();
        if (!StringUtils.isEmpty(email)) {
            tv_email.setText(email);
        } else {
            tv_email.setHint(R.string.is_click_edit);
        }
        // 用户性别
        String sex = UserInfo.getInstance().getGender();
        if (!StringUtils.isEmpty(sex)) {
            // Gender is stored as a code: "0" private, "1" male, "2" female. Any other non-empty
            // value leaves the label as the layout defined it.
            if ("0".equals(sex)) {
                tv_sex.setText("保密");
            } else if ("1".equals(sex)) {
                tv_sex.setText("男");
            } else if ("2".equals(sex)) {
                tv_sex.setText("女");
            }

        } else {
            tv_sex.setText(getString(R.string.is_click_edit));
        }
        tv_user_name.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_real_name.setOnClickListener(this);
        tv_email.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        iv_head.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head://选择头像;
                // The popup is built once and reused; itemsOnClick dismisses it before starting
                // either picture source.
                if (mPopupWindow == null) {
                    mPopupWindow = new SelectPicPopupWindow((Activity) mContext, itemsOnClick);
                }
                mPopupWindow.showAtLocation(ll_user_edit_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_user_name:
                ToastUtils.shortToast(this, "暂不支持用户名更改");
                break;
            case R.id.tv_phone:
                // Phone may only be set once. For an empty value the label carries only the hint,
                // so trimmed text is "" and the edit screen opens; a phone already shown gets a
                // refusal toast.
                String phone = tv_phone.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    Intent intent = new Intent(mContext, PersonalEditOtherActivity.class);
                    // Must be assigned before launch, because the result comes back asynchronously
                    // and handleMessage reads this field to route the returned text.
                    update_key = "phone_mob";
                    intent.putExtra("update_key", update_key);
                    startActivityForResult(intent, REQUEST_UPDATE);
                } else {
                    ToastUtils.shortToast(this, "暂不支持手机号码更改");
                }
                break;
            case R.id.tv_real_name:
                // Real name is always editable. Its empty prompt is real text, so no emptiness
                // check could work here anyway.
                Intent intent = new Intent(mContext, PersonalEditOtherActivity.class);
                update_key = "real_name";
                intent.putExtra("update_key", update_key);
                startActivityForResult(intent, REQUEST_UPDATE);
                break;
            case R.id.tv_email:

                // Same once-only rule as the phone, relying on the hint-only empty state.
                String email = tv_email.getText().toString().trim();
                if (StringUtils.isEmpty(email)) {
                    Intent intentMail = new Intent(mContext, PersonalEditOtherActivity.class);
                    update_key = "email";
                    intentMail.putExtra("update_key", update_key);
                    startActivityForResult(intentMail, REQUEST_UPDATE);
                } else {
                    ToastUtils.shortToast(this, "暂不支持邮箱更改");
                }
                break;
            case R.id.tv_sex:
                // No update_key is needed; the distinct REQUEST_UPDATE_SEX code selects the gender
                // branch in onActivityResult.
                Intent sexIntent = new Intent(mContext, PersonalEditSexActivity.class);
                startActivityForResult(sexIntent, REQUEST_UPDATE_SEX);
                break;
            default:
                break;
        }
    }

    /**
     * 拍照功能
     */
    private void doTakePicture() {
        // Camera permission is requested at runtime only from Android M on; on older versions it
        // is granted at install, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XXPermissions.with(this)
                    .constantRequest()
                    .permission(Manifest.permission.CAMERA)// 相机
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            takePic();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            ToastUtils.shortToast(PersonalEditActivity.this, "请前往设置开启相机权限");
                        }
                    });
        } else {
            takePic();
        }
    }

    private void takePic() {
        Intent newPicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh timestamped name each time, so a new capture never reuses an earlier file; the
        // camera writes the full image here through EXTRA_OUTPUT.
        mUserHeadPath = getExternalCacheDir().getAbsolutePath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File camerFile = new File(mUserHeadPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //第二个参数为 包名.fileProvider
            Uri uriForFile = FileProvider.getUriForFile(PersonalEditActivity.this, "cn.bravovex.fileProvider", camerFile);
            newPicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            newPicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            newPicIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            newPicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camerFile));
        }
        //通过startActivityForResult跳转到系统的拍照activity
        startActivityForResult(newPicIntent, CROP);
    }

    /**
     * 从相册选择图片;
     */
    private void doChoosePicture() {
        // The picker returns the chosen image's Uri in the result Intent, which onActivityResult
        // uses instead of mUserHeadPath.
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
        choosePictureIntent.setType("image/*");
        startActivityForResult(choosePictureIntent, CROP);
    }

    /**
     * Starts the system crop screen with a 1:1 aspect and output scaled to outputX by outputY.
     * Because return-data is true, the cropped bitmap comes back inline under the "data" extra,
     * not as a file. If no activity handles the action, startActivityForResult throws
     * ActivityNotFoundException, which the catch reports as a toast.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {

        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);

            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.shortToast(this, "未获取到图片");
        }
    }

    /**
     * Runs on the thread started in savePicInLocal and never touches views directly; results go
     * through mHandler. Success needs both HTTP 200 and a JSON "status" of "1". An exception,
     * including a missing "status", ends in the catch, which posts MSG_ERROR.
     */
    Runnable uploadImageRunnable = new Runnable() {
        @Override
        public void run() {
            String url1 = URLConstants.EDIT_HEAD;
            Map<String, String> texts = new HashMap<String, String>();
            Map<String, File> files = new HashMap<String, File>();
            try {
                // 创建一个URL对象
                URL url = new URL(url1);
                Map<String, String> textParams = new HashMap<String, String>();
                Map<String, File> fileparams = new HashMap<String, File>();
                File file = new File(mUserHeadPath);
                // 要上传的参数
                // 参数名： Filedata
                // 参数值： 图片
                // 参数名： user_id
                // 参数值： 用户id
                boolean success = false;
                // The body is a multipart form with a "user_id" text part and a "Filedata" file
                // part. NetUtil writes the text parts, then the file parts, then the closing
                // boundary, and that order is kept here.
                textParams.put("user_id", UserInfo.getInstance().getUserId());
                fileparams.put("Filedata", file);
                // 创建conn对象:创建URLConnection对象,
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 设置连接超时为5秒
                conn.setConnectTimeout(5000);
                // 设置请求类型为Post类型
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // 不使用缓存
                conn.setUseCaches(false);
                // 设置发送数据的格式
                conn.setRequestProperty("ser-Agent", "Fiddler");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
                // 创建输出流
                OutputStream os = conn.getOutputStream();
                DataOutputStream ds = new DataOutputStream(os);
                NetUtil.writeStringParams(textParams, ds);
                NetUtil.writeFileParams(fileparams, ds);
                NetUtil.paramsEnd(ds);
                // 关闭流
                os.close();
                // 从连接中读取响应信息
                int code = conn.getResponseCode();
                // Any status other than 200 leaves success false, so the handler shows the failure
                // toast.
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    String resultStr = NetUtil.readString(is);
                    JSONObject jsonObject = JSON.parseObject(resultStr);
                    success = jsonObject.getString("status").equals("1");
                }
                if (success) {
                    mHandler.sendEmptyMessage(MSG_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_ERROR);
            } finally {
                // Runs on success, failure and exception alike, so the temporary upload file never
                // outlives the attempt; the path is reset only if the file was still there.
                File file = new File(mUserHeadPath);
                if (file.exists()) {
                    file.delete();
                    mUserHeadPath = "";
                }
            }
        }
    };

    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * it binds to the main Looper. Messages from onActivityResult and from the upload thread are
     * both handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Routed by update_key; a key matching none of the three names leaves everything
            // unchanged.
            if (msg.what == MSG_UPDATE) {
                String updateMsg = (String) msg.obj;
                if ("phone_mob".equals(update_key)) {
                    tv_phone.setText(updateMsg);
                    UserInfo.getInstance().setPhone_mob(updateMsg);
                } else if ("real_name".equals(update_key)) {
                    tv_real_name.setText(updateMsg);
                    UserInfo.getInstance().setReal_name(updateMsg);
                } else if ("email".equals(update_key)) {
                    tv_email.setText(updateMsg);
                    UserInfo.getInstance().setEmail(updateMsg);
                }
            } else if (msg.what == MSG_UPDATE_SEX) {
                String updateMsg = (String) msg.obj;
                // Unlike MSG_UPDATE, this branch changes only the label and calls no UserInfo
                // setter.
                tv_sex.setText(updateMsg);
            } else if (msg.what == MSG_SUCCESS || msg.what == MSG_ERROR) {
                // The rounded bitmap was already displayed before the upload began, so on failure
                // it stays visible and only a toast appears.
                if (msg.what == MSG_SUCCESS) {
                    iv_head.setImageBitmap(mHeadBitmap);
                } else {
                    ToastUtils.shortToast(mContext, "上传头像失败");
                }

            }
        }
    };
    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismissed first, so the popup is gone before the permission dialog or another
            // activity appears.
            mPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    doTakePicture();
                    break;
                case R.id.btn_pick_photo:
                    doChoosePicture();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Clips a bitmap to a circle whose diameter is the shorter side. For a 200×300 input, r = 200:
     * a white circle of radius 100 is drawn at the top-left, then SRC_IN keeps only bitmap pixels
     * inside it. The whole source is scaled into the r×r square, so non-square input is squeezed,
     * not cut. The returned bitmap keeps the full 200×300 size, transparent outside the circle.
     * The 200×200 crop output fills it exactly.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r = 0;

        // 取最短边做边长
        if (width > height) {
            r = height;
        } else {
            r = width;
        }
        // 构建一个bitmap
        Bitmap backgroundBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // new一个Canvas，在backgroundBmp上画图
        Canvas canvas = new Canvas(backgroundBmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // 设置边缘光滑，去掉锯齿
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, r, r);
        // 通过制定的rect画一个圆角矩形，当圆角X轴方向的半径等于Y轴方向的半径时，且都等于r/2时，画出来的圆角矩形就是圆形
        canvas.drawRoundRect(rect, (float) (r / 2), (float) (r / 2), paint);
        // 设置当两个图形相交时的模式，SRC_IN为取SRC图形相交的部分，多余的将被去掉
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 在backgroundBmp上画bitmap
        canvas.drawBitmap(bitmap, null, rect, paint);
        return backgroundBmp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled edits are ignored. The edit screen returns its text under "editSuccessMsg" and
        // the gender screen under "userGender".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_UPDATE) {
                String updateMsg = data.getStringExtra("editSuccessMsg");
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE;
                msg.obj = updateMsg;
                mHandler.sendMessage(msg);
            } else if (requestCode == REQUEST_UPDATE_SEX) {
                String updateMsg = data.getStringExtra("userGender");
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_SEX;
                msg.obj = updateMsg;
                mHandler.sendMessage(msg);
            }
        }
        //拍照或从相册选择
        if (requestCode == CROP) {
            //获取图片的路径：
            if (resultCode == RESULT_OK) {
                Uri uri;
                // When EXTRA_OUTPUT is set, the camera returns no data or no Uri and writes to
                // mUserHeadPath. A gallery pick returns its Uri in data instead, so both sources
                // share the CROP request code and differ only here.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else {
                    uri = Uri.fromFile(new File(mUserHeadPath));
                }
                // Asks for a 200×200 square; the cropped bitmap returns under CROP_PICTURE.
                cropImage(uri, 200, 200, CROP_PICTURE);
            }
            //裁剪后得到图片;
        } else if (requestCode == CROP_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Because cropImage set return-data, the bitmap arrives in these extras under
                // "data"; a null bundle skips the update and upload.
                Bundle extra = data.getExtras();
                if (extra != null) {
                    mHeadBitmap = toRoundBitmap((Bitmap) extra.get("data"));
                    iv_head.setImageBitmap(mHeadBitmap);
                    // Removes the full-size camera file, which is no longer needed now that the
                    // cropped bitmap is held in memory.
                    File file = new File(mUserHeadPath);
                    if (file.exists()) {
                        file.delete();
                    }

                    // Overwrites mUserHeadPath with a new file, so the upload thread reads the
                    // cropped JPEG, not the camera file.
                    savePicInLocal(mHeadBitmap);


                }

            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it to a new timestamped file
     * in the external cache and starts the upload thread. If any step throws, the exception is
     * only printed: no thread starts, so neither MSG_SUCCESS nor MSG_ERROR is sent. The finally
     * closes all three streams, each in its own try, so one close failing does not skip the
     * others.
     */
    private void savePicInLocal(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] byteArray = baos.toByteArray();
            mUserHeadPath = getExternalCacheDir().getAbsolutePath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(mUserHeadPath);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(byteArray);
            // 上传前确保数据已写入文件
            bos.flush();

            // 起一个线程来执行上传图片的耗时操作
            new Thread(uploadImageRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
