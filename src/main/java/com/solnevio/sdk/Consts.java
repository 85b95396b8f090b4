/*
 * Static, mutable fields shared across the SDK for the logged-in account and the device id; all of
 * them start as empty strings or false.
 */
package com.solnevio.sdk;

/**
 * 当前登录用户与设备的全局状态
 */
public class Consts {

    /** 登录中的帐号名，LoginingDialog 显示它*/
    public static String LOGIN_USERNAME = "";

    /**
     * Starts false and is not cleared with the login fields.
     */
    public static boolean IS_REMEMBER_PASSWORD = false;

    /** 当前登录用户，登录成功时写入，登出时清空*/
    public static String CUR_UID = "";
    public static String TOKEN = "";
    public static String CUR_USERNAME = "";

    /** MSA 的 OAID*/
    public static String MSA_IMEI = "";
}
