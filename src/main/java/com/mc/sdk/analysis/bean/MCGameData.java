/*
 * A plain holder that the game fills and passes to reportData. UserAPI logs it and hands the whole
 * object to RequestBuilder.builderParams to build the report request.
 */
package com.mc.sdk.analysis.bean;

/**
 * 游戏上报的角色数据，dataType: 1 登录游戏服, 2 创建角色, 3 角色升级
 */
public class MCGameData {

    /**
     * Only 1, 2 and 3 are listed. Nothing here checks the value, so other numbers pass through as
     * given.
     */
    private int dataType;
    private String roleId;
    private String roleName;
    /**
     * An int here, while the game-data log module holds role_level as a String.
     */
    private int roleLevel;
    private String zoneId;
    private String zoneName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
