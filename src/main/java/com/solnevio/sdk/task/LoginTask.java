/*
 * Runs one login-type POST and turns the reply into the next step. On success it stores the
 * session, saves the login history, closes the caller's dialog, tells the game, and then shows the
 * float view and the popup queue. Codes 301 and 303 in a successful reply open a follow-up dialog
 * instead. A failed token verify drops that token and opens a fresh LoginDialog, while other
 * failures leave the caller's LoginDialog up for another try. The progress dialog is closed only
 * from onFinish.
 */
package com.solnevio.sdk.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.dialog.ChooseAccountDialog;
import com.solnevio.sdk.dialog.LoginDialog;
import com.solnevio.sdk.dialog.LoginingDialog;
import com.solnevio.sdk.dialog.OverHalfYearDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录、注册、token 验证、手机登录和选择帐号登录的请求。请求期间显示 LoginingDialog。
 * 手机登录时 301 表示该号码绑定了多个帐号，303 表示帐号超过半年未登录。
 */
public class LoginTask implements BaseTask {

    private Context mContext;
    private String mUrl;
    private Map<String, String> mParams;
    private LoginListener mListener;
    /**
     * This is the dialog that started the request, and it may be null. It is dismissed on success
     * and, when it is a LoginDialog, shown again after an ordinary failure.
     */
    private Dialog mDialog;

    public LoginTask(Context context, String url, Map<String, String> params, LoginListener listener, Dialog dialog) {
        mContext = context;
        mUrl = url;
        mParams = params;
        mListener = listener;
        mDialog = dialog;
    }

    @Override
    public void start() {
        final LoginingDialog loginingDialog = new LoginingDialog(mContext);
        loginingDialog.show();
        HttpUtils.post(mUrl, mParams, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                super.onSuccess(result, msg);
                // code is read from the successful reply itself; any value other than 301 or 303
                // takes the normal success path.
                String code = result.optString("code");
                JSONObject data = result.optJSONObject("data");
                if ("301".equals(code)) {
                    List<Map<String, Object>> accounts = new ArrayList<>();
                    JSONArray list = data.optJSONArray("accounts");
                    // Only userName is copied from each account entry; the mobile number for
                    // ChooseAccountDialog comes from the request params.
                    for (int i = 0; i < list.length(); i++) {
                        Map<String, Object> account = new HashMap<>();
                        account.put("userName", list.optJSONObject(i).optString("userName"));
                        accounts.add(account);
                    }
                    new ChooseAccountDialog(mContext, mParams.get("mobile"), mListener, accounts).show();
                } else if ("303".equals(code)) {
                    new OverHalfYearDialog(mContext, data, mListener).show();
                } else {
                    loginSuccess(data);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // Only a token-verify failure drops the token that was sent. Exceptions do not
                // call dropToken.
                if (Api.TOKEN_VERIFY.equals(mUrl)) {
                    Utils.dropToken(mParams.get("token"));
                }
                loginFailure(msg);
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                loginFailure(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loginingDialog.dismiss();
            }
        });
    }

    private void loginSuccess(JSONObject data) {
        UserBean userBean = new Gson().fromJson(data.toString(), UserBean.class);
        // The session fields in Consts and UConfigs are set before any callback, so the game can
        // read them inside onSuccess.
        Consts.CUR_UID = userBean.getUid();
        Consts.TOKEN = userBean.getToken();
        Consts.CUR_USERNAME = userBean.getUserName();
        UConfigs.userName = userBean.getUserName();
        Utils.saveLoginHistory(userBean.getUserName(), userBean.getToken());
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Only the register URL writes the one-key register flag to preferences and calls
        // onRegister, and it does so before the common onSuccess.
        if (Api.REG.equals(mUrl)) {
            mContext.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE).edit()
                    .putBoolean("isRegister", true).apply();
            mListener.onRegister(userBean);
        }
        mListener.onSuccess(userBean);

        // The float view and popup queue come after the game has been told about the login.
        PJSDK.showFloatingView();
        Utils.doShowADDialog(UConfigs.popupList);
    }

    /** token 失效时改用帐号登录；其它失败留在原来的登录框里重试*/
    private void loginFailure(String msg) {
        // The toast is shown on every failure path, including the token-verify fallback.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        // A token-verify failure swaps the caller's dialog for a new LoginDialog with the flag
        // false and returns early, so mListener.onFailure is not called in this case.
        if (Api.TOKEN_VERIFY.equals(mUrl)) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            new LoginDialog(mContext, false, mListener).show();
            return;
        }
        if (mDialog instanceof LoginDialog) {
            // Only a password-login failure clears the password field. The dialog is shown again
            // if it was hidden.
            if (Api.LOGIN.equals(mUrl)) {
                ((LoginDialog) mDialog).cleanPassword();
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
        // Reached on every failure except token verify.
        mListener.onFailure();
    }

    /** 防沉迷提示，只能点确定关闭*/
    public static void antiAddictionDialog(String msg, DialogInterface.OnClickListener listener) {
        // Built on PJSDK.getContext, so PJSDK.initialize must have run first. Because the dialog
        // cannot be cancelled, back and outside taps do nothing and only the button closes it.
        new AlertDialog.Builder(PJSDK.getContext())
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", listener)
                .show();
    }
}
