/*
 * Exposes SolneVioSDK through the UserAdapter interface. Constructing it parses RHSDK's params and
 * starts channel init. Each override runs the adapter's empty default first, then forwards to the
 * SolneVioSDK singleton.
 */
package com.solnevio.rhsdk;

import android.app.Activity;

import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.utils.Arrays;

public class SolneVioUser extends UserAdapter {


    /**
     * isSupportMethod answers by looking up the given name in this list.
     */
    private String[] supportedMethods = new String[]{
            "login", "logout", "switchLogin", "submitExtraData", "exit", "getRealName"
    };

    public SolneVioUser(Activity context) {
        super();
        // Init starts here rather than on the first login, so a later login only has to wait if
        // init is still running.
        SolneVioSDK.getInstance().initSDK(RHSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        super.login();
        SolneVioSDK.getInstance().login();
    }

    @Override
    public void switchLogin() {
        super.switchLogin();
        SolneVioSDK.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        super.logout();
        SolneVioSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        super.submitExtraData(extraData);
        SolneVioSDK.getInstance().submitExtraData(extraData);
    }

    @Override
    public void exit() {
        super.exit();
        SolneVioSDK.getInstance().exitSDK();
    }
    @Override
    public void getRealNameInfo(){
        super.getRealNameInfo();
        SolneVioSDK.getInstance().getRealName();
    }
    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}
