/*
 * Stores string values by key in the private "pj_app_cache" preferences file and reads them back;
 * get builds a new wrapper on each call, while Android shares one preferences object per file
 * name.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps raw strings (such as the server's "configuration" JSON) by key.
 */
public class AppCacheUtils {

    private SharedPreferences mPreferences;

    private AppCacheUtils(Context context) {
        mPreferences = context.getSharedPreferences("pj_app_cache", Context.MODE_PRIVATE);
    }

    public static AppCacheUtils get(Context context) {
        return new AppCacheUtils(context);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Returns null for a key that was never stored.
        return mPreferences.getString(key, null);
    }
}
