/*
 * Thin wrappers over android.util.Log: debug lines always use one fixed tag, while error lines
 * take the caller's tag.
 */
package com.solnevio.sdk.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "solnevio";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
