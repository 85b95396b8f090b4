package com.solnevio.sdk.listener;

/**
 * Receives the player's choice from the exit dialog opened by PJSDK.doExitGame.
 */
public interface ExitGameListener {

    /** 确认退出*/
    void onSure();

    /** 取消退出*/
    void onCancel();
}
