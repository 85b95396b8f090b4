/*
 * Process-wide mutable static fields with no access control or synchronization: strings that start
 * empty, flags, counters, a user ID and one shared dialog. Any class can read or overwrite them.
 */
package com.solnevio.rhsdk.bean;

import android.app.AlertDialog;

public class UConfigs {
    public static String MSA_IMEI = "";
    public static Boolean isAllowAntiTips = true;
    public static int isCheckEmulator = 0;
    public static Boolean isInTheGame = false;
    public static String VERIFY_TOKEN = "";
    public static String USER_STATURL = "";
    public static String STAT_SECOND = "";
    public static int YHUserId = 0;
    public static String SDK_CONFIG = "";
    public static String REALNAME_AUTH = "";
    public static String ORDER_NUMBER = "";
    public static String OTHER_PAY = "";
    public static String PAY_CALLBACK = "";
    public static String OPEN_GAME = "";
    public static String UPLOAD_INFO = "";
    /**
     * Starts null, so code must check for null before showing or dismissing it.
     */
    public static AlertDialog antiDialog = null;
}
