/*
 * Carries the role data the game reports, tagged by dataType. Levels, VIP, ids and money are
 * strings, and the two times are longs that start at 0. toString prints one field per line for
 * logging, and roleGameName is left out of it.
 */
package com.solnevio.rhsdk.bean;

/**
 * 上报的角色数据。dataType: 1 选择服务器, 2 创建角色, 3 进入游戏, 4 角色升级, 5 退出游戏。
 */
public class UserExtraData {
    /**
     * Takes any int without a range check; a value outside 1 to 5 is stored as given.
     */
    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * A string here, unlike the int in PayParams, so a numeric level has to be converted by the
     * caller.
     */
    private String roleLevel;
    private String roleGameName;
    /**
     * Has a setter but no getter, so only toString reads it.
     */
    private String roleVIP;
    private String serverID;
    private String serverName;
    private String moneyNum;
    private String gameName;
    /**
     * Both time fields stay 0 until set, and no unit conversion happens in this class.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleGameName() {
        return roleGameName;
    }

    public void setRoleGameName(String roleGameName) {
        this.roleGameName = roleGameName;
    }

    public void setRoleVIP(String roleVIP) {
        this.roleVIP = roleVIP;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    @Override
    public String toString() {
        // For example, dataType 3 with roleID 1001 prints dataType=3 on the first line and
        // roleID=1001 on the second; unset strings print as null and unset times as 0.
        return "dataType=" + dataType + "\nroleID=" + roleID + "\nroleName=" + roleName
                + "\nroleLevel=" + roleLevel + "\nroleVIP=" + roleVIP + "\nserverID=" + serverID
                + "\nserverName=" + serverName + "\nmoneyNum=" + moneyNum + "\ngameName=" + gameName
                + "\nroleCreateTime=" + roleCreateTime + "\nroleLevelUpTime=" + roleLevelUpTime;
    }
}
