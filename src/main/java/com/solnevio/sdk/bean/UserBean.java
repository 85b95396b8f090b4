/*
 * LoginTask.loginSuccess uses Gson to map the login reply's data object onto these private fields.
 * There are no setters, so the values come only from JSON, and the real-name fields stay strings
 * here.
 */
package com.solnevio.sdk.bean;

/**
 * 登录用户信息，字段名与登录接口返回的 JSON 一致
 */
public class UserBean {

    private String uid;
    private String token;
    private String userName;
    private String activeTime;
    private String createdTime;
    private String openRealNameAuth;
    private String realNameAuthStatus;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getOpenRealNameAuth() {
        return openRealNameAuth;
    }

    public String getRealNameAuthStatus() {
        return realNameAuthStatus;
    }
}
