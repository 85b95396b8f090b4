package com.solnevio.sdk.listener;

public interface RealNameListener {

    /** 实名认证结果，status 为 -1 到 5*/
    void onRealNameResult(int status, String msg);
}
