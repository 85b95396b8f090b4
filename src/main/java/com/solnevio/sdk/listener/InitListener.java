package com.solnevio.sdk.listener;

/**
 * Reports the result of PJSDK.initialize; the failure text comes unchanged from the splash task.
 */
public interface InitListener {

    /** 初始化成功*/
    void onSuccess(String successStr);

    /** 初始化失败*/
    void onFailure(String failureStr);
}
