/*
 * A single callback that receives the PayParams once an order has been placed.
 */
package com.solnevio.rhsdk.interfaces;

import com.solnevio.rhsdk.bean.PayParams;

/**
 * 下单成功后接手支付参数。
 */
public interface OnPay {
    void onPay(PayParams data);
}
