/*
 * Reads and writes Boolean flags in one private SharedPreferences file, share_data.
 */
package com.ralvarex.game.util;

import android.content.Context;

/**
 * Keeps the app's flags (Boolean values) in one SharedPreferences file.
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static Object get(Context context, String key, Object defaultObject) {
        // Both the default and the stored value must be Boolean: any other type makes the cast
        // throw ClassCastException, and a null default throws when it is unboxed.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, (Boolean) defaultObject);
    }

    public static void put(Context context, String key, Object object) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, (Boolean) object).apply();
    }
}
