/*
 * Sends SDK step events as JSON log posts through `HttpTask` and mirrors login, register and pay
 * events to `TrackingIO` when a key is set. Each public method names a step, and the private
 * `upload` builds the `LogSdkStep` and posts it. `onLogUploadReturn` then records the result in
 * `DBUtil` stores. A failed post is saved in the error store with a retry count, `uploadOldLogs`
 * resends or drops saved logs, and a successful "首次安装" post sets the flag `logFirstInstall`
 * checks. The context is captured once in the constructor, so the singleton must first be created
 * after `AppStaticData.init`.
 */
package com.mc.sdk.analysis;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.mc.sdk.AppStaticData;
import com.mc.sdk.MCAPI;
import com.mc.sdk.MCCheckList;
import com.mc.sdk.analysis.bean.LogSdkGameDataModule;
import com.mc.sdk.analysis.bean.LogSdkPayModule;
import com.mc.sdk.analysis.bean.LogSdkStep;
import com.mc.sdk.analysis.bean.LogSdkStepBodyBase;
import com.mc.sdk.analysis.bean.MCGameData;
import com.mc.sdk.xutils.http.Callback;
import com.mc.sdk.xutils.http.HttpTask;
import com.mc.sdk.xutils.http.response.LogResp;
import com.mc.sdk.xutils.http.utils.RequestBuilder;
import com.mc.sdk.xutils.tools.log.Logger;
import com.mc.sdk.xutils.tools.utils.DBUtil;
import com.mc.sdk.xutils.tools.utils.JSONUtil;
import com.mc.sdk.xutils.tools.utils.StringUtil;
import com.reyun.sdk.TrackingIO;

import java.util.Map;

public class Analysis {

    private final String DB_ANALYSIS = "analysis_db";

    /**
     * Keyed by step name, so only one failed log per step is kept; later failures of the same step
     * only raise its count and the first stored JSON stays.
     */
    private final String DB_ERROR = "error_db";

    /**
     * Failure count per step name, in step with the entries of `DB_ERROR`.
     */
    private final String DB_ERROR_COUNT = "error_count_db";

    private final String KEY_INSTALL = "logFirstInstall";

    private HttpTask task;

    private Context context;

    private static Analysis ourInstance;

    public static Analysis getInstance() {
        if (ourInstance == null) {
            ourInstance = new Analysis();
        }
        return ourInstance;
    }

    /**
     * With no context yet, both `context` and `task` stay null for the life of the singleton, and
     * every upload becomes a no-op.
     */
    private Analysis() {
        context = AppStaticData.getInstance().getContext();
        if (context != null) {
            context = context.getApplicationContext();
            task = new HttpTask(context, false, false);
        }
    }

    public void init() {
        if (context != null) {
            // Starts `MCService` with the application context; it does nothing without a context.
            Intent it = new Intent(context, MCService.class);
            context.startService(it);
        }
    }

    public void logSdkInit() {
        if (context != null) {
            upload("初始化SDK");
        }
    }

    /**
     * 应用首次安装时执行
     */
    public synchronized void logFirstInstall() {
        if (context != null) {
            // The flag is written only when a "首次安装" post succeeds, so this event is sent again on
            // each init until one upload gets through.
            String flag = DBUtil.getString(context, DB_ANALYSIS, KEY_INSTALL);
            if (StringUtil.isEmpty(flag)) {
                upload("首次安装");
            }
        }
    }

    /**
     * 游戏首次显示登录界面
     */
    public void loginShowHomePage() {
        upload("显示首次登录界面");
    }

    /**
     * 游戏显示登录选择界面
     */
    public void loginShowSelectPage() {
        upload("显示登录选择界面");
    }

    /**
     * 自动登录
     */
    public void autoLoginRequest(LogSdkStepBodyBase log) {
        upload("请求自动登录", log);
    }

    /**
     * 发起登录
     */
    public void loginRequest(LogSdkStepBodyBase log) {
        upload("请求登录", log);
    }

    /**
     * 登录出错
     */
    public void loginError(LogSdkStepBodyBase log) {
        upload("登录出错", log);
    }

    /**
     * 登录成功
     */
    public void loginSuccess(LogSdkStepBodyBase log) {
        // `TrackingIO` gets the open id only when an analyse key is set; the SDK log is uploaded
        // in either case.
        if (MCAPI.getInstance().isOpenThirdAnalyse()){
            TrackingIO.setLoginSuccessBusiness(log.open_id);
        }
        upload("登录成功", log);
    }

    /**
     * 登录发生网络服务错误
     */
    public void loginNetError(LogSdkStepBodyBase log) {
        upload("登录发生网络服务错误", log);
    }

    /**
     * 请求登出
     */
    public void logoutRequest(LogSdkStepBodyBase log) {
        upload("请求登出", log);
    }

    /**
     * 请求注册账号
     */
    public void registerRequest(LogSdkStepBodyBase log) {
        upload("发起注册账户", log);
    }

    /**
     * 注册账号失败
     */
    public void registerError(LogSdkStepBodyBase log) {
        upload("注册账户失败", log);
    }

