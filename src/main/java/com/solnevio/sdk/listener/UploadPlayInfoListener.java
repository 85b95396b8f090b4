/*
 * Upload result callbacks with empty bodies; a subclass overrides those it needs.
 */
package com.solnevio.sdk.listener;

public class UploadPlayInfoListener {

    /** 上报成功*/
    public void onSuccess(String successStr){}

    /** 上报失败*/
    public void onFailure(String failureStr){}

}
