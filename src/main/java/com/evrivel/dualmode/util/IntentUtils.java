/*
 * Opens the VIN scan screen, checking camera permission at runtime only on Android 6.0 (API 23)
 * and later; without the permission a toast is shown instead.
 */
package com.evrivel.dualmode.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import cn.bravovex.activity.more.ScanVINCodeActivity;

import com.hjq.permissions.XXPermissions;

public class IntentUtils {

    public static void showScanActivity(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (XXPermissions.isHasPermission(context, "android.permission.CAMERA")) {
                Intent intent = new Intent(context, ScanVINCodeActivity.class);
                context.startActivity(intent);
            } else {
                ToastUtils.shortToast(context, "请前往设置开启相机权限");
            }
        } else {
            Intent intent = new Intent(context, ScanVINCodeActivity.class);
            context.startActivity(intent);
        }

    }
}
