/*
 * Static entry point that keeps the game Activity, app id and key, and turns each SDK call into a
 * dialog, an activity or an HTTP post. initialize must come first: it stores the Activity that
 * later dialogs, intents and device lookups use, resets the once-per-initialize flags, and starts
 * the tasks that produce the init result. Payment is split in two. doPay posts the order and opens
 * the pay page, keeping the listener and server order number in static fields that checkOrder
 * reads once the page closes. Session values live in Consts and UConfigs, and doLogout clears the
 * Consts ones.
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.AutoLoginDialog;
import com.solnevio.sdk.dialog.ExitGameDialog;
import com.solnevio.sdk.dialog.JurisdictionDialog;
import com.solnevio.sdk.dialog.LoginDialog;
import com.solnevio.sdk.dialog.VideoDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.listener.GifSplashListener;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.solnevio.sdk.task.GifSplashTask;
import com.solnevio.sdk.task.MSATask;
import com.solnevio.sdk.task.UploadPlayInfoTask;
import com.solnevio.sdk.ui.RealNameActivity;
import com.solnevio.sdk.utils.Utils;
import com.solnevio.sdk.widget.ConfigurableFloatView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 渠道 SDK 的入口，SolneVioSDK 调用这里的静态方法
 */
public class PJSDK {

    private static final String CHANNEL = "solnevio";
    private static final int CHANNEL_ID = 1;

    /** 游戏的 Activity*/
    private static Activity mContext;
    /**
     * Set by initialize and only read back through getAppId and getAppKey; 0 and null until then.
     */
    private static int mAppId;
    private static String mAppKey;

    /**
     * Each listener field holds the latest one passed in; a later call replaces an earlier one.
     */
    private static LogoutListener mLogoutListener;
    private static RealNameListener mRealNameListener;
    /**
     * doPay replaces mPayListener as soon as it is called, but mOrderNo only when the order
     * request succeeds; checkOrder reads both.
     */
    private static PayListener mPayListener;
    private static String mOrderNo;

    /**
     * Created lazily by showFloatingView, then destroyed and nulled by onDestroy, so the next show
     * builds a new one.
     */
    private static ConfigurableFloatView mFloatView;
    /** 悬浮窗权限提示每次初始化只出现一次*/
    private static boolean mJurisdictionAsked;

    /** MSATask 可能回调两次，统计只上报一次*/
    private static boolean mStatReported;
    /**
     * Same guard as mStatReported, for openGame; initialize resets both, so each report can go out
     * once per initialize.
     */
    private static boolean mOpenGameReported;

