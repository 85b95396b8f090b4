package com.solnevio.sdk.listener;

/**
 * doPay reports only failures; checkOrder reports success with the order number, cancel, or
 * failure.
 */
public interface PayListener {

    /** 支付失败*/
    void onPayFailure();

    /** 支付取消*/
    void onPayCancel();

    /** 支付成功*/
    void onPaySuccess(String msg);
}
