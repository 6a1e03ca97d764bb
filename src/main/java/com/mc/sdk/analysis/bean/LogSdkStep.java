/*
 * One upload batch: an array of step entries plus a header. The header copies device and game
 * details from AppStaticData and the SDK version at the moment the batch is built.
 */
package com.mc.sdk.analysis.bean;

import com.mc.sdk.AppStaticData;
import com.mc.sdk.MCAPI;

/**
 * 一次上报的日志：headers为设备与游戏信息，logs为各步骤
 */
public class LogSdkStep {

    public LogSdkStepBodyBase[] logs;

    /**
     * A new Headers is made with each LogSdkStep, so its values are read when the batch is
     * created, not when it is sent. log_type stays 0 until a caller sets it.
     */
    public Headers headers = new Headers();

    public LogSdkStep() {
    }

    public LogSdkStep(LogSdkStepBodyBase[] logs) {
        this.logs = logs;
    }

    public static class Headers {
        public int log_type;
        public String game_id;
        public String game_name;
        public String channel_id;
        public String device_id;
        public String ip;
        public String os_version;
        public String device_type;
        public String net_type;
        public String sdk_version;

        /**
         * Copies AppStaticData's current values, so a header built before init ran holds whatever
         * that holder returned at that time.
         */
        public Headers() {
            AppStaticData data = AppStaticData.getInstance();
            game_id = data.getGameId();
            game_name = data.getGameName();
            channel_id = data.getChannelId();
            device_id = data.getDeviceId();
            ip = data.getIp();
            os_version = data.getOs_version();
            device_type = data.getDevice_type();
            net_type = data.getNetWrokType();
            sdk_version = MCAPI.getSDKVersion();
        }
    }
}
