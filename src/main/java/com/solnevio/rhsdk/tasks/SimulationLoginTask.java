/*
 * Logs in against a fixed URL that carries fixed device and account fields, parses the reply into
 * a UToken and reports the outcome to RHSDK. A progress dialog covers the request and is hidden
 * after the result callback. On success the token is stored and the login flag is set. Unless the
 * user plugin looks up real-name status itself, that status then decides between opening the
 * real-name form and reporting it with onAuthResult and ongetRealNameResult.
 */
package com.solnevio.rhsdk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.plugin.UserPlugin;
import com.solnevio.rhsdk.ui.BaseFunction;
import com.solnevio.rhsdk.utils.HttpUtils;
import com.solnevio.rhsdk.utils.RHLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SimulationLoginTask extends AsyncTask<Void, Void, UToken> {
    private BaseFunction baseFunction;

    public SimulationLoginTask() {
        baseFunction = new BaseFunction();
    }

    @Override
    protected void onPreExecute() {
        baseFunction.showProgressDialog(RHSDK.getInstance().getContext(), "模拟登录中...");
    }

    @Override
    protected UToken doInBackground(Void... voids) {

        String url = "https://ng.sdk.example/api/user/login4.do?os=Android:4.2.2&channelId=" + "1" + "&tBrand=samsungGT-P5210&imei=133524535102361&gameId=" + "10" + "&mac=08:00:27:96:dd:13&udid=6030048033555163&password=YOUR_PASSWORD&platformId=4&sdkVersion=4.3&sign=YOUR_SIGN&platformType=android&appVersion=1.0&userName=testUser&channel=solnevio";

        // The empty map adds no parameters, since every field is already in the query string.
        String result = HttpUtils.httpGet(url, new HashMap());
        RHLogger.getInstance().d("模拟返回用户信息:" + result);
        return parseResult(result);
    }

    /**
     * Never returns null. isSuccess is true only when the reply has code 1, a data object and both
     * real-name fields.
     */
    private UToken parseResult(String result) {
        UToken uTokenBean = new UToken();
        if (TextUtils.isEmpty(result)) {
            RHLogger.getInstance().t("模拟登录失败");
            return uTokenBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            // This runs on a background thread, so the anti-addiction dialog is posted to the main
            // thread. The token stays unsuccessful afterwards because 20000 is not 1.
            if(code == 20000){
                try {
                    final String msg = jsonObject.getString("msg");
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            BaseFunction.antiAddictionDialog(code,msg);
                        }
                    };
                    RHSDK.getInstance().runOnMainThread(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                    RHLogger.getInstance().e("登录防沉迷异常:"+e.getMessage());
                }
            }
            if (1!=code) {
                return uTokenBean;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return uTokenBean;
            }
            uTokenBean.setSuccess(true);
            uTokenBean.setActiveTime(data.optString("activeTime"));
            uTokenBean.setCreateTime(data.optString("createTime"));
            // suid and uid are both taken from the reply's uid field.
            uTokenBean.setSuid(data.optString("uid"));
            uTokenBean.setUid(data.optString("uid"));
            uTokenBean.setUdid(data.optString("udid"));
            uTokenBean.setToken(data.optString("token"));
            // getString throws if a field is missing. The catch then marks the token as failed.
            uTokenBean.setOpenRealNameAuth(data.getString("openRealNameAuth"));
            uTokenBean.setRealNameAuthStatus(data.getString("realNameAuthStatus"));
            return uTokenBean;

        } catch (JSONException e) {
            e.printStackTrace();
            uTokenBean.setSuccess(false);
            RHLogger.getInstance().t("模拟登录异常：" + e.getMessage());
        }
        return uTokenBean;
    }

    @Override
    protected void onPostExecute(UToken authResultBean) {
        super.onPostExecute(authResultBean);
        // A failed response reports code 5.
        if (authResultBean.isSuccess()) {
            RHSDK.getInstance().onResult(4, "模拟登录成功");
        } else {
            RHSDK.getInstance().onResult(5, "模拟登录失败");
        }
        RHLogger.getInstance().t("模拟登录成功,返回给CP用户数据UToken:" + authResultBean.toString());
        baseFunction.hideProgressDialog(RHSDK.getInstance().getContext());
        if (authResultBean.isSuccess()) {
            RHSDK.isLogin = true;
            RHSDK.getInstance().setAuthResult(authResultBean);
            // The real-name handling below runs only when the user plugin does not report support
            // for fetching real-name status itself.
            if(!UserPlugin.getInstance().isSupport(UserPlugin.SUPPORT_GETREALNAME_FOR_SDK)){
                // A non-numeric status counts as -1, the interface error.
                int realNameAuthStatus;
                try {
                    realNameAuthStatus = Integer.valueOf(authResultBean.getRealNameAuthStatus());
                } catch (NumberFormatException e) {
                    realNameAuthStatus = -1;
                }
                RHLogger.getInstance().d("当前实名认证状态是:"+realNameAuthStatus);
                // Both real-name fields are non-null here, because a successful token is only
                // returned after getString has read them. Trace: openRealNameAuth "1" with status
                // "0" opens the form and makes no onAuthResult call here.
                if(!authResultBean.getOpenRealNameAuth().equals("0")){
                    if(realNameAuthStatus==0){
                        RHLogger.getInstance().d("通过后台控制开启实名认证窗口");
                        RHSDK.getInstance().realNameAuth(authResultBean);
                        return;
                    }
                }

                // Example: status "2" gives onAuthResult followed by ongetRealNameResult(2, ...).
                // Statuses outside -1 to 5 match no case, so neither callback is made.
                switch (realNameAuthStatus){
                    case -1:
                        RHSDK.getInstance().onAuthResult(authResultBean);
                        RHSDK.getInstance().ongetRealNameResult(-1,"接口错误");
                        break;
                    case 0:
                        RHSDK.getInstance().onAuthResult(authResultBean);
                        RHSDK.getInstance().ongetRealNameResult(0,"未实名认证");
                        break;
                    case 1:
                        RHSDK.getInstance().onAuthResult(authResultBean);
                        RHSDK.getInstance().ongetRealNameResult(1,"实名认证成年人");
                        break;
                    case 2:
                        RHSDK.getInstance().onAuthResult(authResultBean);
                        RHSDK.getInstance().ongetRealNameResult(2,"实名认证未成年人");
                        break;
                    case 3:
                        RHSDK.getInstance().onAuthResult(authResultBean);
                        RHSDK.getInstance().ongetRealNameResult(3,"实名认证8岁以下未成年人");
                        break;
                    case 4:
                        RHSDK.getInstance().onAuthResult(authResultBean);
                        RHSDK.getInstance().ongetRealNameResult(4,"实名认证8-16岁未成年人");
                        break;
                    case 5:
                        RHSDK.getInstance().onAuthResult(authResultBean);
                        RHSDK.getInstance().ongetRealNameResult(5,"实名认证16岁以上未成年人");
                        break;
                }
            }else {
                // When the plugin handles real-name lookup, only the login result is passed on
                // from here.
                RHSDK.getInstance().onAuthResult(authResultBean);
            }
        }
    }
}
