/*
 * Implements the public `IApi` facade that a host game calls; each method forwards to the SDK
 * subsystems. `init` seeds `AppStaticData`, starts analytics, fetches config, then reports the
 * outcome to the listener registered with `addCallback`. Login, logout, pay and data reporting go
 * through `UserAPI`, `IapApi` and `DialogUtil`, reading the shared user and order in
 * `AppStaticData`. The lifecycle hooks show, hide or destroy the float view when `ConfigManager`
 * enables it, and stop `TrackingIO` on destroy.
 */
package com.mc.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mc.sdk.analysis.Analysis;
import com.mc.sdk.analysis.bean.MCGameData;
import com.mc.sdk.config.ConfigApi;
import com.mc.sdk.config.data.ConfigManager;
import com.mc.sdk.depends.DependsApi;
import com.mc.sdk.floatview.FloatViewManager;
import com.mc.sdk.iap.IapApi;
import com.mc.sdk.iap.bean.MCOrder;
import com.mc.sdk.user.UserAPI;
import com.mc.sdk.user.ui.RealNameAuthView;
import com.mc.sdk.user.utils.DialogUtil;
import com.mc.sdk.xutils.http.bean.User;
import com.mc.sdk.xutils.tools.log.Logger;
import com.mc.sdk.xutils.tools.utils.ToastUtil;
import com.pingplusplus.android.PingppLog;
import com.reyun.sdk.TrackingIO;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 对外提供的核心API
 */
public class MCAPI implements IApi {

    private static String SDK_VERSION = "1.3.4";
    /**
     * Created lazily on the first `getInstance` call and then reused.
     */
    private static MCAPI mcAPI = null;

    private MCAPI() {
    }

    public static MCAPI getInstance() {
        if (mcAPI == null) {
            mcAPI = new MCAPI();
        }
        return mcAPI;
    }

