/*
 * A payment log entry: the shared step fields plus the order's server, role, product, amount,
 * channel, id, result and remark, all kept as strings, amount included.
 */
package com.mc.sdk.analysis.bean;

public class LogSdkPayModule extends LogSdkStepBodyBase {

    public String server_id;
    public String role_id;
    public String role_name;
    public String product_id;
    public String product_name;
    public String pay_money;
    public String pay_channel;
    public String order_id;
    public String pay_result;
    public String remark;
}
