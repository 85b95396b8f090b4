package com.solnevio.sdk.listener;

/**
 * Called by PJSDK.doLogout after the session fields have already been cleared.
 */
public interface LogoutListener {

    /** 登出*/
    void onLogout();
}
