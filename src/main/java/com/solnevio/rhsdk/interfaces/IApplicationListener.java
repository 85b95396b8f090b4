/*
 * Application hooks a proxy class receives: attaching the base context, creation, and
 * configuration changes.
 */
package com.solnevio.rhsdk.interfaces;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application代理：meta-data RH_APPLICATION_PROXY_NAME / Game_Application 指定的类实现它，
 * 由RHSDK通过无参构造创建并转发Application生命周期。
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
