/*
 * Download plugin contract: check method support, then download a URL.
 */
package com.solnevio.rhsdk.interfaces;

/**
 * 下载插件（插件类型6）。
 */
public interface IDownload {
    boolean isSupportMethod(String methodName);

    void download(String url, boolean background, boolean install);
}
