/*
 * Global mutable settings shared through static fields, set and read directly by PJSDK, LoginTask
 * and other classes, e.g. userName, onekeyUserName and screenOrientation. Nothing is synchronized,
 * and every field except floatTipsUrl starts at its Java default (null, 0 or false).
 */
package com.solnevio.sdk.bean;

import android.graphics.Bitmap;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * 渠道 SDK 的配置与状态，大多来自初始化应答
 */
public class UConfigs {

    public static String userName;
    public static String token;

    /** 一键注册生成的帐号和密码*/
    public static String onekeyUserName;
    public static String onkeyPasswork;
    public static boolean isOneKeyAccount;

    // 初始化应答
    public static int flashType;
    public static int openOtherReg;
    public static String splashUrl;
    /**
     * PJSDK.doLogin tries auto login only when this is 1.
     */
    public static int autoLogin;
    public static int isCpl;
    /**
     * When this is 1 and no names are stored, doLogin passes true to LoginDialog.
     */
    public static int openAutoReg;
    /**
     * Any non-empty value makes PJSDK show VideoDialog after a real-name check that skips the
     * page.
     */
    public static String popupUrl;
    public static String reportUrl;
    /**
     * Only the value 1 lets PJSDK.showFloatingView show the float ball.
     */
    public static int showFloat;
    public static String privatekey;
    public static int reqSecond;
    public static String ExitGame_ADImageUrl;
    public static String ExitGame_Url;
    /** 登录后的弹窗队列，每项为 {id, type, title, content, vouchers}*/
    public static JSONArray popupList;

    // 闪屏缓存
    public static String splashFileName;
    public static Bitmap pngSplashBitmap;
    public static byte[] gifSplashByte;

    /** 代金券弹窗的列表数据*/
    public static List<Map<String, Object>> data;

    public static boolean isClick;
    public static int screenOrientation;

    // 悬浮球
    public static int redDotStatus;
    public static boolean enterH5WebView;
    public static boolean isFloatOpen;
    public static boolean floatMove;
    public static JSONArray floatTipsList;
    public static String floatTipsContent;
    /**
     * This is the only field with an initializer, so it reads as empty rather than null before it
     * is set.
     */
    public static String floatTipsUrl = "";
}