    /**
     * 获取SDKVERSION
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }


    /**
     * SDK初始化
     */
    @Override
    public void init(Context context, String gameId, String gameKey) {
        PingppLog.DEBUG = MCCheckList.isDebug;
        // Must run before the first `Analysis.getInstance()` on the next line, because `Analysis`
        // copies the context only in its constructor. In the other order, `Analysis` keeps a null
        // context, and its uploads and service start are all skipped.
        AppStaticData.getInstance().init(context, gameId, gameKey);
        Analysis.getInstance().logSdkInit();
        ConfigApi.getConfig();
        DependsApi.init(context);
        Analysis.getInstance().init();
        Analysis.getInstance().logFirstInstall();
        // gameId and gameKey are validated only after the steps above have already used them.
        // addCallback must have been called first, since the listener is invoked without a null
        // check.
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameKey)) {
            AppStaticData.getInstance().getListener().init(MCListener.CODE_INIT_SUCCESS, "success");
        } else {
            String msg = "GAME_ID/GAME_KEY 不能为空";
            Log.e("MCSDK", "[init] " + msg);
            AppStaticData.getInstance().getListener().init(MCListener.CODE_INIT_FAIL, msg);
        }
        // A failure in the X5 environment setup is only printed; the listener has already been
        // told the init result.
        try {
            QbSdk.initX5Environment(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加回调监听器，在调用其他接口前请先调用此接口设置监听器
     */
    @Override
    public void addCallback(MCListener listener) {
        AppStaticData.getInstance().setListener(listener);
    }

    /**
     * 初始化热云统计key
     */
    public void initThirdAnalyse(String key) {
        Logger.i("SDK setAnalyseKey: " + key);
        // Only `AppStaticData.init` reads this key to start `TrackingIO`, so call this before
        // `init`.
        AppStaticData.analyseKey = key;
    }

    public boolean isOpenThirdAnalyse() {
        return !TextUtils.isEmpty(AppStaticData.analyseKey);
    }

    /**
     * 登陆整合平台帐号
     */
    @Override
    public void login() {
        // The flag is cleared before the status check, so `isLogin()` reports false until the
        // login flow sets it again.
        AppStaticData.getInstance().setLogin(false);
        UserAPI.checkLoginStatus();
    }

    /**
     * 判断是否已登录
     */
    @Override
    public boolean isLogin() {
        User user = AppStaticData.getInstance().getUser();
        // Needs all three: a user object, a non-empty open id and the login flag. A user left over
        // from an earlier session with the flag cleared counts as logged out.
        return user != null && !TextUtils.isEmpty(user.getOpenId()) && AppStaticData.getInstance().isLogin();
    }

    /**
     * 登出整合平台帐号
     */
    @Override
    public void logout() {
        // The float view is torn down before `UserAPI.logout()` runs.
        destroyFloat();
        UserAPI.logout();
    }

    /**
     * 发起支付
     */
    @Override
    public void pay(MCOrder order) {
        if (order==null){
            ToastUtil.toast(AppStaticData.getInstance().getContext(), "订单信息不能为空！");
            return;
        }else {
            // The current user's open id and key are written into the caller's order object, which
            // is then stored as the shared current order before any pay page opens.
            order.setOpen_id(AppStaticData.getInstance().getOpenId());
            order.setOpen_key(AppStaticData.getInstance().getOpenKey());
            AppStaticData.getInstance().setOrder(order);

            User user = AppStaticData.getInstance().getUser();
            // The real-name dialog is shown only when the user's flag is exactly "0" and the
            // config turns the check on. The pay page opens from the dismiss callback, whatever
            // the dialog's outcome.
            if (user != null && !TextUtils.isEmpty(user.getIsRealNameAuth()) && "0".equals(user.getIsRealNameAuth())
                    && ConfigManager.getInstance().isShowPayRealNameAuth()) {
                DialogUtil.showRealNameAuthDialog(false, new RealNameAuthView.DialogDismissCallback() {
                    @Override
                    public void onDismiss(Dialog dialog) {
                        IapApi.showH5PayPage();
                    }
                });
            } else {
                IapApi.showH5PayPage();
            }
        }
    }

    /**
     * 提交游戏角色数据
     */
    @Override
    public void reportData(MCGameData gameData) {
        UserAPI.reportGameData(gameData);
    }

    /**
     * 游戏退出
     */
    @Override
    public void exit() {
        Logger.d("MCAPI exit()");
        DialogUtil.showExitDialog();
    }

    /**
     * 显示悬浮图标
     */
    @Override
    public void showFloat(Context context) {
        if (!ConfigManager.getInstance().isShowFloat()) {
            Log.i("MCSDK", "float config -> CLOSED");
            return;
        }
        FloatViewManager.getInstance().showFloatView(context);
    }

    /**
     * 销毁悬浮图标
     */
    @Override
    public void destroyFloat() {
        if (!ConfigManager.getInstance().isShowFloat()) {
            Log.i("MCSDK", "float config -> CLOSED");
            return;
        }

        try {
            FloatViewManager.getInstance().destroyFloatView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * some api need to be executed when Activity life is onResume
     */
    @Override
    public void onResume() {
        Logger.i("MCAPI onResume()");
        // Uses the context stored by `init` or `setContext`, not the resuming activity.
        showFloat(AppStaticData.getInstance().getContext());
    }

    @Override
    public void onPause() {
        Logger.i("MCAPI onPause()");
        if (!ConfigManager.getInstance().isShowFloat()) {
            Log.i("MCSDK", "float config -> CLOSED");
            return;
        }
        FloatViewManager.getInstance().hideFloatView();
    }

    @Override
    public void onDestroy() {
        Logger.i("MCAPI onDestroy()");
        try {
            // A `TrackingIO` shutdown error is printed and ignored.
            TrackingIO.exitSdk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * some api need to be executed when Activity life is
     * onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultManager.getInstance().process(requestCode, resultCode, data);
    }
}
