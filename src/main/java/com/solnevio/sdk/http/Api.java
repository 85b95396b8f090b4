/*
 * Fixed endpoint and page URLs for the SDK. PJSDK posts to several of them, and LoginTask compares
 * its URL with LOGIN, REG and TOKEN_VERIFY to choose what to do on success or failure.
 */
package com.solnevio.sdk.http;

/**
 * 渠道服务端地址
 */
public class Api {

    public static final String INIT = "https://sdk.example/api2/sdk/init.do";
    public static final String LOGIN = "https://sdk.example/api2/user/login.do";
    public static final String REG = "https://sdk.example/api2/user/register.do";
    /**
     * When a request to this URL fails, LoginTask drops the stored token and falls back to a
     * LoginDialog.
     */
    public static final String TOKEN_VERIFY = "https://sdk.example/api2/user/verifyToken.do";
    public static final String TelLOGIN = "https://sdk.example/api2/user/telLogin.do";
    public static final String REAL_NAME_INFO = "https://sdk.example/api2/user/realNameInfo.do";
    public static final String ORDER = "https://sdk.example/api2/pay/order.do";
    public static final String ORDER_STATE = "https://sdk.example/api2/pay/orderState.do";
    public static final String FLOAT_TIPS_URL = "https://sdk.example/api2/float/tips.do";
    public static final String STAT_SDK = "https://sdk.example/report/stat.do";
    public static final String OPEN_GAME = "https://sdk.example/report/openGame.do";

    // 页面
    public static final String USER_AGREEMENT = "https://uc.sdk-vendor.example/wap/user/agreement.do";
    public static final String FLOAT_URL = "https://uc.sdk-vendor.example/wap/float/index.do";
}
