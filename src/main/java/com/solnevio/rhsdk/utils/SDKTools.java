package com.solnevio.rhsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKTools {

    /**
     * The application meta-data value for the key as text, or null when it is absent or cannot be
     * read (for example from an Application whose base context is not attached yet).
     */
    public static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                Object value = info.metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            RHLogger.getInstance().e("getMetaData " + key + ": " + e);
        }
        return null;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** True when the file is in the assets. */
    public static boolean isFileExists(Context ctx, String fileName) {
        try {
            InputStream in = ctx.getAssets().open(fileName);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The logic channel is written into the package as an empty entry META-INF/<prefix><channel>;
     * this gives the text after the prefix, or "" when there is none.
     */
    public static String getLogicChannel(Context ctx, String prefix) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(ctx.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            String start = "META-INF/" + prefix;
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(start)) {
                    return name.substring(start.length());
                }
            }
        } catch (Exception e) {
            RHLogger.getInstance().e("getLogicChannel: " + e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }
}
