/*
 * Decides whether the app runs in an emulator using android.os.Build fields only; the context
 * argument is never read.
 */
package com.solnevio.rhsdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测：按系统构建信息中模拟器常见的特征判断。
 */
public class SimulatorTool {
    private static final SimulatorTool instance = new SimulatorTool();

    public static SimulatorTool instance() {
        return instance;
    }

    public boolean simulator(Context context) {
        // Any one match returns true: a generic or unknown fingerprint, an emulator model name,
        // Genymotion as the manufacturer, a generic brand together with a generic device, or
        // goldfish, ranchu or vbox hardware.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.HARDWARE.contains("vbox");
    }
}
