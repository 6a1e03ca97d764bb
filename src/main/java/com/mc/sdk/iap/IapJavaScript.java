/*
 * Bridges a WebView pay page to the native flow: close ends the page and reports a cancel, while
 * payForProduct maps 1 to alipay and 2 to wx. WeChat is used only if its app is installed, and any
 * other payType does nothing. Methods marked JavascriptInterface run on a WebView thread, so each
 * action is posted to the main looper before it touches the activity or starts an order.
 */
package com.mc.sdk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.mc.sdk.xutils.tools.utils.LocalUtil;
import com.mc.sdk.xutils.tools.utils.ResUtil;
import com.mc.sdk.xutils.tools.utils.ToastUtil;

class IapJavaScript {

    /**
     * Written inside payForProduct and read by the posted runnable when it runs, not when it is
     * posted.
     */
    private String payName;
    private Activity activity;
    private Handler handler;

    public IapJavaScript(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                IapApi.payInterrupt();
            }
        });
    }

    @JavascriptInterface
    public synchronized void payForProduct(int payType) {
        switch (payType) {
            case 1: {
                payName = "alipay";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IapApi.createOrder(activity, "2", payName);
                    }
                });
                break;
            }
            case 2: {
                // com.tencent.mm is the WeChat package. Without it a toast is shown and no order
                // is created.
                if (LocalUtil.installed(activity, "com.tencent.mm")) {
                    payName = "wx";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            IapApi.createOrder(activity, "2", payName);
                        }
                    });
                    break;
                } else {
                    ToastUtil.toast(activity, ResUtil.stringValue(activity, "mc_toast_install_weixin"));
                    return;
                }
            }
        }
    }
}
