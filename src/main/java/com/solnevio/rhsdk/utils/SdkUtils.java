package com.solnevio.rhsdk.utils;

import android.content.Context;
import android.os.Build;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.utils.encrypt.JavaEncryptAppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SdkUtils {
    private static final String SDK_VERSION = "4.3";
    private static final String PLATFORM_ID = "4";

    /** The device and game fields every request to the aggregation server carries, in a new map. */
    public static Map<String, String> getPublicParams() {
        RHSDK sdk = RHSDK.getInstance();
        Context ctx = sdk.getApplication();
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", sdk.getCurrentChannelName());
        params.put("channelGameId", sdk.getCurrChannel());
        String udid = PhoneInfoUtil.getUDID(ctx);
        // Without an ANDROID_ID there is no udid; HttpUtils would send a null as "null", unsigned.
        params.put("udid", udid == null ? "" : udid);
        params.put("gameId", sdk.getAppID());
        params.put("channelSdkVersion", sdk.getSDKVersionCode());
        params.put("sdkVersion", SDK_VERSION);
        params.put("appVersion", getVersionName(ctx));
        params.put("imei", PhoneInfoUtil.getIMEI(ctx));
        params.put("mac", PhoneInfoUtil.getMAC(ctx));
        params.put("os", "Android:" + Build.VERSION.RELEASE);
        params.put("tBrand", Build.BRAND + Build.MODEL);
        params.put("platformType", "android");
        params.put("platformId", PLATFORM_ID);
        return params;
    }

    /**
     * The fields other than "sign" with a value, sorted by name and joined "k=v" with "&", then
     * "&key=" and the GameKey; the MD5 of that in lower-case hex.
     */
    public static String getParamsSign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        text.append("&key=").append(RHSDK.getInstance().getAppKey());
        return JavaEncryptAppUtils.md5(text.toString());
    }

    public static String getVersionName(Context ctx) {
        return PhoneInfoUtil.getPhoneGameVersion(ctx);
    }

    /** The meta-data PJ_CHANNEL_GAME_ID as text, or "" when it is absent. */
    public static String getGameIdFromManifest(Context ctx) {
        String id = SDKTools.getMetaData(ctx, "PJ_CHANNEL_GAME_ID");
        return id == null ? "" : id;
    }

    public static String getUserAgreement() {
        return "https://docs.publisher.example/privacy/yhxy.html";
    }

    public static String getPrivacyPolicy() {
        return "https://docs.publisher.example/privacy/yszc.html";
    }
}
