/*
 * Receives the decoded server answer from HttpTask.post: success with data and msg, an error code
 * with its message, or a network failure.
 */
package com.mc.sdk.xutils.http;

/**
 * 服务器应答{"code":0,"msg":…,"data":…}的回调，在主线程执行
 */
public interface MCCallback {

    void onSuccess(String data, String message);

    void onError(int code, String message);

    void onNetError(String errorMsg);
}
