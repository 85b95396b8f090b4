/*
 * User plugin contract: login variants, logout, account center, role data reports, real-name and
 * anti-addiction queries, and exit.
 */
package com.solnevio.rhsdk.interfaces;

import com.solnevio.rhsdk.bean.UserExtraData;

/**
 * 用户插件（插件类型1）。
 */
public interface IUser {
    void loginCustom(String json);

    boolean showAccountCenter();

    void queryAntiAddiction();

    void login();

    void switchLogin();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void realNameRegister();

    void exit();

    void exitGameOnExit();

    void getRealNameInfo();

    boolean isSupportMethod(String methodName);
}
