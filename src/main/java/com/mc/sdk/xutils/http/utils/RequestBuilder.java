/*
 * Builds endpoint URLs from a server base that is read again on every call, and flattens request
 * objects into string maps. builderParams reflects over one class's own fields and then adds the
 * shared device and game fields from AppStaticData. builderLoginParams feeds it a CheckLoginReq,
 * so its keys become open_id and open_key. toParams then URL-encodes a map for a form body or a
 * URL suffix.
 */
package com.mc.sdk.xutils.http.utils;

import com.mc.sdk.AppStaticData;
import com.mc.sdk.MCAPI;
import com.mc.sdk.xutils.http.request.CheckLoginReq;
import com.mc.sdk.xutils.tools.utils.LocalUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口地址与请求参数。服务器地址取自应用manifest的meta-data MC_SERVER_URL（以/结尾）
 */
public class RequestBuilder {

    private static String getBaseURL() {
        // The base must end with a slash, because every path below is appended to it directly.
        return LocalUtil.getMetaData(AppStaticData.getInstance().getContext(), "MC_SERVER_URL");
    }

    public static String getConfigURL() {
        return getBaseURL() + "game/config";
    }

    public static String getLoginURL() {
        return getBaseURL() + "user/login";
    }

    public static String getCheckLoginURL() {
        return getBaseURL() + "user/check";
    }

    public static String getRealNameAuthURL() {
        return getBaseURL() + "user/realname";
    }

    public static String getReportDataURL() {
        return getBaseURL() + "user/role";
    }

    public static String getRedPointTipsURL() {
        return getBaseURL() + "user/tips";
    }

    public static String getUserCenterURL() {
        // The trailing '?' lets toParams output be appended directly, giving for example
        // user/center?&open_id=….
        return getBaseURL() + "user/center?";
    }

    public static String getCreateOrderURL() {
        return getBaseURL() + "order/create";
    }

    public static String getLogURL() {
        return getBaseURL() + "log";
    }

    /**
     * obj的非静态非空字段转为字符串参数，再加上公共参数
     */
    public static HashMap<String, String> builderParams(Object obj, Class<?> cls) {
        HashMap<String, String> params = new HashMap<>();
        // getDeclaredFields covers only cls itself and not its superclasses, and each field name
        // becomes the parameter name unchanged.
        for (Field field : cls.getDeclaredFields()) {
            // Static constants and synthetic fields, such as an inner class's outer reference, are
            // left out.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                // Needed because request fields are usually private.
                field.setAccessible(true);
                put(params, field.getName(), field.get(obj));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Common fields are written after the object's own fields, so a same-named object field
        // such as game_id is replaced whenever the common value is non-null.
        AppStaticData data = AppStaticData.getInstance();
        put(params, "game_id", data.getGameId());
        put(params, "channel_id", data.getChannelId());
        put(params, "device_id", data.getDeviceId());
        put(params, "os_version", data.getOs_version());
        put(params, "device_type", data.getDevice_type());
        put(params, "net_type", data.getNetWrokType());
        put(params, "sdk_version", MCAPI.getSDKVersion());
        return params;
    }

    /**
     * 当前用户的open_id、open_key与公共参数
     */
    public static HashMap<String, String> builderLoginParams() {
        CheckLoginReq req = new CheckLoginReq(AppStaticData.getInstance().getOpenId(), AppStaticData.getInstance().getOpenKey());
        return builderParams(req, req.getClass());
    }

    private static void put(HashMap<String, String> params, String key, Object value) {
        // Null values are dropped rather than sent as "null", so missing common data simply leaves
        // its key out.
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * 参数编码为"&key=value"串，用于表单或拼接在页面地址之后
     */
    public static String toParams(Map<String, String> paramsMap) {
        StringBuilder tempParams = new StringBuilder();
        try {
            // Iteration follows the map's order, which for a HashMap is unspecified. Every pair
            // gets a leading '&', so {a=1, b=x y} may become "&a=1&b=x+y".
            for (String key : paramsMap.keySet()) {
                tempParams.append("&");
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempParams.toString();
    }
}