    public static void initialize(Activity ctx, int appId, String appKey, boolean showSplash, final InitListener listener) {
        mContext = ctx;
        mAppId = appId;
        mAppKey = appKey;
        mStatReported = false;
        mOpenGameReported = false;
        mJurisdictionAsked = false;
        // Orientation is captured once here; this class does not update it again after a rotation.
        UConfigs.screenOrientation = ctx.getResources().getConfiguration().orientation;

        // MSATask and GifSplashTask start together, and the init result is wired only to
        // GifSplashTask.
        new MSATask().execute();
        // GifSplashTask is given the init URL. Its success becomes a fixed success message for the
        // game, and its failure text is passed through unchanged.
        new GifSplashTask(ctx, Api.INIT, new GifSplashListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess("初始化成功");
            }

            @Override
            public void onFailure(String msg) {
                listener.onFailure(msg);
            }
        }).execute();
    }

    public static void doLogin(LoginListener listener) {
        // The first stored name becomes the current name in both UConfigs and
        // Consts.LOGIN_USERNAME, whichever dialog follows.
        List<String> userNames = Utils.getUserNameList();
        if (userNames.size() > 0) {
            UConfigs.userName = userNames.get(0);
            Consts.LOGIN_USERNAME = UConfigs.userName;
        }
        // Auto login needs three things: autoLogin is 1, at least one name is stored, and a
        // non-empty token is stored for that first name. If any is missing, the login dialog opens
        // instead.
        if (UConfigs.autoLogin == 1 && userNames.size() > 0
                && !TextUtils.isEmpty(Utils.getTokenByUserName(userNames.get(0)))) {
            new AutoLoginDialog(mContext, listener).show();
            return;
        }
        // 一键注册的帐号密码在 LoginDialog 读取之前生成，都符合登录框的长度要求
        Random random = new Random();
        // nextInt(90000000) gives 0 to 89999999, so the name is "pj" plus an 8-digit number from
        // 10000000 to 99999999.
        UConfigs.onekeyUserName = "pj" + (10000000 + random.nextInt(90000000));
        // Likewise a 6-digit number from 100000 to 999999, e.g. nextInt returning 0 gives
        // "100000".
        UConfigs.onkeyPasswork = String.valueOf(100000 + random.nextInt(900000));
        // The flag is true only on a device with no stored names while openAutoReg is 1.
        new LoginDialog(mContext, userNames.isEmpty() && UConfigs.openAutoReg == 1, listener).show();
    }

    public static void setLogoutListener(LogoutListener listener) {
        mLogoutListener = listener;
    }

    /**
     * Clears the Consts session fields and only hides the float view, without destroying it. The
     * clearing happens even when no logout listener is set.
     */
    public static void doLogout() {
        Consts.CUR_UID = "";
        Consts.TOKEN = "";
        Consts.CUR_USERNAME = "";
        hideFloatingView();
        if (mLogoutListener != null) {
            mLogoutListener.onLogout();
        }
    }

    /** 向服务端下单，在 H5WebViewActivity 打开支付页；页面关闭后以服务端的订单状态为准*/
    public static void doPay(String productId, String productName, float price, String extra, String orderId,
                             String roleId, String roleName, String serverId, String serverName, final PayListener listener) {
        // Stored before the request so that checkOrder can report to it after the pay page closes.
        mPayListener = listener;
        // Every value is sent as a string; the price goes through String.valueOf, so 6f becomes
        // "6.0".
        Map<String, String> params = new HashMap<>();
        params.put("uid", Consts.CUR_UID);
        params.put("token", Consts.TOKEN);
        params.put("productId", productId);
        params.put("productName", productName);
        params.put("money", String.valueOf(price));
        params.put("extra", extra);
        params.put("cpOrderId", orderId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        // On success the order number is kept for checkOrder and payUrl opens in H5WebViewActivity
        // as a pay page. The listener hears nothing yet.
        HttpUtils.post(Api.ORDER, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                super.onSuccess(result, msg);
                JSONObject data = result.optJSONObject("data");
                mOrderNo = data.optString("orderNo");
                Intent intent = new Intent(mContext, H5WebViewActivity.class);
                intent.putExtra("url", data.optString("payUrl"));
                intent.putExtra("params", "&");
                intent.putExtra("url_type", H5WebViewActivity.URL_TYPE_PAY);
                intent.putExtra("title", "支付");
                mContext.startActivity(intent);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Server failure and request exception both show the message as a toast and report
                // onPayFailure; mOrderNo keeps its previous value.
                super.onFailure(code, msg);
                Utils.showToast(msg);
                listener.onPayFailure();
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                Utils.showToast(msg);
                listener.onPayFailure();
            }
        });
    }

    /** 支付页关闭：向服务端查询订单状态*/
    static void checkOrder() {
        // The static fields are copied into locals at call time, so a doPay made while this
        // request runs does not change which listener or order this result belongs to.
        final PayListener listener = mPayListener;
        final String orderNo = mOrderNo;
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpUtils.post(Api.ORDER_STATE, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                super.onSuccess(result, msg);
                // Only status 1 counts as paid and is reported with the order number. Any other
                // status, including a missing one (optInt gives 0), is reported as cancel.
                if (result.optJSONObject("data").optInt("status") == 1) {
                    listener.onPaySuccess(orderNo);
                } else {
                    listener.onPayCancel();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failure to read the state is reported as payment failure, not as cancel.
                super.onFailure(code, msg);
                listener.onPayFailure();
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                listener.onPayFailure();
            }
        });
    }

    public static void uploadPlayInfo(RoleInfo roleInfo, UploadPlayInfoListener listener) {
        // The listener goes straight to UploadPlayInfoTask; it is not stored here.
        new UploadPlayInfoTask(roleInfo, listener).start();
    }

    /** 登录后的实名步骤：未实名且需要实名时打开实名页，否则直接回调*/
    public static void doReportRealNameInfo(final RealNameListener listener) {
        // Stored for getRealNameListener, since this method sends no result when it opens the
        // real-name page.
        mRealNameListener = listener;
        Map<String, String> params = new HashMap<>();
        params.put("uid", Consts.CUR_UID);
        params.put("token", Consts.TOKEN);
        HttpUtils.post(Api.REAL_NAME_INFO, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                super.onSuccess(result, msg);
                JSONObject data = result.optJSONObject("data");
                int status = data.optInt("realNameAuthStatus");
                String openRealNameAuth = data.optString("openRealNameAuth");
                // The page is skipped when the status is already non-zero or the server sent
                // openRealNameAuth "0". Status 0 with "1" opens the page; status 2 reports 2 at
                // once.
                if (status != 0 || "0".equals(openRealNameAuth)) {
                    listener.onRealNameResult(status, msg);
                    // 打开实名页时，由 RealNameActivity 在实名之后播放视频
                    if (!TextUtils.isEmpty(UConfigs.popupUrl)) {
                        new VideoDialog(mContext).show();
                    }
                    return;
                }
                // The page URL and the openRealNameAuth value both go to RealNameActivity, and the
                // listener is not called on this path.
                Intent intent = new Intent(mContext, RealNameActivity.class);
                intent.putExtra("url", data.optString("url"));
                intent.putExtra("openRealNameAuth", openRealNameAuth);
                mContext.startActivity(intent);
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // -1 stands for the request itself failing, not for a status sent by the server.
                listener.onRealNameResult(-1, msg);
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                listener.onRealNameResult(-1, msg);
            }
        });
    }

    /**
     * Returns the listener from the last doReportRealNameInfo or setRealNameListener; null before
     * either.
     */
    public static RealNameListener getRealNameListener() {
        return mRealNameListener;
    }

    public static void setRealNameListener(RealNameListener listener) {
        mRealNameListener = listener;
    }

    public static void doExitGame(ExitGameListener listener) {
        new ExitGameDialog(mContext, listener).show();
    }

    /** 服务端开启悬浮球时显示；没有悬浮窗权限时先提示一次*/
    public static void showFloatingView() {
        // Does nothing unless the server set showFloat to 1 and initialize has supplied an
        // Activity.
        if (UConfigs.showFloat != 1 || mContext == null) {
            return;
        }
        // The permission dialog appears only when no view exists yet, it has not been shown since
        // initialize, and overlay drawing is not allowed. Once it has been shown, later calls go
        // on to create the view even without permission.
        if (mFloatView == null && !mJurisdictionAsked && !Settings.canDrawOverlays(mContext)) {
            mJurisdictionAsked = true;
            new JurisdictionDialog(mContext, "开启悬浮窗权限，随时打开游戏助手", new JurisdictionDialog.JurisdHintListener() {
                @Override
                public void open() {
                    // Opens the system overlay setting for this app. The result comes back here
                    // only if the game forwards it to onActivityResult with the matching request
                    // code.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mContext.getPackageName()));
                    mContext.startActivityForResult(intent, JurisdictionDialog.OVERLAY_PERMISSION_REQ_CODE);
                }

                @Override
                public void over() {
                    // This retry cannot loop: mJurisdictionAsked is already true, so the call
                    // skips the dialog and shows the view.
                    showFloatingView();
                }
            }).initView();
            return;
        }
        if (mFloatView == null) {
            // One view is kept and shown again each time; hideFloatingView only hides it.
            mFloatView = new ConfigurableFloatView(mContext);
        }
        mFloatView.show();
    }

    public static void hideFloatingView() {
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The game must forward its Activity results for the overlay retry to happen; other
        // request codes are ignored.
        if (requestCode == JurisdictionDialog.OVERLAY_PERMISSION_REQ_CODE) {
            showFloatingView();
        }
    }

    public static void onDestroy() {
        if (mFloatView != null) {
            // Destroyed and cleared so that a later showFloatingView builds a new view for the
            // current mContext.
            mFloatView.destroy();
            mFloatView = null;
        }
    }

    /** 设备激活统计*/
    public static void statSDK() {
        // The flag is set before the post, so a repeat call made while the first is still in
        // flight is dropped too. A failed post is not retried, and a null listener ignores the
        // reply.
        if (mStatReported) {
            return;
        }
        mStatReported = true;
        HttpUtils.post(Api.STAT_SDK, new HashMap<String, String>(), null);
    }

    /** 打开游戏上报*/
    public static void openGame() {
        if (mOpenGameReported) {
            return;
        }
        mOpenGameReported = true;
        HttpUtils.post(Api.OPEN_GAME, new HashMap<String, String>(), null);
    }

    public static Activity getContext() {
        return mContext;
    }

    public static String getChannel() {
        return CHANNEL;
    }

    public static int getChannelId() {
        return CHANNEL_ID;
    }

    public static int getAppId() {
        return mAppId;
    }

    public static String getAppKey() {
        return mAppKey;
    }

    public static String getUDID() {
        // Reads ANDROID_ID through the game Activity; a null result is turned into an empty
        // string.
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersion() {
        try {
            // Any lookup failure, such as a missing package entry, returns an empty string.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Android 10 起取不到 IMEI，用 MSA 的 OAID，没有时用 ANDROID_ID*/
    public static String getIMEI() {
        return TextUtils.isEmpty(Consts.MSA_IMEI) ? getUDID() : Consts.MSA_IMEI;
    }

    public static String getMAC() {
        try {
            // Any exception, such as a missing Wi-Fi service, returns an empty string.
            WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
