/*
 * Shows toasts, either with the platform's short length or cut off after a chosen number of
 * milliseconds.
 */
package com.mc.sdk.xutils.tools.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示millis毫秒的toast
     */
    public static void mctoast(Context context, String msg, long millis) {
        // Starts as a long toast and is cancelled from the main looper after millis, so millis can
        // only shorten the long length, never extend it.
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, millis);
    }
}
