/*
 * Request callbacks with empty bodies for subclasses to override; server failures carry a code and
 * message, exceptions only a message.
 */
package com.solnevio.sdk.http;

import org.json.JSONObject;

public class HttpListener {

    /** 请求开始*/
    public void onStart(){}

    /** 请求成功*/
    public void onSuccess(JSONObject data, String msg){}

    /** 服务端返回失败*/
    public void onFailure(String code, String msg){}

    /** 请求异常*/
    public void onExcetion(String msg){}

    /** 请求结束*/
    public void onFinish(){}

}
