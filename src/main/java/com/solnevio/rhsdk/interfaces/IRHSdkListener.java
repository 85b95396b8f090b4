/*
 * Callbacks the game gets from the SDK: general results, the login token, logout, account switch,
 * the exit choice and real-name status.
 */
package com.solnevio.rhsdk.interfaces;

import com.solnevio.rhsdk.bean.UToken;

/**
 * SDK事件监听，游戏通过RHSDK.setSDKListener注册。
 */
public interface IRHSdkListener {
    void onResult(int code, String msg);

    void onAuthResult(UToken token);

    void onLogout();

    void onSwitchAccount();

    void onSureQuitResult();

    void onCancelQuitResult();

    void onGetRealNameResult(int authStatus, String msg);
}
