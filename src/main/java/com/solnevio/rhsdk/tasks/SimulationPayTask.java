/*
 * Runs a simulated test payment in the background and reports the outcome to the SDK's result
 * callback. onPreExecute shows a progress dialog. doInBackground merges the logged-in UToken, the
 * game id from the manifest, device data and the PayParams into one signed parameter map and sends
 * it as a GET request. An empty string stands for any failure before or during the request.
 * onPostExecute then parses the reply on the main thread, sends code 10 or 11 through
 * RHSDK.onResult and hides the dialog.
 */
package com.solnevio.rhsdk.tasks;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.ui.BaseFunction;
import com.solnevio.rhsdk.utils.HttpUtils;
import com.solnevio.rhsdk.utils.PhoneInfoUtil;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.rhsdk.utils.SdkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Describe：Test payment of simulation
 */
public class SimulationPayTask extends AsyncTask<PayParams, Void, String> {

    /**
     * Holds the dialog helper, so the same instance shows the progress dialog in onPreExecute and
     * hides it in onPostExecute.
     */
    private BaseFunction baseFunction = new BaseFunction();

    @Override
    protected void onPreExecute() {
        baseFunction.showProgressDialog(RHSDK.getInstance().getContext(), "正在支付，请稍后...");
    }

    @Override
    protected String doInBackground(PayParams... params) {

        // payment parameters
        PayParams payParams = params[0];

        // logged-in user token
        UToken uToken = RHSDK.getInstance().getUToken();
        if (uToken == null) {
            // With no logged-in user, nothing is sent and no toast appears here; the empty result
            // is later reported as a failed order with code 11.
            return "";
        }

        //Get channelGameId (which program is packaged)
        String game_id = SdkUtils.getGameIdFromManifest(RHSDK.getInstance().getApplication());
        if (TextUtils.isEmpty(game_id)) {
            // This runs on the background thread, so showToast posts the message to the UI thread
            // instead of showing it directly.
            showToast("模拟支付失败：请在AndroidManifest中配置PJ_CHANNEL_GAME_ID");
            return "";
        }

        HashMap data = new HashMap<>();
        data.put("channel", "test_pj_001");
        data.put("channelGameId", game_id);
        data.put("udid", PhoneInfoUtil.getUDID(RHSDK.getInstance().getApplication()));
        data.put("gameId", RHSDK.getInstance().getAppID());
        data.put("channelSdkVersion", RHSDK.getInstance().getSDKVersionCode());
        data.put("sdkVersion", "v1.1");
        data.put("appVersion", SdkUtils.getVersionName(RHSDK.getInstance().getApplication()));
        data.put("imei", PhoneInfoUtil.getIMEI(RHSDK.getInstance().getApplication()));
        data.put("mac", PhoneInfoUtil.getMAC(RHSDK.getInstance().getApplication()));
        data.put("os", "Android:" + Build.VERSION.RELEASE);
        data.put("tBrand", Build.BRAND + Build.MODEL);
        data.put("platformType", "android");
        data.put("platformId", "18");
        data.put("uid", uToken.getUid());
        data.put("suid", uToken.getSuid());
        data.put("cpOrderNo", payParams.getCpOrderID());
        data.put("money", String.valueOf(payParams.getPrice()));
        data.put("roleId", payParams.getRoleId());
        data.put("roleName", payParams.getRoleName());
        data.put("serverName", payParams.getServerName());
        data.put("serverId", payParams.getServerId());
        data.put("goodsName", payParams.getProductName());
        // The sign is added last, so every other field is already in the map when it is computed.
        data.put("sign", SdkUtils.getParamsSign(data));

        return HttpUtils.httpGet("https://pay-api.example/api/getOrderNo", data);
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
        // The reply is parsed and the callback fired before the progress dialog is hidden.
        parseResule(value);
        baseFunction.hideProgressDialog(RHSDK.getInstance().getContext());
    }

    private void parseResule(String content) {

        // The empty string also covers the cases where doInBackground stopped early for a missing
        // token or game id.
        if (TextUtils.isEmpty(content)) {
            RHLogger.getInstance().t("模拟支付失败..");
            showToast("模拟支付失败,获取订单失败..");
            RHSDK.getInstance().onResult(11, "模拟支付失败,获取订单失败..");
        } else {

            try {

                RHLogger.getInstance().d("订单信息..." + content);

                JSONObject json = new JSONObject(content);
                int code = json.optInt("code");
                String msg = json.optString("msg");

                // Only code 1 counts as success and gives result 10; any other code, including a
                // missing one that optInt reads as 0, gives 11 with the server's msg.
                if (code == 1) {
                    showToast("需要二次打包处理后才能测试支付是否正常到账功能");
                    RHSDK.getInstance().onResult(10, "模拟支付成功");
                } else {
                    RHLogger.getInstance().t("模拟支付失败 ：" + msg);
                    showToast("模拟支付失败：" + msg);
                    RHSDK.getInstance().onResult(11, "模拟支付失败");
                }

            } catch (JSONException e) {
                // A body that is not JSON is reported as a failed pay.
                e.printStackTrace();
                RHSDK.getInstance().onResult(11, "模拟支付失败");
            }

        }
    }

    /**
     * Can be called from any thread, because the toast is posted to the UI thread of the SDK's
     * context. Any exception thrown while posting is ignored, so a toast never breaks the payment
     * flow.
     */
    public void showToast(final String msg) {
        try {
            RHSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RHSDK.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }
}
