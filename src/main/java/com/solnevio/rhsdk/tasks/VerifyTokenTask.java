/*
 * Trades the login token from the channel SDK for a user token from the server, then reports login
 * and real-name status to the game. doInBackground sends the token with the signed public
 * parameters, and parseResult builds a UToken from the reply. The UToken is marked successful only
 * when code is 1 and data.userInfo is present. On success, onPostExecute stores the token with
 * setAuthResult. It then either leaves real-name handling to the user plugin, opens the real-name
 * dialog, or fires onAuthResult followed by the real-name status callback. An unsuccessful token
 * produces no callback here.
 */
package com.solnevio.rhsdk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.plugin.UserPlugin;
import com.solnevio.rhsdk.ui.BaseFunction;
import com.solnevio.rhsdk.utils.HttpUtils;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.rhsdk.utils.SdkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyTokenTask extends AsyncTask<String, Void, UToken> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected UToken doInBackground(String... params) {

        String sdkToken = params[0];

        Map data = SdkUtils.getPublicParams();
        data.put("sdkToken", sdkToken);
        data.put("sign", SdkUtils.getParamsSign(data));

        return parseResult(HttpUtils.httpGet(UConfigs.VERIFY_TOKEN, data));
    }

    // JSON analysis return structure
    private UToken parseResult(String value) {

        // Created before any check, so every path returns a non-null token and onPostExecute can
        // call isSuccess without a null test.
        UToken token = new UToken();

        if (TextUtils.isEmpty(value)) {
            RHLogger.getInstance().d("token验证失败");
            return token;
        }

        try {
            JSONObject json = new JSONObject(value);
            // getInt throws when code is missing or not a number; the outer catch then logs it and
            // returns the unsuccessful token.
            final int code = json.getInt("code");

            // 20000 Anti-addiction prompt
            if (code == 20000) {
                try {
                    // A missing msg is caught by this inner try, so the error is logged here
                    // rather than reaching the outer JSON handler.
                    final String msg = json.getString("msg");
                    RHSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseFunction.antiAddictionDialog(code, msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    RHLogger.getInstance().e("登录防沉迷异常:" + e.getMessage());
                }
            }

            // success
            if (1 == code) {
                JSONObject dataJson = json.optJSONObject("data");
                // A missing data or userInfo object leaves success false even though code was 1.
                if (dataJson == null) return token;

                JSONObject userInfo = dataJson.optJSONObject("userInfo");
                if (userInfo == null) return token;

                token.setSuccess(true);
                token.setActiveTime(userInfo.optString("activeTime"));
                token.setCreateTime(userInfo.optString("createTime"));
                token.setSuid(userInfo.optString("suid"));
                token.setUid(userInfo.optString("uid"));
                token.setUdid(userInfo.optString("udid"));
                token.setToken(userInfo.optString("token"));
                token.setRealNameAuthStatus(userInfo.optString("realNameAuthStatus"));
                token.setOpenRealNameAuth(userInfo.optString("openRealNameAuth"));
                // optString stores "" for any field the server leaves out, so later string checks
                // get an empty string rather than null.
                token.setExtension(userInfo.optString("extension"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
            RHLogger.getInstance().d("token验证异常：" + e.getMessage());
        }

        return token;
    }

    @Override
    protected void onPostExecute(UToken uToken) {
        super.onPostExecute(uToken);
      
        RHLogger.getInstance().d("---VerifyTokenTask onPostExecute---"+uToken.isSuccess());

        if (uToken.isSuccess()) {
            RHLogger.getInstance().d("登录验证成功,将用户信息回调给CP");

            RHSDK.getInstance().setAuthResult(uToken);
            //realNameAuth
            if (!UserPlugin.getInstance().isSupport(UserPlugin.SUPPORT_GETREALNAME_FOR_SDK)) {

                // realNameAuthStatus is a decimal integer string; an empty or non-numeric value
                // counts as -1, the interface error.
                int realNameAuthStatus;
                try {
                    // For example, "2" gives 2, while "" or "abc" throws NumberFormatException and
                    // becomes -1.
                    realNameAuthStatus = Integer.valueOf(uToken.getRealNameAuthStatus()).intValue();
                } catch (NumberFormatException e) {
                    realNameAuthStatus = -1;
                }
                RHLogger.getInstance().d("当前实名认证状态是:" + realNameAuthStatus);

                // openRealNameAuth
                if (!uToken.getOpenRealNameAuth().equals("0") && realNameAuthStatus == 0) {
                    RHLogger.getInstance().d("通过后台控制开启实名认证窗口");
                    RHSDK.getInstance().realNameAuth(uToken);
                } else {
                    // Each known status from -1 to 5 fires onAuthResult, then ongetRealNameResult
                    // with that same number. Any other value, such as 6, matches default and fires
                    // neither callback.
                    switch (realNameAuthStatus) {
                        case -1:
                            RHSDK.getInstance().onAuthResult(uToken);
                            RHSDK.getInstance().ongetRealNameResult(-1, "接口错误");   //接口错误
                            break;
                        case 0:
                            RHSDK.getInstance().onAuthResult(uToken);
                            RHSDK.getInstance().ongetRealNameResult(0, "未实名认证");   //未实名认证
                            break;
                        case 1:
                            RHSDK.getInstance().onAuthResult(uToken);
                            RHSDK.getInstance().ongetRealNameResult(1, "实名认证成年人");   //实名认证成年人
                            break;
                        case 2:
                            RHSDK.getInstance().onAuthResult(uToken);
                            RHSDK.getInstance().ongetRealNameResult(2, "实名认证未成年人");   //实名认证未成年人
                            break;
                        case 3:
                            RHSDK.getInstance().onAuthResult(uToken);
                            RHSDK.getInstance().ongetRealNameResult(3, "实名认证8岁以下未成年人");   //实名认证8岁以下未成年人
                            break;
                        case 4:
                            RHSDK.getInstance().onAuthResult(uToken);
                            RHSDK.getInstance().ongetRealNameResult(4, "实名认证8-16岁未成年人");   //实名认证8-16岁未成年人
                            break;
                        case 5:
                            RHSDK.getInstance().onAuthResult(uToken);
                            RHSDK.getInstance().ongetRealNameResult(5, "实名认证16岁以上未成年人");   //实名认证16岁以上未成年人
                            break;
                        default:
                            break;
                    }
                }
            } else {
                RHSDK.getInstance().onAuthResult(uToken);
            }

        }

    }
}
