/*
 * Application subclass that hands its lifecycle callbacks (attach, create, configuration change)
 * to the RHSDK singleton and registers itself as the SDK's application listener. Of its listener
 * methods, two echo their argument back and two hand out a key built from fixed strings.
 */
package com.solnevio.rhsdk.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.interfaces.RHApplicationListener;
import com.solnevio.rhsdk.utils.encrypt.JavaEncryptAppUtils;

public class RHApplicationCast extends Application implements RHApplicationListener {
    String encodedKey;

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is set before SDKAppCreate runs, so it is already in place for the SDK's
        // create step.
        RHSDK.getInstance().setYHApplicationListener(this);
        RHSDK.getInstance().SDKAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Attached first, so the SDK hook can read this Application's meta-data.
        super.attachBaseContext(base);
        RHSDK.getInstance().SDKAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK hook sees the new configuration before the framework's own handling runs.
        RHSDK.getInstance().SDKAppConfigurationChangedSDK(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Object loadSDKTipListeners(String name, String title, String msg) {
        // The key is computed again on each call and cached in encodedKey, and the name, title and
        // msg arguments are ignored. loadSDK only returns what this stored, so it yields null
        // until this method has run at least once.
        this.encodedKey = JavaEncryptAppUtils.encodingMD5("com.yinhu.sdk.YHApplication", "com.yinhu.sdk", "#djy_sdk");
        return this.encodedKey;
    }

    @Override
    public String loadSDK() {
        return this.encodedKey;
    }

    @Override
    public Object toObjectListeners(Object object) {
        return object;
    }

    @Override
    public Object waitTime(String data) {
        return data;
    }
}
