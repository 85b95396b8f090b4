/*
 * Gives every IUser method an empty default, with showAccountCenter returning false, so a channel
 * class overrides only what it supports. isSupportMethod stays abstract, so each subclass must
 * state its own supported names.
 */
package com.solnevio.rhsdk;

import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.interfaces.IUser;

public abstract class UserAdapter implements IUser {
    @Override
    public void loginCustom(String json) {

    }

    @Override
    public boolean showAccountCenter() {
        // Returning false reports that no account center was shown.
        return false;
    }



    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void login() {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void exitGameOnExit() {

    }

    @Override
    public void getRealNameInfo() {
    }

    @Override
    public abstract boolean isSupportMethod(String name);

}
