/*
 * Static checks for login form input: length bounds for user names and passwords, and a pattern
 * for mobile numbers. A null value fails every check.
 */
package com.solnevio.sdk.utils;

/**
 * The rules the login forms' toasts state.
 */
public class FormVerifyUtils {

    /** 6-15位用户名*/
    public static boolean checkUserName(String userName) {
        return userName != null && userName.length() >= 6 && userName.length() <= 15;
    }

    /** 6-30位密码*/
    public static boolean checkPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 30;
    }

    /** 大陆手机号：11位，1开头，第二位3-9*/
    public static boolean checkMobile(String mobile) {
        // matches must fit the whole string, so a number with a "+86" prefix fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
