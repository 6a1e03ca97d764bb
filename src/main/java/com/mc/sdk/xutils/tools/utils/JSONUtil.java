/*
 * Serializes any object to JSON text with fastjson's default settings.
 */
package com.mc.sdk.xutils.tools.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtil {

    public static String toJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
