/*
 * Runs the account flow against the server and keeps the saved session in step with it.
 * checkLoginStatus shows the login dialog when no session is stored, or else checks the stored
 * open_id and open_key with the server; login posts the account and password from the dialog. Both
 * share loginCallback: on success it stores the session, marks the user as logged in within
 * AppStaticData, logs the step and tells the game's listener, and a rejected auto-login clears the
 * session and falls back to the dialog. logout undoes all of this and notifies the listener, and
 * reportGameData sends role data quietly.
 */
package com.mc.sdk.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mc.sdk.AppStaticData;
import com.mc.sdk.analysis.Analysis;
import com.mc.sdk.analysis.bean.LogSdkStepBodyBase;
import com.mc.sdk.analysis.bean.MCGameData;
import com.mc.sdk.user.ui.LoginDialog;
import com.mc.sdk.xutils.http.HttpTask;
import com.mc.sdk.xutils.http.MCCallback;
import com.mc.sdk.xutils.http.bean.User;
import com.mc.sdk.xutils.http.request.CheckLoginReq;
import com.mc.sdk.xutils.http.utils.RequestBuilder;
import com.mc.sdk.xutils.tools.log.Logger;
import com.mc.sdk.xutils.tools.utils.DBUtil;
import com.mc.sdk.xutils.tools.utils.StringUtil;
import com.mc.sdk.xutils.tools.utils.ToastUtil;

import java.util.HashMap;

/**
 * 登录、登出与角色数据上报。登录态(open_id, open_key)保存在user_db中，下次登录时自动登录
 */
public class UserAPI {

    private static final String DB_USER = "user_db";

    /**
     * Entry point of login. Both stored values must be non-empty to try auto-login, so a
     * half-written session counts as no session.
     */
    public static void checkLoginStatus() {
        Context context = AppStaticData.getInstance().getContext();
        String openId = DBUtil.getString(context, DB_USER, "open_id");
        String openKey = DBUtil.getString(context, DB_USER, "open_key");
        if (StringUtil.isEmpty(openId) || StringUtil.isEmpty(openKey)) {
            Analysis.getInstance().loginShowHomePage();
            // The dialog is built on the context saved at init, and an Android Dialog needs an
            // Activity context to show.
            new LoginDialog(context).show();
            return;
        }
        // The log body carries the stored open_id from the start, since there is no new user
        // object yet.
        LogSdkStepBodyBase log = new LogSdkStepBodyBase();
        log.open_id = openId;
        Analysis.getInstance().autoLoginRequest(log);
        CheckLoginReq req = new CheckLoginReq(openId, openKey);
        // The dialog argument is null, which makes loginCallback treat this request as an
        // auto-login.
        new HttpTask<>(context).post(RequestBuilder.getCheckLoginURL(),
                RequestBuilder.builderParams(req, req.getClass()), loginCallback(null, log));
    }

    /**
     * 登录框提交账号密码，未注册的账号由服务器注册
     */
    public static void login(Dialog dialog, String account, String password) {
        // open_id stays unset here and is filled in by loginCallback on success.
        LogSdkStepBodyBase log = new LogSdkStepBodyBase();
        Analysis.getInstance().loginRequest(log);
        // Starts from base parameters built with no object, then adds account and password on top;
        // a base key with either name would be overwritten.
        HashMap<String, String> params = RequestBuilder.builderParams(null, Object.class);
        params.put("account", account);
        params.put("password", password);
        // The dialog is handed to the callback, so it stays open on failure and closes only on
        // success.
        new HttpTask<>(AppStaticData.getInstance().getContext()).post(RequestBuilder.getLoginURL(), params,
                loginCallback(dialog, log));
    }

    /**
     * dialog为null时是自动登录，登录态失效则清除并显示登录框
     */
    private static MCCallback loginCallback(final Dialog dialog, final LogSdkStepBodyBase log) {
        // The context is read once when the callback is built, so later changes to AppStaticData's
        // context do not affect this request.
        final Context context = AppStaticData.getInstance().getContext();
        return new MCCallback() {
            @Override
            public void onSuccess(String data, String message) {
                // Stores the session and sets the user and login flag before notifying the game,
                // so a login callback that calls back into the SDK already sees them.
                User user = JSON.parseObject(data, User.class);
                DBUtil.setString(context, DB_USER, "open_id", user.getOpenId());
                DBUtil.setString(context, DB_USER, "open_key", user.getOpenKey());
                AppStaticData.getInstance().setUser(user);
                AppStaticData.getInstance().setLogin(true);
                log.open_id = user.getOpenId();
                Analysis.getInstance().loginSuccess(log);
                // Auto-login has no dialog to close.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The game hears about the login last, after the session, flags and log are in
                // place.
                AppStaticData.getInstance().getListener().login(user.getOpenId(), user.getOpenKey());
            }

            @Override
            public void onError(int code, String message) {
                Analysis.getInstance().loginError(log);
                ToastUtil.toast(context, message);
                // Only auto-login retries. The stale session is removed first, so the recursive
                // checkLoginStatus finds nothing stored and shows the dialog instead of looping.
                if (dialog == null) {
                    forgetSession(context);
                    checkLoginStatus();
                }
            }

            @Override
            public void onNetError(String errorMsg) {
                // Network errors leave the stored session untouched and open no dialog, so an
                // auto-login that fails here is not retried.
                Analysis.getInstance().loginNetError(log);
                ToastUtil.toast(context, "网络异常:" + errorMsg);
            }
        };
    }

    /**
     * Removes only the two session keys from user_db.
     */
    private static void forgetSession(Context context) {
        DBUtil.remove(context, DB_USER, "open_id");
        DBUtil.remove(context, DB_USER, "open_key");
    }

    /**
     * Works when no user is set, logging open_id as null. The user is replaced with an empty User
     * rather than null, so later getUser calls still return an object.
     */
    public static void logout() {
        LogSdkStepBodyBase log = new LogSdkStepBodyBase();
        User user = AppStaticData.getInstance().getUser();
        log.open_id = user == null ? null : user.getOpenId();
        Analysis.getInstance().logoutRequest(log);
        forgetSession(AppStaticData.getInstance().getContext());
        AppStaticData.getInstance().setUser(new User());
        AppStaticData.getInstance().setLogin(false);
        AppStaticData.getInstance().getListener().logout();
    }

    /**
     * Fire-and-forget: the step is logged locally first, then the role data plus login parameters
     * are posted. putAll lets login parameters replace any same-named key from the game data.
     */
    public static void reportGameData(MCGameData gameData) {
        Analysis.getInstance().reportData(gameData);
        HashMap<String, String> params = RequestBuilder.builderParams(gameData, MCGameData.class);
        params.putAll(RequestBuilder.builderLoginParams());
        new HttpTask<>(AppStaticData.getInstance().getContext(), false, false).post(RequestBuilder.getReportDataURL(),
                params, new MCCallback() {
                    @Override
                    public void onSuccess(String data, String message) {
                        Logger.d("reportGameData onSuccess");
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.w("reportGameData onError:" + code + ", " + message);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        Logger.w("reportGameData onNetError:" + errorMsg);
                    }
                });
    }

    /**
     * The caller's callback gets the raw response; nothing is parsed here.
     */
    public static void getRedPointTips(Activity activity, MCCallback callback) {
        new HttpTask<>(activity, false, false).post(RequestBuilder.getRedPointTipsURL(),
                RequestBuilder.builderLoginParams(), callback);
    }
}
