/*
 * Gives today's date as yyyy-MM-dd in the default time zone; each call makes a new formatter, so
 * no SimpleDateFormat is shared across threads.
 */
package com.solnevio.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {

    /** 当天日期，如 2024-01-31，不含 "_"*/
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
