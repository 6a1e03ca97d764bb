/*
 * Holds the SDK's process-wide state as one eagerly created singleton: game identity, device and
 * channel details, client IP, the current user, the login flag, the host listener and the pending
 * order. `init` fills the device, channel and game fields once. Other SDK classes then read them
 * through the getters, and login and pay code swaps the user, flag and order through the setters.
 * The static `analyseKey` must be set before `init`, because `init` is the only place that reads
 * it to decide whether to start `TrackingIO`.
 */
package com.mc.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mc.sdk.iap.bean.MCOrder;
import com.mc.sdk.xutils.ChannelUtil;
import com.mc.sdk.xutils.IpUtils;
import com.mc.sdk.xutils.NetWorkUtils;
import com.mc.sdk.xutils.http.bean.User;
import com.mc.sdk.xutils.tools.log.Logger;
import com.mc.sdk.xutils.tools.utils.LocalUtil;
import com.reyun.sdk.TrackingIO;

/**
 * SDK全局信息的单例类
 */
public class AppStaticData {

    public static final String TAG = AppStaticData.class.getSimpleName();

    /**
     * Created when the class loads, so `getInstance` never returns null, but every field stays at
     * its default until `init` runs.
     */
    private static AppStaticData ourInstance = new AppStaticData();
    private Context context;
    /**
     * Reported as the game id until `init` replaces it with the caller's value, which may be null
     * or empty.
     */
    private String gameId = "100000";
    private String gameName;
    private String gameKey;
    private String device_id;
    private String channel_id;
    private String ip;
    private String os_version;
    private String device_type;
    private User user;
    private boolean isLogin = false;
    private MCListener listener;
    private MCOrder order;
    /**
     * Static and written by `MCAPI.initThirdAnalyse`; an empty value means third-party tracking is
     * off, as `MCAPI.isOpenThirdAnalyse` also checks.
     */
    public static String analyseKey = "";

    public static AppStaticData getInstance() {
        return ourInstance;
    }

    private AppStaticData() {
    }

    public String getOs_version() {
        return os_version;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getChannelId() {
        return channel_id;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Reads through `user`, so `init` or `setUser` must have run first. `getOpenKey` below has the
     * same precondition.
     */
    public String getOpenId() {
        return user.getOpenId();
    }

    public String getOpenKey() {
        return user.getOpenKey();
    }

    /**
     * Replaces `user` with a fresh `User`, so calling `init` again drops any login data set
     * through `setUser`. The `isLogin` flag is left unchanged.
     */
    public void init(Context context, String gameId, String gameKey) {
        Logger.d("AppStaticData:开始初始化,game_id:" + gameId);
        this.gameId = gameId;
        this.gameKey = gameKey;
        this.context = context;
        this.user = new User();
        this.device_id = LocalUtil.getAndroidId(context);

        Logger.d("AppStaticData:开始读取渠道名");
        // The second argument, "mc_default", is handed to `ChannelUtil` along with the context.
        this.channel_id = ChannelUtil.getChannel(context, "mc_default");
        Logger.d("AppStaticData:完成读取渠道名");

        this.ip = IpUtils.getIpAddressString();

        Log.e("MCSDK", "getIpAddress:" + ip);

        this.os_version = Build.VERSION.RELEASE;
        this.device_type = Build.MODEL;
        this.gameName = LocalUtil.getAppName(context);

        // `TrackingIO` is started here only when `analyseKey` already holds a key; setting it
        // after `init` has no effect on this call.
        if (!TextUtils.isEmpty(analyseKey)) {
            Logger.d("AppStaticData:初始化热云统计");
            TrackingIO.initWithKeyAndChannelId(context, analyseKey, channel_id);
        }
        Logger.d("AppStaticData:完成初始化");
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getGameId() {
        return gameId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public MCListener getListener() {
        return listener;
    }

    public void setListener(MCListener listener) {
        this.listener = listener;
    }

    public MCOrder getOrder() {
        return order;
    }

    public void setOrder(MCOrder order) {
        this.order = order;
    }

    /**
     * Returns "获取失败" when no context has been set yet. Otherwise it maps the `NetWorkUtils` code:
     * 1 gives "WIFI", 2 gives "2G", 3 gives "3G" and 4 gives "4G". 0 and any other value give
     * "UNKNOWN".
     */
    public String getNetWrokType() {
        String netType = "获取失败";
        if (context == null) {
            return netType;
        }
        int type = NetWorkUtils.getAPNType(context);
        switch (type) {
            case 1:
                netType = "WIFI";
                break;
            case 2:
                netType = "2G";
                break;
            case 3:
                netType = "3G";
                break;
            case 4:
                netType = "4G";
                break;
            case 0:
                netType = "UNKNOWN";
                break;
            default:
                netType = "UNKNOWN";
        }
        return netType;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameKey() {
        return gameKey;
    }
}
