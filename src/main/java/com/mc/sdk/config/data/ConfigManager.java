/*
 * A process-wide holder of the two feature switches that ConfigApi sets; readers see false until a
 * config arrives.
 */
package com.mc.sdk.config.data;

/**
 * 游戏配置，收到配置前各开关均关闭
 */
public class ConfigManager {

    private static ConfigManager ourInstance = new ConfigManager();

    private boolean showFloat = false;
    private boolean showPayRealNameAuth = false;

    public static ConfigManager getInstance() {
        return ourInstance;
    }

    private ConfigManager() {
    }

    /**
     * Both flags are replaced together on every call, so a later config fully overrides an earlier
     * one.
     */
    public void setConfig(boolean showFloat, boolean showPayRealNameAuth) {
        this.showFloat = showFloat;
        this.showPayRealNameAuth = showPayRealNameAuth;
    }

    public boolean isShowFloat() {
        return showFloat;
    }

    public boolean isShowPayRealNameAuth() {
        return showPayRealNameAuth;
    }
}
