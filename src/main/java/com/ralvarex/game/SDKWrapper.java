/*
 * Abstract base for a channel SDK adapter: subclasses start the SDK and run login, payment, role
 * submission, agreement, logout and logoff, and the SDK reports outcomes back through the
 * on*Result methods. Each callback logs its arguments, packs them into a JSON string and hands it
 * to the EventDispatcher singleton under a fixed event name such as sdk_login_result. The Activity
 * lifecycle and input hooks are no-ops here for subclasses to override. onCreate must run before
 * any dialog or callback because it stores the Activity those use; login results are dispatched on
 * the UI thread, the others on the thread that calls them.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralvarex.PlatformHandler;
import com.ralvarex.game.event.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKWrapper {
    protected String mLastRoleInfo = "";
    protected String mLastLoginedInfo = "";
    protected boolean mIsLogined = false;
    /**
     * onInitResult clears this and sets mIsInited whatever the result is, so mIsInited means a
     * result arrived, not that init succeeded.
     */
    protected boolean mIsIniting = false;
    protected boolean mIsInited = false;

    /**
     * Set only by onCreate; exit, onInitResult and onLoginResult dereference it, so they need
     * onCreate to have run first.
     */
    protected Activity mActivity = null;

    public abstract String getChannelName();

    public abstract void init();

    /**
     * Default hook run by the retry button of the init-failure dialog in onInitResult; without an
     * override, retry does nothing.
     */
    public void reinitialization() {

    }

    public void showCustomerService() {

    }

    public void showUserCenter() {

    }

    public abstract void login();

    public abstract void pay(String payInfo);

    public abstract void submitRoleData(String roleInfo);

    public abstract void agreement(String url);

    public abstract void logout();

    public abstract void logoff();

    public void finish() {

    }

    /**
     * Runs the finish hook first so a subclass can release SDK resources, then ends the process
     * with status 0.
     */
    public void kill() {
        finish();
        System.exit(0);
    }

    /**
     * Builds its dialog from mActivity. Tapping the positive button only closes the dialog, and
     * the neutral button hands exiting to PlatformHandler.exit.
     */
    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlatformHandler.exit();
            }
        });

        builder.show();
    }

    //----------------------Callback-------------------------------------------
    public void onExitResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onExitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____");

        // A "fail" result ends here with no event, so listeners only see exits that did not fail;
        // result must not be null, since equals is called on it.
        if (result.equals("fail")) {
            return;
        }

        try {
            JSONObject exitTable = new JSONObject();
            exitTable.put("result", result);
            exitTable.put("message", message);
            exitTable.put("trace", trace);
            EventDispatcher.getInstance().dispatchEvent("sdk_exit_result", exitTable.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //----------------------初始化-------------------------------------------
    public void onInitResult(final String result, final String message, final String trace) {
        mIsIniting = false;
        mIsInited = true;

        Log.e("SDKManager", "onInitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____");

        // On failure, a non-cancelable dialog is posted to the UI thread, so it can only be left
        // through retry. The result event below is still dispatched, even for a failure.
        if (result.equals("fail")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mActivity).setTitle("初始化").setMessage("游戏初始化失败！")
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reinitialization();
                                }
                            }).setCancelable(false).show();
                }
            });
        }

        try {
            JSONObject initResult = new JSONObject();
            initResult.put("result", result);
            initResult.put("message", message);
            initResult.put("trace", trace);
            //通知初始化结果
            EventDispatcher.getInstance().dispatchEvent("sdk_init_result", initResult.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------登录-------------------------------------------
    public void onLoginResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onLoginResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____");

        // Only a successful login replaces mLastLoginedInfo; a failed one keeps the info of the
        // last success.
        if (result.equals("success")) {
            mLastLoginedInfo = info;
        }

        // Built and dispatched inside a Runnable on the UI thread, unlike the other callbacks, so
        // the event arrives after this method has returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject loginResult = new JSONObject();
                    loginResult.put("result", result);

                    // A non-empty info must be JSON object text; it is nested as an object, e.g.
                    // info {"uid":1} gives keys result, info:{uid:1}, message, trace. Text that
                    // does not parse throws JSONException, which is printed, and no event is sent;
                    // info must not be null.
                    if (!info.equals("")) {
                        JSONObject infoobj = new JSONObject(info);
                        loginResult.put("info", infoobj);
                    }

                    loginResult.put("message", message);
                    loginResult.put("trace", trace);
                    EventDispatcher.getInstance().dispatchEvent("sdk_login_result", loginResult.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //----------------------支付-------------------------------------------
    public void onPayResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onPayResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____");

        try {
            JSONObject payResult = new JSONObject();

            payResult.put("result", result);

            // Same nesting as login: non-empty info must parse as a JSON object, or the catch
            // below prints the error and sdk_pay_result is never dispatched.
            if (!info.equals("")) {
                JSONObject infoobj = new JSONObject(info);
                payResult.put("info", infoobj);
            }

            payResult.put("message", message);
            payResult.put("trace", trace);
            Log.e("SDKManager", payResult.toString());
            EventDispatcher.getInstance().dispatchEvent("sdk_pay_result", payResult.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAgreementResult(final String result, final int type, String info) {
        Log.e("SDKManager", "onAgreementResult -- result: " + result + "  type: " + type + "  info: " + info + "_____");

        try {
            JSONObject agreementResult = new JSONObject();

            agreementResult.put("result", result);

            // Unlike login and pay, info is stored as a plain string, not parsed, so any text is
            // accepted; an empty info leaves the key out.
            if (!info.equals("")) {
                agreementResult.put("info", info);
            }

            // type is stored as a JSON number next to result, and this event has no message or
            // trace keys.
            agreementResult.put("type", type);

            EventDispatcher.getInstance().dispatchEvent("sdk_agreement_result", agreementResult.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //----------------------登出-------------------------------------------
    public void onLogoutResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onLogoutResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____");

        try {
            JSONObject logoutResult = new JSONObject();
            logoutResult.put("result", result);
            logoutResult.put("message", message);
            logoutResult.put("trace", trace);
            EventDispatcher.getInstance().dispatchEvent("sdk_logout_result", logoutResult.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------注销-------------------------------------------
    public void onLogoffResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onLogoffResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____");

        try {
            JSONObject logoutResult = new JSONObject();

            logoutResult.put("result", result);
            logoutResult.put("message", message);
            logoutResult.put("trace", trace);
            EventDispatcher.getInstance().dispatchEvent("sdk_logoff_result", logoutResult.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------生命周期-------------------------------------------
    public void bindFB(int pointType) {

    }

    public void onCreate(final Activity activity) {
        mActivity = activity;
    }

    public void onDestroy() {

    }

    public void onStart() {
    }

    public void onStop() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onRestart() {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Default returns true without reading the request or result codes.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Default returns false and never consumes the event; the key hook below does the same.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
