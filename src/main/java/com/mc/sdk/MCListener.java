package com.mc.sdk;

/**
 * 回调监听器，在调用SDK接口前请先完成监听器的设置
 */
public interface MCListener {

    /**
     * Codes passed to init(int, String). MCAPI.init sends CODE_INIT_SUCCESS on success and
     * CODE_INIT_FAIL when gameId or gameKey is empty.
     */
    public static final int CODE_INIT_SUCCESS = 0;//初始化成功
    public static final int CODE_INIT_FAIL = 1;//初始化失败

    /**
     * 初始化回调
     * @param code
     * @param msg
     */
    public void init(int code,String msg);

    /**
     * 登录成功回调
     * @param openId
     * @param openKey
     */
    public void login(String openId,String openKey);

    public void logout();

    public void exit();

    public void paySuccess();

    public void payCancel();

}
