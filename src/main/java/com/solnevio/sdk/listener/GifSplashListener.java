package com.solnevio.sdk.listener;

/**
 * PJSDK.initialize adapts this into InitListener calls, adding a fixed success message.
 */
public interface GifSplashListener {

    /** 初始化成功*/
    void onSuccess();

    /** 初始化失败*/
    void onFailure(String msg);
}
