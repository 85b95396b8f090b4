/*
 * Static helpers behind the SDK's login, request, popup and floating-ball flows. Saved accounts
 * are kept as one JSON array string under "login_history" in the "pj_sdk" preferences file, newest
 * first. Every history method reads that array whole, edits it and writes it back whole. Request
 * maps get the common device and app fields and then an MD5 sign over them, so any field added
 * after setHttpPublicParams is not signed. Popup and tip handlers fill static UConfigs fields, and
 * the tips request keeps per-user notice rows in NoticeDao that drive the red dot. Most methods
 * use PJSDK.getContext(), so it must be set before they run.
 */
package com.solnevio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.AdBean;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.ADTextDialog;
import com.solnevio.sdk.dialog.VoucherDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /** 打开中的 H5WebViewActivity 页面*/
    private static final List<Activity> pjActivities = new ArrayList<>();

    // ---------------- 登录记录：userName -> token，最近登录的在前 ----------------

    private static JSONArray getLoginHistory() {
        // get4Sp returns "" when nothing is stored, and JSONArray rejects "", so both a first run
        // and an unparsable value give an empty history.
        try {
            return new JSONArray(get4Sp(PJSDK.getContext(), "login_history"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** 保存登录记录，该帐号移到最前*/
    public static void saveLoginHistory(String userName, String token) {
        JSONArray history = getLoginHistory();
        JSONArray saved = new JSONArray();
        try {
            // The new entry goes first, and the loop copies the rest in order, skipping this
            // name's older entry. Saving b over [a, b, c] gives [b, a, c], with b's new token.
            saved.put(new JSONObject().put("userName", userName).put("token", token));
            for (int i = 0; i < history.length(); i++) {
                JSONObject item = history.optJSONObject(i);
                // Names match exactly and case-sensitively, so "Abc" and "abc" stay as separate
                // entries.
                if (!userName.equals(item.optString("userName"))) {
                    saved.put(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // next getLoginHistory already sees this array.
        put2Sp(PJSDK.getContext(), "login_history", saved.toString());
    }

    /** token 失效：清掉记录里的这个 token，帐号保留*/
    public static void dropToken(String token) {
        // Each entry holding this token is blanked rather than removed. The name stays in
        // getUserNameList, and getTokenByUserName then returns "" for it.
        JSONArray history = getLoginHistory();
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = history.optJSONObject(i);
            if (item.optString("token").equals(token)) {
                try {
                    item.put("token", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        put2Sp(PJSDK.getContext(), "login_history", history.toString());
    }

    /**
     * Returns the token of the first entry with this name; saveLoginHistory keeps one entry per
     * name. "" means there is no entry or its token was dropped.
     */
    public static String getTokenByUserName(String userName) {
        JSONArray history = getLoginHistory();
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = history.optJSONObject(i);
            if (item.optString("userName").equals(userName)) {
                return item.optString("token");
            }
        }
        return "";
    }

    public static List<String> getUserNameList() {
        List<String> names = new ArrayList<>();
        JSONArray history = getLoginHistory();
        for (int i = 0; i < history.length(); i++) {
            // Names come out in stored order, so the most recent login is first.
            names.add(history.optJSONObject(i).optString("userName"));
        }
        return names;
    }

    // ---------------- 请求参数与签名 ----------------

    /** 公共参数加签名：HttpTask 的每个请求，以及直接发出的请求和页面地址*/
    public static void setHttpPublicParams(Map<String, String> params) {
        // Fills the caller's map in place; any existing values under these keys are overwritten.
        params.put("channel", PJSDK.getChannel());
        params.put("channelId", PJSDK.getChannelId() + "");
        params.put("udid", PJSDK.getUDID());
        params.put("gameId", PJSDK.getAppId() + "");
        params.put("sdkVersion", "SDK2.2_v1.0");
        params.put("appVersion", PJSDK.getAppVersion());
        params.put("imei", PJSDK.getIMEI());
        params.put("mac", PJSDK.getMAC());
        params.put("os", "Android:" + Build.VERSION.RELEASE);
        // Brand and model are joined with no separator between them.
        params.put("tBrand", Build.BRAND + Build.MODEL);
        params.put("platformType", "android");
        params.put("platformId", "4");
        params.put("appName", getAppName());
        params.put("packageName", PJSDK.getContext().getPackageName());
        // sign has to be put last: getParamsSign covers only the fields present at this moment and
        // skips any earlier sign value.
        params.put("sign", getParamsSign(params));
    }

    /** 除 sign 以外的非空参数按名排序，以 "k=v" 用 "&" 连接*/
    public static String getSignData(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        // TreeMap sorts keys by String.compareTo, so uppercase letters sort before lowercase, and
        // a null key throws. {gameId=7, appName=Demo, mac=, sign=ab} gives
        // "appName=Demo&gameId=7".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            data.append(data.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return data.toString();
    }

    /** MD5(signData + "&key=" + appKey)*/
    public static String getParamsSign(Map<String, String> params) {
        try {
            // For sign data "a=1&b=2" and app key K, the result is the MD5 of "a=1&b=2&key=K" as
            // 32 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((getSignData(params) + "&key=" + PJSDK.getAppKey()).getBytes("UTF-8"));
            return hex(digest);
        } catch (Exception e) {
            // Any failure returns an empty sign instead of throwing.
            return "";
        }
    }

    /** HmacSHA256*/
    public static String sign(String data, String key) {
        // Returns the HMAC-SHA256 of data under key as 64 lowercase hex characters, or "" on any
        // failure, including a null key or null data.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /** AES/ECB/PKCS5Padding，密钥取 key 的前 16 字节*/
    public static String aesEncrypt(String plain, String key) {
        try {
            // The key's UTF-8 bytes are cut or zero-padded to 16, which gives AES-128: a 20-byte
            // key keeps its first 16 bytes, and a 10-byte key is followed by six zero bytes.
            byte[] keyBytes = new byte[16];
            byte[] raw = key.getBytes("UTF-8");
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(16, raw.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // The result is Base64 with no line breaks. With PKCS5 padding, a 5-byte input becomes
            // one 16-byte block, which is 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x formats a negative byte by its unsigned value, so -1 gives "ff" and every byte
            // gives exactly two digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---------------- 弹窗 ----------------

    /** 显示队列里的下一个弹窗：type 2 为代金券，其余为文字广告；队列空时什么也不做*/
    public static void doShowADDialog(JSONArray popupList) {
        if (popupList == null || popupList.length() == 0) {
            return;
        }
        // The first entry is removed from the caller's array, so each call uses up one popup and
        // repeated calls work through the queue.
        JSONObject ad = popupList.optJSONObject(0);
        popupList.remove(0);
        // Gson maps the whole entry onto AdBean for the dialog, while the type and the vouchers
        // are read from the raw JSON.
        AdBean bean = new Gson().fromJson(ad.toString(), AdBean.class);
        if (ad.optInt("type") == 2) {
            List<Map<String, Object>> data = new ArrayList<>();
            JSONArray vouchers = ad.optJSONArray("vouchers");
            for (int i = 0; vouchers != null && i < vouchers.length(); i++) {
                JSONObject v = vouchers.optJSONObject(i);
                Map<String, Object> item = new HashMap<>();
                item.put("deduct", v.optString("deduct"));
                item.put("expiredEnd", v.optString("expiredEnd"));
                // The threshold label joins both amounts: achieveMoney 100 and deduct 10 give
                // "满100减10".
                item.put("achieveMoneyAndDeduct", "满" + v.optString("achieveMoney") + "减" + v.optString("deduct"));
                item.put("applicableRangeDesc", v.optString("applicableRangeDesc"));
                item.put("achieveMoney", v.optString("achieveMoney"));
                data.add(item);
            }
            // The voucher rows reach the dialog through the static UConfigs.data, which is set
            // before the dialog is built and replaces any earlier list.
            UConfigs.data = data;
            new VoucherDialog(PJSDK.getContext(), bean).show();
        } else {
            new ADTextDialog(PJSDK.getContext(), bean).show();
        }
    }

    // ---------------- 悬浮球 ----------------

    /** 请求气泡提示：新的提示记入公告表并放进 floatTipsList，红点跟随该用户未读的公告*/
    public static void getFlaotTips() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Consts.CUR_UID);
        // The uid and token are read from Consts when the request is made, not when the response
        // arrives.
        params.put("token", Consts.TOKEN);
        HttpUtils.post(Api.FLOAT_TIPS_URL, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                super.onSuccess(result, msg);
                JSONArray tips = result.optJSONObject("data").optJSONArray("tips");
                JSONArray newTips = new JSONArray();
                NoticeDao dao = new NoticeDao(PJSDK.getContext());
                for (int i = 0; tips != null && i < tips.length(); i++) {
                    JSONObject tip = tips.optJSONObject(i);
                    String id = tip.optString("id");
                    String navId = tip.optString("navId");
                    String time = tip.optString("time");
                    // A tip counts as new when the DAO has no row for this user, navId, id and
                    // time. It is stored at that point, so the same tip is never offered again.
                    if (dao.query(Consts.CUR_USERNAME, navId, id, time) == 0) {
                        dao.add(Consts.CUR_USERNAME, id, navId, time);
                        newTips.put(tip);
                    }
                }
                // The red dot is 1 when dao.query for the current user returns more than zero,
                // whatever this response contained.
                UConfigs.redDotStatus = dao.query(Consts.CUR_USERNAME) > 0 ? 1 : 0;
                // floatTipsList is replaced by the tips first seen in this response, so a response
                // with no new tips clears it.
                UConfigs.floatTipsList = newTips;
            }
        });
    }

    /** 公告已读*/
    public static void readNotice(String navId) {
        NoticeDao dao = new NoticeDao(PJSDK.getContext());
        // Updates the user's rows for navId through the DAO, then recomputes the red dot the same
        // way getFlaotTips does.
        dao.updateStatus(Consts.CUR_USERNAME, navId);
        UConfigs.redDotStatus = dao.query(Consts.CUR_USERNAME) > 0 ? 1 : 0;
    }

    public static void addPjActivity(Activity activity) {
        // closeAllPjActivity finishes only pages listed here, and a page stays listed until
        // removePjActivity is called for it.
        pjActivities.add(activity);
    }

    public static void removePjActivity(Activity activity) {
        pjActivities.remove(activity);
    }

    public static void closeAllPjActivity() {
        // Iterates over a copy, so a removePjActivity call made during the loop cannot disturb it.
        for (Activity activity : new ArrayList<>(pjActivities)) {
            activity.finish();
        }
    }

    public static Point getScreenSize(Context context) {
        // getRealSize gives the whole display in pixels, including system bar areas, not only the
        // app window.
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point;
    }

    // ---------------- 其它 ----------------

    public static String getUserAgreement() {
        return Api.USER_AGREEMENT;
    }

    public static String getAppName() {
        Context context = PJSDK.getContext();
        // loadLabel gives the manifest label, or the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean existSDCard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void showToast(String msg) {
        Toast.makeText(PJSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** 保存到相册（工作线程调用）*/
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // The file goes in a "solnevio" folder at the storage root and is named by the current
        // time in milliseconds, such as 1700000000000.png.
        File appDir = new File(Environment.getExternalStorageDirectory(), "solnevio");
        // The result of mkdirs is ignored; if the folder is missing, the write below fails and the
        // failure toast shows.
        appDir.mkdirs();
        File file = new File(appDir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The scan broadcast asks the media scanner to index the new file so gallery apps list
            // it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            showToast("图片已保存到相册");
        } catch (Exception e) {
            showToast("图片保存失败");
        }
    }

    /** 固定的 SharedPreferences 文件*/
    public static void put2Sp(Context context, String key, String value) {
        // Values written here, such as login_history, go to the "pj_sdk" file, which is separate
        // from AppCacheUtils' "pj_app_cache".
        sp(context).edit().putString(key, value).apply();
    }

    public static String get4Sp(Context context, String key) {
        // A missing key reads as "", not null, unlike AppCacheUtils.getString.
        return sp(context).getString(key, "");
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("pj_sdk", Context.MODE_PRIVATE);
    }
}
