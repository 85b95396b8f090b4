package com.ralvarex.game;

import com.solnevio.rhsdk.RHApplication;

/**
 * Adds nothing to its parent. onCreate only calls super.
 */
public class RHGameApplication extends RHApplication {
    @Override // com.solnevio.rhsdk.RHApplication, android.app.Application
    public void onCreate() {
        super.onCreate();
    }
}
