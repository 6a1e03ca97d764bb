/*
 * Fetches the game's switches from the server and stores them in ConfigManager. The request
 * carries no body object, and only the show_float and show_pay_real_name_auth flags of the
 * response are kept. Errors are only logged and leave every switch at its previous value, which is
 * false if no config ever arrived.
 */
package com.mc.sdk.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.sdk.AppStaticData;
import com.mc.sdk.config.data.ConfigManager;
import com.mc.sdk.xutils.http.HttpTask;
import com.mc.sdk.xutils.http.MCCallback;
import com.mc.sdk.xutils.http.utils.RequestBuilder;
import com.mc.sdk.xutils.tools.log.Logger;

/**
 * 拉取游戏配置
 */
public class ConfigApi {

    public static void getConfig() {
        HttpTask task = new HttpTask<>(AppStaticData.getInstance().getContext(), false, false);
        task.post(RequestBuilder.getConfigURL(), RequestBuilder.builderParams(null, Object.class), new MCCallback() {
            @Override
            public void onSuccess(String data, String message) {
                Logger.d("getConfig onSuccess:" + data);
                JSONObject config = JSON.parseObject(data);
                // fastjson's getBooleanValue gives false for a missing key, so an absent flag
                // turns that feature off.
                ConfigManager.getInstance().setConfig(config.getBooleanValue("show_float"),
                        config.getBooleanValue("show_pay_real_name_auth"));
            }

            @Override
            public void onError(int code, String message) {
                Logger.w("getConfig onError:" + code + ", " + message);
            }

            @Override
            public void onNetError(String errorMsg) {
                Logger.w("getConfig onNetError:" + errorMsg);
            }
        });
    }
}