    /**
     * 注册账号成功
     */
    public void registerSuccess(LogSdkStepBodyBase log) {
        if (MCAPI.getInstance().isOpenThirdAnalyse()){
            TrackingIO.setRegisterWithAccountID(log.open_id);
        }
        upload("注册账户成功", log);
    }

    /**
     * 注册账号时发生服务错误
     */
    public void registerNetError(LogSdkStepBodyBase log) {
        upload("注册账号时发生服务错误", log);
    }

    /**
     * 拉起账号升级界面
     */
    public void updateAccountShowPage() {
        upload("拉起账号升级界面");
    }

    /**
     * 发起账号升级请求
     */
    public void updateAccountRequest(LogSdkStepBodyBase log) {
        upload("发起账号升级", log);
    }

    /**
     * 账号升级成功
     */
    public void updateAccountSuccess(LogSdkStepBodyBase log) {
        upload("账号升级成功", log);
    }

    /**
     * 账号升级失败
     */
    public void updateAccountFail(LogSdkStepBodyBase log) {
        upload("账号升级失败", log);
    }

    /**
     * 重置密码成功
     */
    public void resetPwdSuccess(LogSdkStepBodyBase log) {
        upload("重置密码成功", log);
    }

    /**
     * 重置密码失败
     */
    public void resetPwdFail(LogSdkStepBodyBase log) {
        upload("重置密码失败", log);
    }

    /**
     * 拉起手机绑定界面
     */
    public void bindPhoneShowPage() {
        upload("拉起手机绑定界面");
    }

    /**
     * 发起手机绑定
     */
    public void bindPhoneRequest(LogSdkStepBodyBase log) {
        upload("发起手机绑定", log);
    }

    /**
     * 绑定手机成功
     */
    public void bindPhoneSuccess(LogSdkStepBodyBase log) {
        upload("绑定手机成功", log);
    }

    /**
     * 绑定手机失败
     */
    public void bindPhoneFail(LogSdkStepBodyBase log) {
        upload("绑定手机失败", log);
    }

    /**
     * 显示充值页
     */
    public void showPurchasePage() {
        upload("显示充值页面");
    }

    /**
     * 请求创建订单
     */
    public void createOrderRequest(LogSdkStepBodyBase log) {
        upload("请求创建订单", log);
    }

    /**
     * 创建订单成功
     */
    public void createOrderSuccess(LogSdkStepBodyBase log) {
        // The `TrackingIO` payment event is sent only for a `LogSdkPayModule` body, with the
        // currency fixed to "CNY"; other bodies just get the SDK log.
        if (log instanceof LogSdkPayModule && MCAPI.getInstance().isOpenThirdAnalyse()) {
            TrackingIO.setPaymentStart(((LogSdkPayModule) log).order_id, ((LogSdkPayModule) log).pay_channel, "CNY",
                    Float.valueOf(((LogSdkPayModule) log).pay_money));
        }
        upload("创建订单成功", log);
    }

    /**
     * 创建订单出错
     */
    public void createOrderError(LogSdkStepBodyBase log) {
        upload("创建订单出错", log);
    }

    /**
     * 创建订单时发生服务错误
     */
    public void createOrderNetError(LogSdkStepBodyBase log) {
        upload("创建订单时发生服务错误", log);
    }

    /**
     * 请求支付
     */
    public void payRequest(LogSdkStepBodyBase log) {
        upload("请求支付", log);
    }

    /**
     * 支付成功
     */
    public void paySuccess(LogSdkStepBodyBase log) {
        if (log instanceof LogSdkPayModule && MCAPI.getInstance().isOpenThirdAnalyse()) {
            TrackingIO.setPayment(((LogSdkPayModule) log).order_id, ((LogSdkPayModule) log).pay_channel, "CNY",
                    Float.valueOf(((LogSdkPayModule) log).pay_money));
        }
        upload("支付成功", log);
    }

    /**
     * 支付失败
     */
    public void payError(LogSdkStepBodyBase log) {
        upload("支付失败", log);
    }

    /**
     * 支付时发生服务错误
     */
    public void payResultError(LogSdkStepBodyBase log) {
        upload("支付时发生服务错误", log);
    }

    /**
     * 支付时取消
     */
    public void payCancel(LogSdkStepBodyBase log) {
        upload("支付取消", log);
    }

    /**
     * 游戏角色数据上报
     */
    public void reportData(MCGameData gameData) {
        LogSdkGameDataModule log = new LogSdkGameDataModule();
        String step_name = "登录游戏服";
        // Data type 1 maps to "登录游戏服", 2 to "创建角色" and 3 to "角色升级". Any other value keeps the
        // default "登录游戏服".
        if (1 == gameData.getDataType()) {
            step_name = "登录游戏服";
        } else if (2 == gameData.getDataType()) {
            step_name = "创建角色";
        } else if (3 == gameData.getDataType()) {
            step_name = "角色升级";
        }

        log.role_id = gameData.getRoleId();
        log.role_name = gameData.getRoleName();
        // Converted to text by concatenation, so level 12 is sent as "12".
        log.role_level = "" + gameData.getRoleLevel();
        log.server_id = gameData.getZoneId();
        log.server_name = gameData.getZoneName();
        upload(step_name, log);
    }

