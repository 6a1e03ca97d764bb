/*
 * Numbers log steps by looking their names up in a fixed table. The LOG_TYPE constants match each
 * row's index plus one, and getLogHeaderType recovers that group from a code.
 */
package com.mc.sdk.analysis;

/**
 * 日志步骤编号：百位是日志类型(分组)，其余是组内序号
 */
public class LogConst {

    public static final int LOG_TYPE_INIT = 1;
    public static final int LOG_TYPE_USER = 2;
    public static final int LOG_TYPE_PAY = 3;
    public static final int LOG_TYPE_GAME_DATA = 4;

    /**
     * Row order must match LOG_TYPE_* (row 0 is type 1). Inserting a name shifts the codes of
     * every later name in that row.
     */
    private static final String[][] STEPS = {
            {"初始化SDK", "首次安装"},
            {"显示首次登录界面", "显示登录选择界面", "请求自动登录", "请求登录", "登录出错", "登录成功",
                    "登录发生网络服务错误", "请求登出", "发起注册账户", "注册账户失败", "注册账户成功",
                    "注册账号时发生服务错误", "拉起账号升级界面", "发起账号升级", "账号升级成功", "账号升级失败",
                    "重置密码成功", "重置密码失败", "拉起手机绑定界面", "发起手机绑定", "绑定手机成功", "绑定手机失败"},
            {"显示充值页面", "请求创建订单", "创建订单成功", "创建订单出错", "创建订单时发生服务错误", "请求支付",
                    "支付成功", "支付失败", "支付时发生服务错误", "支付取消"},
            {"登录游戏服", "创建角色", "角色升级"}};

    /**
     * 未知步骤返回0
     */
    public static int getStep(String step_name) {
        for (int type = 0; type < STEPS.length; type++) {
            for (int i = 0; i < STEPS[type].length; i++) {
                if (STEPS[type][i].equals(step_name)) {
                    // Example: 请求登录 is row 1, index 3, giving 2*100+3+1 = 204. Codes stay within
                    // their own hundred only while a row holds fewer than 100 names.
                    return (type + 1) * 100 + i + 1;
                }
            }
        }
        return 0;
    }

    public static int getLogHeaderType(int step) {
        // Integer division drops the in-group part, so 204 gives 2 (LOG_TYPE_USER). An unknown
        // step, code 0, gives 0, which matches no type.
        return step / 100;
    }
}
