/*
 * Manages one floating overlay button, held by a lazily created singleton, for a logged-in user
 * when the config allows it. showFloatView records the context, caches the WindowManager and
 * builds the LayoutParams once, then posts requestDrawOverLays to the main looper. On Android M
 * and later without overlay permission, that step shows a settings dialog instead of the view.
 * Otherwise it creates the FloatView on first use, fetches red-point tips, narrows the params to
 * WRAP_CONTENT and adds the window. hideFloatView detaches the view but keeps it and the params
 * for reuse, while destroyFloatView drops both so the next show rebuilds them.
 */
package com.mc.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.mc.sdk.AppStaticData;
import com.mc.sdk.MCAPI;
import com.mc.sdk.config.data.ConfigManager;
import com.mc.sdk.user.UserAPI;
import com.mc.sdk.user.utils.DialogUtil;
import com.mc.sdk.xutils.http.MCCallback;
import com.mc.sdk.xutils.tools.log.Logger;
import com.mc.sdk.xutils.tools.utils.ToastUtil;

/**
 * 浮点窗
 */
public class FloatViewManager {

    /**
     * Last display width in pixels, written by both getWidth and showFloatView.
     */
    public static int screenWidth;
    /**
     * Set only by showFloatView. requestDrawOverLays casts it to Activity for getRedPointTips, so
     * it must be an Activity when the view is first created.
     */
    private Context mContext;
    private WindowManager mWindowManager;
    private FloatView floatView;
    private WindowManager.LayoutParams smallWindowParams;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile FloatViewManager instance = null;
    /**
     * Becomes true only when the user taps the dialog button. After that the dialog is not shown
     * again for the life of this singleton, even if the permission is still missing.
     */
    private boolean isPermissionRequested = false;


    private FloatViewManager() {
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from each creating an instance.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }


    public int getWidth(Context context) {
        if (mWindowManager == null) {
            mWindowManager = getWindowManager(context);
        }
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        return screenWidth;
    }

    /**
     * Reports only whether a FloatView object exists, so it stays true after hideFloatView and
     * becomes false only after destroyFloatView.
     */
    public boolean isWindowShowing() {
        return floatView != null;
    }

    /**
     * Any failure from updateViewLayout is caught and printed, such as the view not being attached
     * or no WindowManager cached yet.
     */
    public void updateWindow(WindowManager.LayoutParams mParams) {
        try {
            mWindowManager.updateViewLayout(floatView, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first non-null result is cached, so any context passed on later calls is ignored. A null
     * context falls back to the context stored in AppStaticData.
     */
    private WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) (context == null ? AppStaticData.getInstance().getContext() : context).getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Reapplies the stored params. Unlike updateWindow it catches nothing, so a failure here
     * reaches the caller.
     */
    public void updateFloatViewLayout() {
        //小悬浮窗显示的时候更新其布局
        getWindowManager(mContext).updateViewLayout(floatView, smallWindowParams);
    }

    /**
     * 显示悬浮窗
     *
     * @param context
     */
    public void showFloatView(Context context) {
        // Both guards return before any state is touched, so mContext keeps its previous value.
        if (!MCAPI.getInstance().isLogin()) {
            Logger.d("Not Login, showFloatView FALSE");
            return;
        }
        if (!ConfigManager.getInstance().isShowFloat()) {
            Logger.d("Not ShowFloat, isShowFloat FALSE");
            return;
        }

        Logger.d("FloatViewManager showFloatView");
        mContext = context;
        if (mWindowManager == null) {
            mWindowManager = getWindowManager(context);
        }

        try {
            screenWidth = mWindowManager.getDefaultDisplay().getWidth();

            // Built once and reused until destroyFloatView sets it to null. MATCH_PARENT is only a
            // starting size, since requestDrawOverLays narrows it before adding the view.
            if (smallWindowParams == null) {
                smallWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);

                //该类型的窗口，是一个交互式的系统窗口，并非是非交互式，所以这个悬浮按钮是可以点击的。
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows,
                    // and TYPE_PHONE is kept for older releases.
                    smallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }

                smallWindowParams.format = PixelFormat.RGBA_8888;
                // FLAG_NOT_FOCUSABLE keeps key input and focus with the app window underneath
                // while the button still receives touches.
                smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left
                // corner, so 0,0 starts the button in that corner.
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.x = 0;
                smallWindowParams.y = 0;
            }

            // Window operations must run on the UI thread, so the work is posted to the main
            // looper. Anything thrown later inside run is not caught by this try.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    requestDrawOverLays();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 6.0以上添加权限跳转
     */
    private void requestDrawOverLays() {
        // canDrawOverlays exists only from M. Before M the overlay permission is granted at
        // install, so those devices go straight to adding the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
            try {
                // No view is added on this path. After the user returns from settings,
                // showFloatView has to be called again before the button appears.
                if (isPermissionRequested == false) {
                    DialogUtil.showTipsDialog(mContext, "提 示", "为提供更好游戏服务，请在设置中选择开启悬浮窗", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.mctoast(mContext, "请选择 [允许出现在其他应用上] 以提供更好游戏服务~", 1500L);
                            // The package: URI opens the overlay settings page for this app rather
                            // than the general list.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                            mContext.startActivity(intent);
                            isPermissionRequested = true;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (floatView == null) {
                //new floatView only on init
                floatView = new FloatView(mContext);
                // The tip request is sent only when a new FloatView is created, not on each later
                // show of the same view.
                UserAPI.getRedPointTips((Activity) mContext, new MCCallback() {
                    @Override
                    public void onSuccess(String data, String message) {
                        Logger.w("getRedPointTips onSuccess:" + data);
                        FloatRedPointTips tips = JSON.parseObject(data, FloatRedPointTips.class);
                        // Only a value of exactly 1 turns a red point on, and any other value
                        // turns it off.
                        boolean bGift = tips.getGift_show() == 1;
                        boolean bKefu = tips.getHas_new_reply() == 1;
                        // destroyFloatView may have dropped the view while the request was pending
                        if (floatView != null) {
                            floatView.updateGiftAndKefuRedPoint(bGift, bKefu);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.w("getRedPointTips onError:" + message);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        Logger.w("getRedPointTips onNetError:" + errorMsg);
                    }
                });
            }
            // The params start as MATCH_PARENT and are narrowed before adding, so the
            // window covers only the button.
            smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The same params object is handed to the view and to addView, so both refer to the
            // same instance.
            floatView.setParams(smallWindowParams);
            if (mWindowManager != null) {
                try {
                    // If the view is already attached, for example after a second show with no
                    // hide, addView throws and the error is only printed.
                    mWindowManager.addView(floatView, smallWindowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 隐藏
     */
    public void hideFloatView() {
        // Detaches the window but keeps floatView and smallWindowParams, so a later show adds the
        // same view again without a new tip request.
        Logger.d("FloatViewManager hideFloatView");
        if (mWindowManager != null) {
            try {
                if (floatView != null) {
                    mWindowManager.removeView(floatView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * destroy FloatView
     */
    public void destroyFloatView() {
        // Nothing happens if no WindowManager was ever cached. clearThread runs before removal,
        // and a failed removal is ignored so the fields are still reset.
        Logger.d("FloatViewManager destroyFloatView");
        if (mWindowManager != null) {
            if (floatView != null) {
                floatView.clearThread();
                try {
                    mWindowManager.removeView(floatView);
                } catch (Exception e) {

                }
                floatView = null;
                smallWindowParams = null;
            }
        }

    }

}