    /**
     * 尝试上传旧的没传成功的日志，
     * 失败次数超过5次的日志则删除
     */
    public void uploadOldLogs() {
        // A saved log is resent while its count is 0 to 5. Each failed resend adds one. After six
        // failed resends the count is 6, and the next pass deletes the entry instead of sending
        // it.
        if (context != null) {
            Map<String, ?> errorMap = DBUtil.getExtras(context, DB_ERROR);
            if (errorMap != null && errorMap.size() > 0) {
                for (Map.Entry<String, ?> entry : errorMap.entrySet()) {
                    String key = entry.getKey();
                    String value = (String) entry.getValue();
                    int count = DBUtil.getInteger(context, DB_ERROR_COUNT, key);
                    if (count > 5) {
                        DBUtil.remove(context, DB_ERROR, key);
                        DBUtil.remove(context, DB_ERROR_COUNT, key);
                    } else {
                        uploadJsonStr(value);
                    }
                }
            } else {
                Logger.d("Log error size = 0");
            }
        }
    }

    /**
     * Posts the stored JSON unchanged; it is parsed only so the callback can read the step name
     * for bookkeeping.
     */
    private synchronized void uploadJsonStr(String jsonStr) {
        try {
            final LogSdkStep log = JSON.parseObject(
                    jsonStr, LogSdkStep.class);
            String url = RequestBuilder.getLogURL();
            task.postJson(url, jsonStr, new Callback() {
                @Override
                public void callback(String result) {
                    onLogUploadReturn(log, result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLogUploadReturn(LogSdkStep log, String result) {
        // The first body's step name is the store key. That matches the logs built here, which
        // always hold exactly one body.
        String key = log.logs[0].step_name;
        String value = DBUtil.getString(context, DB_ERROR, key);
        LogResp resp = JSON.parseObject(result,LogResp.class);
        if (resp.isSucc()) {
            Logger.d("日志上报成功, http status:" + resp.httpStatus + ", step_name:"
                    + key);
            // Setting this flag stops `logFirstInstall` from uploading again on later launches.
            if (key.equals("首次安装")) {
                DBUtil.setString(context, DB_ANALYSIS, KEY_INSTALL, "首次安装");
            }
            // A success clears any saved copy of this step, so the retry loop drops it.
            if (StringUtil.isNotEmpty(value)) {
                //删除之前的错误日志
                DBUtil.remove(context, DB_ERROR, key);
                DBUtil.remove(context, DB_ERROR_COUNT, key);
            }
        } else {
            Logger.d("日志上报返回失败, http status:" + resp.httpStatus
                    + ", error:" + resp.headers.get("error"));
            // On the first failure the whole `LogSdkStep` is saved with count 0 for
            // `uploadOldLogs` to retry.
            if (StringUtil.isEmpty(value)) {
                //将最初的日志存入error库中，失败次数记为0
                DBUtil.setString(context, DB_ERROR, key, JSONUtil.toJSONString(log));
                DBUtil.setInteger(context, DB_ERROR_COUNT, key, 0);
            } else {
                //已有错误日志情况下，仅增加错误次数
                int count = DBUtil.getInteger(context, DB_ERROR_COUNT, key);
                count++;
                DBUtil.setInteger(context, DB_ERROR_COUNT, key, count);
            }
        }
    }

    private synchronized void upload(String step_name,
                                     LogSdkStepBodyBase logBodyBase) {
        // Silently skips the event when there is no context or task, or when log upload is turned
        // off in `MCCheckList`.
        if (context == null || task == null || !MCCheckList.isUploadLog) {
            return;
        }
        try {
            // The numeric step comes from `LogConst` by name, and it also picks the header log
            // type set below.
            int step = LogConst.getStep(step_name);

            if (logBodyBase == null) {
                logBodyBase = new LogSdkStepBodyBase(step_name, step);
            }
            logBodyBase.step = step;
            logBodyBase.step_name = step_name;

            // a copy, so a caller that reuses its body for the next step (IapApi) leaves this one as sent
            logBodyBase = JSON.parseObject(JSONUtil.toJSONString(logBodyBase), logBodyBase.getClass());
            // Each post carries a single-body array.
            final LogSdkStep log = new LogSdkStep(new LogSdkStepBodyBase[]{logBodyBase});
            log.headers.log_type = LogConst.getLogHeaderType(step);

            String jsonStr = JSONUtil.toJSONString(log);
            String url = RequestBuilder.getLogURL();

            task.postJson(url, jsonStr, new Callback() {
                @Override
                public void callback(String result) {
                    onLogUploadReturn(log, result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by steps with no extra data; `upload` then creates a bare `LogSdkStepBodyBase` for the
     * step.
     */
    private synchronized void upload(String step_name) {
        upload(step_name, null);
    }
}
