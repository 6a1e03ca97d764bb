/*
 * Status and lower-cased headers, in the shape of the postJson summary.
 */
package com.mc.sdk.xutils.http.response;

import java.util.Map;

/**
 * 日志上报的应答，由HttpTask.postJson的结果解析
 */
public class LogResp {

    public int httpStatus;

    public Map<String, String> headers;

    public boolean isSucc() {
        return httpStatus == 200;
    }
}
