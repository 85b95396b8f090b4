/*
 * Pay plugin contract: start a payment from PayParams and report which methods it supports.
 */
package com.solnevio.rhsdk.interfaces;

import com.solnevio.rhsdk.bean.PayParams;

/**
 * 支付插件（插件类型2）。
 */
public interface IPay {
    void pay(PayParams data);

    boolean isSupportMethod(String methodName);
}
