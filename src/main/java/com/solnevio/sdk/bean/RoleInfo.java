/*
 * Holder for one role's data, which PJSDK.uploadPlayInfo passes to UploadPlayInfoTask. All seven
 * values are fixed in the constructor and there are no setters, so an instance never changes after
 * it is built.
 */
package com.solnevio.sdk.bean;

/**
 * 角色信息，区服名称在区服 id 之前，与 SolneVioSDK 的传参顺序一致
 */
public class RoleInfo {

    private int dataType;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String roleServer;
    private String roleServerId;
    private int roleMoney;

    /**
     * Nothing is checked or copied: null strings and any int values, negative ones included, are
     * stored as given and returned unchanged by the getters.
     */
    public RoleInfo(int dataType, String roleId, String roleName, int roleLevel,
                    String roleServer, String roleServerId, int roleMoney) {
        this.dataType = dataType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleServer = roleServer;
        this.roleServerId = roleServerId;
        this.roleMoney = roleMoney;
    }

    public int getDataType() {
        return dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleServer() {
        return roleServer;
    }

    public String getRoleServerId() {
        return roleServerId;
    }

    public int getRoleMoney() {
        return roleMoney;
    }
}
