/*
 * Application class whose onCreate only runs its base class's onCreate.
 */
package com.ralvarex.game;

import com.solnevio.rhsdk.RHApplication;

public class RHGameApplication extends RHApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
