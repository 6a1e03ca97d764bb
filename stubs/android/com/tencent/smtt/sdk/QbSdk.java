package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5 (a web renderer that is not rebuilt here): no X5 core is loaded, so the SDK's
 * pages use the system WebView.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onViewInitFinished(false);
        }
    }
}
