/*
 * A process-wide logger with one tag: d, i and e print only while the static DEBUG_MODES flag is
 * true, and t always prints at info level.
 */
package com.solnevio.rhsdk.utils;

import android.util.Log;

/**
 * 聚合SDK日志。d/i/e 只在 DEBUG_MODES 打开时输出（由 PJ_DEBUG_MODES 参数决定）；
 * t 是给CP的接入检查日志，总是输出。
 */
public class RHLogger {
    private static final String TAG = "PJJUHE";
    /**
     * Public and mutable, so changing it affects all later d, i and e calls at once.
     */
    public static boolean DEBUG_MODES = false;
    private static final RHLogger instance = new RHLogger();

    private RHLogger() {
    }

    public static RHLogger getInstance() {
        return instance;
    }

    public void d(String msg) {
        if (DEBUG_MODES) {
            Log.d(TAG, msg);
        }
    }

    public void i(String msg) {
        if (DEBUG_MODES) {
            Log.i(TAG, msg);
        }
    }

    public void e(String msg) {
        if (DEBUG_MODES) {
            Log.e(TAG, msg);
        }
    }

    public void t(String msg) {
        Log.i(TAG, msg);
    }
}
