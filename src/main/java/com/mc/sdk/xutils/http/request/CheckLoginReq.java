/*
 * Carries open_id and open_key so that RequestBuilder's reflection turns them into parameters with
 * exactly those names.
 */
package com.mc.sdk.xutils.http.request;

/**
 * 校验登录态的参数
 */
public class CheckLoginReq {

    private String open_id;
    private String open_key;

    public CheckLoginReq(String openId, String openKey) {
        this.open_id = openId;
        this.open_key = openKey;
    }
}
