/*
 * Receives the JSON summary string that HttpTask.postJson builds.
 */
package com.mc.sdk.xutils.http;

/**
 * postJson的回调，result为{"httpStatus":N,"headers":{…}}，在主线程执行
 */
public interface Callback {

    void callback(String result);
}
