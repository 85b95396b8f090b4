/*
 * Download callbacks with empty bodies, so a subclass overrides only what it needs.
 */
package com.solnevio.sdk.http;

import java.io.File;

public class DownloadListener {

    /** 下载成功*/
    public void onSuccess(File file){}

    /** 下载失败*/
    public void onFailure(File file){}

    /** 下载结束*/
    public void onFinish(){}

}
