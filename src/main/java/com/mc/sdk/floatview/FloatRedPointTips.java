/*
 * Holds two int flags for the float button's red point. FloatView shows its single dot when either
 * of its two boolean inputs is true.
 */
package com.mc.sdk.floatview;

/**
 * 悬浮窗红点提示，1为有新礼包或新的客服回复
 */
public class FloatRedPointTips {

    private int gift_show;
    private int has_new_reply;

    public int getGift_show() {
        return gift_show;
    }

    public void setGift_show(int gift_show) {
        this.gift_show = gift_show;
    }

    public int getHas_new_reply() {
        return has_new_reply;
    }

    public void setHas_new_reply(int has_new_reply) {
        this.has_new_reply = has_new_reply;
    }
}
