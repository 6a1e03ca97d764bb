/*
 * Plain holder for a logged-in user's open id, open key and real-name flag.
 */
package com.mc.sdk.xutils.http.bean;

/**
 * 登录用户，isRealNameAuth为"1"时已实名
 */
public class User {

    private String openId;
    private String openKey;
    private String isRealNameAuth;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenKey() {
        return openKey;
    }

    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }

    public String getIsRealNameAuth() {
        return isRealNameAuth;
    }

    public void setIsRealNameAuth(String isRealNameAuth) {
        this.isRealNameAuth = isRealNameAuth;
    }
}
