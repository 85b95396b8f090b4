/*
 * Connects the game's generic SDK wrapper to a channel SDK. init registers one listener that turns
 * the SDK's numeric result codes and auth token into the inherited onInitResult, onLoginResult,
 * onPayResult and onLogoutResult callbacks, then starts the SDK. Login spans several callbacks:
 * code 4 stores the user name, onAuthResult turns the token and that name into the JSON kept in
 * mLoginInfo, and when the plugin supports a real-name check the success report waits for
 * onGetRealNameResult. Pay, role data and agreement parse the game's JSON strings into SDK objects
 * or intents. Every lifecycle hook except onCreate forwards to the SDK before calling the
 * superclass.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.interfaces.GameExitDialogListener;
import com.solnevio.rhsdk.interfaces.IRHSdkListener;
import com.solnevio.rhsdk.plugin.PayPlugin;
import com.solnevio.rhsdk.plugin.UserPlugin;
import com.solnevio.rhsdk.ui.GameExitDialog;
import com.solnevio.rhsdk.utils.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RHSDKWrapper extends SDKWrapper {

    /**
     * JSON login record built by the last successful auth; only onAuthResult writes it, and
     * onGetRealNameResult treats an empty value as no auth yet.
     */
    private String mLoginInfo = "";
    /**
     * "success" or "fail" from the last init code; empty until code 1, 2 or 3 arrives, and only
     * "fail" blocks onAuthResult.
     */
    private String mInitResult = "";
    /** The user name that code 4 carries just before the auth result. */
    private String mUserName = "";

    RHSDKWrapper() {
    }

    @Override
    public String getChannelName() {
        return "solnevio5";
    }

    @Override
    public void init() {
        // The listener is set before init and onCreate are called below, so it is already in place
        // for anything those calls report.
        RHSDK.getInstance().setSDKListener(new IRHSdkListener() {

            @Override
            public void onCancelQuitResult() {
            }

            @Override
            public void onSureQuitResult() {
            }

            @Override
            public void onGetRealNameResult(int authStatus, String msg) {
                // Success is reported only if an auth has already filled mLoginInfo. The code
                // and text are not inspected, so every real-name outcome logs the user in.
                if (!mLoginInfo.equals("")) {
                    mIsLogined = true;
                    onLoginResult("success", "", "", mLoginInfo);
                }
            }

            @Override
            public void onResult(int code, String msg) {

                // Code 1 means init succeeded, 2 and 3 both mean init failed, 4 carries the user
                // name of a login, 5 a failed login, 10 and 11 a paid and a failed payment; any
                // other code is ignored. The code is forwarded as text, e.g. 3 becomes "3".
                switch (code) {
                    case 1:
                        mInitResult = "success";
                        onInitResult(mInitResult, msg, code + "");
                        break;

                    case 2:
                        mInitResult = "fail";
                        Log.w("JY Debug", "init sdk fail: " + 2 + "  " + msg);
                        onInitResult(mInitResult, msg, code + "");
                        break;
                    case 3:
                        mInitResult = "fail";
                        Log.w("JY Debug", "init sdk fail: " + 3 + "  " + msg);
                        onInitResult(mInitResult, msg, code + "");
                        break;
                    case 4:
                        // Only remembered here: onAuthResult reads it when building the login
                        // JSON, so a name that has not arrived before the auth result leaves the
                        // previous name, or an empty string, in the record.
                        mUserName = msg;
                        break;
                    case 5:
                        // A failed login reports the code as text, e.g. "5", with empty login
                        // data.
                        mIsLogined = false;
                        onLoginResult("fail", msg, code + "", "");
                        break;
                    case 10:
                        onPayResult("success", msg, code + "", "");
                        break;
                    case 11:
                        onPayResult("fail", msg, code + "", "");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAuthResult(UToken uToken) {
                // While the last init code was 2 or 3, any auth result is answered with a repeated
                // init failure carrying code "2", and no login is reported; an empty mInitResult
                // does not block it.
                if (mInitResult.equals("fail")) {
                    onInitResult(mInitResult, "初始化失败", "2");
                    return;
                }
                if (uToken.isSuccess()) {
                    String uid = uToken.getUid();
                    String token = uToken.getToken();
                    String username = mUserName;
                    JSONObject loginMessage = new JSONObject();
                    try {
                        loginMessage.put("uid", uid);
                        loginMessage.put("username", username);
                        loginMessage.put("token", token);
                        loginMessage.put("channelName", getChannelName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stored before branching so that onGetRealNameResult, which fires later,
                    // finds it non-empty and reports this same record.
                    mLoginInfo = loginMessage.toString();
                    // With real-name support, success is deferred: getRealNameInfo is started on
                    // the main thread and onGetRealNameResult sends onLoginResult; otherwise
                    // success is reported at once.
                    if (UserPlugin.getInstance().isSupport(UserPlugin.SUPPORT_GETREALNAME_FOR_SDK)) {
                        RHSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                UserPlugin.getInstance().getRealNameInfo();

                            }
                        });

                    } else {
                        mIsLogined = true;
                        onLoginResult("success", "", "", mLoginInfo);
                    }
                    return;
                }
                // An unsuccessful token reports a failed login with every field empty.
                mIsLogined = false;
                onLoginResult("fail", "", "", "");

            }

            @Override
            public void onLogout() {
                // Logout and account switch report a logout only while mIsLogined is true, and
                // they clear it first, so a second such event is dropped until a login succeeds
                // again.
                if (!mIsLogined) {
                    return;
                }
                mIsLogined = false;
                onLogoutResult("success", "", "");
            }

            @Override
            public void onSwitchAccount() {
                if (!mIsLogined) {
                    return;
                }
                mIsLogined = false;
                onLogoutResult("success", "", "");
            }
        });

        // The SDK's onCreate is driven from here; the onCreate hook below only calls the
        // superclass.
        RHSDK.getInstance().init(mActivity);
        RHSDK.getInstance().onCreate();
        RHSDK.getInstance().getCurrChannel();

    }

    @Override
    public void pay(final String payInfo) {

        try {
            PayParams params = new PayParams();
            JSONObject payInfoJson = new JSONObject(payInfo);

            params.setProductId(payInfoJson.getString("materialId")); //商品Id
            params.setProductName(payInfoJson.getString("productName"));// 商品名称
            params.setProductDesc(payInfoJson.getString("productDesc"));//商品描述
            params.setPrice(payInfoJson.getInt("productPrice"));//商品金额
            params.setRoleId(payInfoJson.getString("roleId")); // 角色ID
            params.setRoleName(payInfoJson.getString("roleName")); // 角色名称
            params.setRoleLevel(payInfoJson.getInt("roleLevel")); // 角色等级
            params.setServerId(payInfoJson.getString("serverId"));//服务器ID
            params.setServerName(payInfoJson.getString("serverName"));//服务器名称
            // roleVip is read as a number and sent as text, e.g. 3 becomes "3".
            params.setVip(payInfoJson.getInt("roleVip") + "");//VIP等级
            params.setCpOrderID(payInfoJson.getString("orderId")); // 订单号
            PayPlugin.getInstance().pay(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void login() {

        UserPlugin.getInstance().login();
    }

    @Override
    public void logoff() {

    }

    @Override
    public void logout() {
        UserPlugin.getInstance().logout();
    }

    @Override
    public void reinitialization() {
        Log.w("JY Debug", "reinitialization sdk");
        // Unlike init, this neither sets the listener nor calls the SDK's onCreate.
        RHSDK.getInstance().init(mActivity);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        RHSDK.getInstance().onActivityResult(requestCode, resultCode, data);// 转发回调事件
        super.onActivityResult(requestCode, resultCode, data);

        // Returns true whatever the SDK or superclass did with the result.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        RHSDK.getInstance().onConfigurationChanged(newConfig);// 转发回调事件
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void onDestroy() {
        RHSDK.getInstance().onDestroy();// 转发回调事件
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        RHSDK.getInstance().onNewIntent(intent);// 转发回调事件
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        RHSDK.getInstance().onPause();// 转发回调事件
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RHSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);// 转发回调事件
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onRestart() {
        RHSDK.getInstance().onRestart();// 转发回调事件
        super.onRestart();
    }

    @Override
    public void onResume() {
        RHSDK.getInstance().onResume();// 转发回调事件
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        RHSDK.getInstance().onSaveInstanceState(outState);// 转发回调事件
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        RHSDK.getInstance().onStart();// 转发回调事件
        super.onStart();
    }

    @Override
    public void onStop() {
        RHSDK.getInstance().onStop();// 转发回调事件
        super.onStop();
    }

    @Override
    public void exit() {
        UserPlugin userPlugin = UserPlugin.getInstance();
        // When the plugin handles exit itself, its exit is used and no game dialog is built.
        if (userPlugin.isSupport(UserPlugin.SUPPORT_EXIT_FOR_SDK)) {
            userPlugin.exit();
            return;
        }
        new GameExitDialog(mActivity, new GameExitDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSure() {
                // Confirming runs the SDK's exit step, then the inherited finish, then ends the
                // process with status 0; cancelling does nothing.
                UserPlugin.getInstance().exitGameOnExits();
                finish();
                System.exit(0);
            }
        });
    }

    @Override
    public void agreement(String typeInfo) {
        try {
            // typeInfo holds an integer type: 1 opens ProtocolActivity with the user-agreement URL
            // and 2 opens PrivacyActivity with the privacy-policy URL, both as the "url" extra.
            // Other types do nothing, and bad JSON only prints a stack trace.
            JSONObject typeObj = new JSONObject(typeInfo);
            int type = typeObj.getInt("type");
            switch (type) {
                case 1: {
                    Intent intent = new Intent(mActivity, ProtocolActivity.class);
                    intent.putExtra("url", SdkUtils.getUserAgreement());
                    mActivity.startActivity(intent);
                }
                break;
                case 2: {
                    Intent intent = new Intent(mActivity, PrivacyActivity.class);
                    intent.putExtra("url", SdkUtils.getPrivacyPolicy());
                    mActivity.startActivity(intent);
                }
                break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void submitRoleData(String roleInfo) {

        // Saved before parsing, so the inherited mLastRoleInfo holds the raw string even when
        // parsing below fails.
        mLastRoleInfo = roleInfo;
        try {
            JSONObject roleInfoJson = new JSONObject(roleInfo);
            int infoType = roleInfoJson.getInt("type");

            // map the game's event type to the SDK data type
            int dataType = 0;
            // Game types 1, 2, 3 and 4 become SDK types 2, 3, 5 and 4; any other type keeps 0,
            // which is still submitted.
            switch (infoType) {
                case 1: {
                    dataType = 2;
                }
                break;
                case 2: {
                    dataType = 3;
                }
                break;
                case 3: {
                    dataType = 5;
                }
                break;
                case 4: {
                    dataType = 4;
                }
                break;
                default:
                    break;
            }

            UserExtraData extraData = new UserExtraData();
            extraData.setDataType(dataType); // 数据类型
            extraData.setRoleID(roleInfoJson.getString("roleId")); // 角色ID
            extraData.setRoleName(roleInfoJson.getString("roleName")); // 角色名称
            extraData.setRoleLevel(roleInfoJson.getString("roleLevel")); // 角色等级
            extraData.setRoleGameName("");//角色游戏厅名称
            extraData.setRoleVIP(roleInfoJson.getString("roleVip")); // 角色VIP等级
            extraData.setServerID(roleInfoJson.getString("serverId")); // 服务器ID
            extraData.setServerName(roleInfoJson.getString("serverName")); // 服务器名称
            extraData.setMoneyNum(roleInfoJson.getString("balance")); // 当前角色货币数量
            extraData.setGameName("梦幻纪元");//游戏名称
            // As in pay, any missing key throws and the catch skips the whole submission.
            extraData.setRoleCreateTime(roleInfoJson.getInt("roleCreateTime")); // 角色创建时间
            extraData.setRoleLevelUpTime(roleInfoJson.getInt("roleUpLevelTime")); // 角色升级时间
            UserPlugin.getInstance().submitExtraData(extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
