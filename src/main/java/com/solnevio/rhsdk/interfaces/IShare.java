/*
 * Share plugin contract: check method support, then share with ShareParams.
 */
package com.solnevio.rhsdk.interfaces;

import com.solnevio.rhsdk.bean.ShareParams;

/**
 * 分享插件（插件类型4）。
 */
public interface IShare {
    boolean isSupportMethod(String methodName);

    void share(ShareParams params);
}
