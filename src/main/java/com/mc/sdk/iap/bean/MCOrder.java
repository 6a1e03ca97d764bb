/*
 * A serializable order passed from the game to pay. The game sets server, role, product,
 * description, amount and its own order id, and each can be read back through a getter. open_id,
 * open_key and the two pay channel fields have setters only, so this class offers no way to read
 * them back.
 */
package com.mc.sdk.iap.bean;

import java.io.Serializable;

/**
 * 订单：游戏填写区服、角色、商品与金额，SDK填写用户与支付渠道
 */
public class MCOrder implements Serializable {

    /**
     * Set with setOpen_id and setOpen_key; there are no getters for either.
     */
    private String open_id;
    private String open_key;
    private String serverId;
    private String role_id;
    private String roleName;
    private String product_id;
    private String productName;
    private String productDescription;
    /**
     * The amount as the game set it, 6f in the example; nothing here checks that it is positive.
     */
    private float realPayMoney;
    /**
     * The game's own order id. The example builds it from the current millisecond count to keep it
     * unique per run.
     */
    private String cp_order_id;
    private String payChannel;
    private String payChannelName;

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setOpen_key(String open_key) {
        this.open_key = open_key;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public float getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(float realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayChannelName(String payChannelName) {
        this.payChannelName = payChannelName;
    }
}
