/*
 * Four hooks typed only as Object or String, so what each takes and returns is decided by the
 * implementing class.
 */
package com.solnevio.rhsdk.interfaces;

/**
 * 银户SDK的Application钩子，由RHApplicationCast实现并通过RHSDK.setYHApplicationListener注册。
 */
public interface RHApplicationListener {
    Object loadSDKTipListeners(String name, String title, String msg);

    String loadSDK();

    Object toObjectListeners(Object object);

    Object waitTime(String data);
}
