package com.solnevio.rhsdk.utils;

import android.content.Context;
import android.os.Bundle;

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
        Bundle metaData = PluginFactory.getInstance().getMetaData(ctx);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** True when the file is in the assets. */
    public static boolean isFileExists(Context ctx, String fileName) {
        try (InputStream in = ctx.getAssets().open(fileName)) {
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
        String start = "META-INF/" + prefix;
        try (ZipFile zip = new ZipFile(ctx.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(start)) {
                    return name.substring(start.length());
                }
            }
        } catch (Exception e) {
            RHLogger.getInstance().e("getLogicChannel: " + e);
        }
        return "";
    }
}
