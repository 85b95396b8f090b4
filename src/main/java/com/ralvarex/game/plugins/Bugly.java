package com.ralvarex.game.plugins;

import android.app.Application;

import com.ralvarex.game.game2.BuildConfig;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts Bugly's crash report with the build's app id.
 */
public class Bugly extends Plugin {
    @Override
    public void init(Application application) {
        CrashReport.initCrashReport(application, BuildConfig.BUGLY_APPID, BuildConfig.DEBUG);
    }
}
