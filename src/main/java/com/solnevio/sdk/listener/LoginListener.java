/*
 * Empty login callbacks for cancel, failure, register and success; subclasses override only the
 * events they need.
 */
package com.solnevio.sdk.listener;

import com.solnevio.sdk.bean.UserBean;

public class LoginListener {

    /** 登录取消*/
    public void onCancel(){}

    /** 登录失败*/
    public void onFailure(){}

    /** 注册*/
    public void onRegister(UserBean userBean){}

    /** 登录成功*/
    public void onSuccess(UserBean userBean){}

}
