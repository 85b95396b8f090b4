/*
 * Holds the credentials a login returns: a success flag, user ids, the token, timestamps,
 * real-name data and an extension string. udid, activeTime, createTime and extension have setters
 * but no getters, so only toString reads them back.
 */
package com.solnevio.rhsdk.bean;

/**
 * 登录成功后的用户凭证。toString 打印各字段，token 只显示是否存在。
 */
public class UToken {
    /**
     * Stays false until set, so a new instance counts as a failed login.
     */
    private boolean success;
    private String uid;
    private String suid;
    private String udid;
    /**
     * toString never prints this value; it only shows whether the token is non-empty.
     */
    private String token;
    private String activeTime;
    private String createTime;
    private String openRealNameAuth;
    private String realNameAuthStatus;
    private String extension;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOpenRealNameAuth() {
        return openRealNameAuth;
    }

    public void setOpenRealNameAuth(String openRealNameAuth) {
        this.openRealNameAuth = openRealNameAuth;
    }

    public String getRealNameAuthStatus() {
        return realNameAuthStatus;
    }

    public void setRealNameAuthStatus(String realNameAuthStatus) {
        this.realNameAuthStatus = realNameAuthStatus;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // For example, token abc prints token=***, while a null or empty token prints token= with
        // nothing after it. Every other null field prints as null.
        return "UToken{success=" + success + ", uid=" + uid + ", suid=" + suid + ", udid=" + udid
                + ", token=" + (token == null || token.isEmpty() ? "" : "***")
                + ", activeTime=" + activeTime + ", createTime=" + createTime
                + ", openRealNameAuth=" + openRealNameAuth + ", realNameAuthStatus=" + realNameAuthStatus
                + ", extension=" + extension + "}";
    }
}
