/*
 * Shows toasts through one shared static Toast, so a new message replaces the text of the one on
 * screen instead of queuing behind it. The toast is built from the application context, so it
 * holds no Activity. The duration given when it is first created stays in use, since later calls
 * only change its text.
 */
package com.evrivel.dualmode.util;

import android.content.Context;
import android.widget.Toast;

import cn.bravovex.R;

public class ToastUtils {
    private static Toast mToast;

    public static void shortToast(Context context, String string) {
        if (mToast == null) {
            // 防止多个Toast显示所需代码
            mToast = Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(string);
        }
        mToast.show();
    }

    public static void shortToast(Context context, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    public static void longtToast(Context context, String string) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_LONG);
        } else {
            mToast.setText(string);
        }
        mToast.show();
    }

    public static void longtToast(Context context, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * 显示服务器错误提示，内容为R.string.is_server_error
     */
    public static void shortServerErrorToast(Context context) {
        // MyHttpUtils calls this when a caller's onSuccess throws.
        String errorString = context.getString(R.string.is_server_error);
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), errorString, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(errorString);
        }
        mToast.show();
    }
}
