/*
 * Obtains an order number before a payment. onPreExecute shows a progress dialog, doInBackground
 * sends a signed GET built from the user token and the pay parameters, and onPostExecute parses
 * the reply on the main thread and then hides the dialog. A successful reply either hands the
 * filled PayParams to the OnPay listener or, when the order number is "1", opens CustomActivity on
 * a signed payment page URL. Anti-addiction codes show a dialog; any other outcome shows a failure
 * toast.
 */
package com.solnevio.rhsdk.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.interfaces.OnPay;
import com.solnevio.rhsdk.ui.BaseFunction;
import com.solnevio.rhsdk.ui.CustomActivity;
import com.solnevio.rhsdk.utils.HttpUtils;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.rhsdk.utils.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTask extends AsyncTask<PayParams, Void, String> {

    /**
     * Saved in doInBackground so that the main-thread parsing and createUrl work on the same
     * request.
     */
    private PayParams mPayParams;
    private BaseFunction baseFunction;

    /**
     * Must be set through setOnPays before execute; it receives the PayParams once an order number
     * is returned.
     */
    private OnPay onPays;

    public OrderTask() {
        baseFunction = new BaseFunction();
    }

    public void setOnPays(OnPay onPays) {
        this.onPays = onPays;
    }


    @Override
    protected void onPreExecute() {
        baseFunction.showProgressDialog(RHSDK.getInstance().getContext(), "正在获取订单号，请稍后...");
    }

    @Override
    protected String doInBackground(PayParams... params) {

        // Only the first PayParams argument is used.
        PayParams payParams = params[0];
        mPayParams = payParams;
        UToken userTokenBean = RHSDK.getInstance().getUToken();

        Map<String, String> paramsMap = SdkUtils.getPublicParams();
        paramsMap.put("uid", userTokenBean.getUid());
        paramsMap.put("suid", userTokenBean.getSuid());
        paramsMap.put("cpOrderNo", payParams.getCpOrderID());
        paramsMap.put("money", String.valueOf(payParams.getPrice()));
        paramsMap.put("roleId", payParams.getRoleId());
        paramsMap.put("roleName", payParams.getRoleName());
        paramsMap.put("serverName", payParams.getServerName());
        paramsMap.put("serverId", payParams.getServerId());
        paramsMap.put("goodsName", payParams.getProductName());
        paramsMap.put("productId", payParams.getProductId());

        // For this one channel name, risk-control data from that channel's service is added before
        // signing, so the sign covers it.
        if (RHSDK.getInstance().getCurrentChannelName().equals("DouYin")){
            String risk_control_info = ((IUnionService)GBCommonSDK.getService(IUnionService.class)).getRiskControlInfo();
            paramsMap.put("risk_control_info",risk_control_info);
        }

        // The sign covers every parameter added above; anything put into the map later falls
        // outside it.
        String sign = SdkUtils.getParamsSign(paramsMap);
        paramsMap.put("sign", sign);

        return HttpUtils.httpGet(UConfigs.ORDER_NUMBER, paramsMap);
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An early return inside parseResule still comes back here, so the dialog is hidden on
        // every path that does not throw.
        parseResule(result);
        baseFunction.hideProgressDialog(RHSDK.getInstance().getContext());
    }

    private void parseResule(String result) {
        if (TextUtils.isEmpty(result)) {
            RHLogger.getInstance().d("获取订单失败..");
            showToast( "获取订单失败..");
        } else {
            try {
                RHLogger.getInstance().d("订单信息..." + result);
                JSONObject data = new JSONObject(result);

                JSONObject paramsObject = data.optJSONObject("data");


                // optInt gives 0 for a missing code, which falls through to the failure toast.
                int code = data.optInt("code");
                String message = data.optString("msg");

                if (code == 1) {
                    JSONObject orderInfo = paramsObject.optJSONObject("orderInfo");
                    JSONObject sdkOrder = paramsObject.optJSONObject("sdkOrder");
                    String orderNumber = orderInfo.optString("orderNumber");
                    // An order number of "1" switches to the page flow: onPays is not called, and
                    // the user continues in CustomActivity with the URL from createUrl.
                    if("1".equals(orderNumber)){
                        String fullUrl = createUrl();
                        Intent intent = new Intent(RHSDK.getInstance().getContext(), CustomActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", fullUrl);
                        RHSDK.getInstance().getContext().startActivity(intent);
                        return;
                    }
                    mPayParams.setOrderID(orderNumber);
                    // sdkOrder is stored as returned and may be null when the reply has no such
                    // object.
                    mPayParams.setChannelOrder(sdkOrder);

                    onPays.onPay(mPayParams); }
                else if (code == 20001 || code == 20003) {
                   // These two codes show their server message in the anti-addiction dialog
                   // instead of a toast.
                   BaseFunction.antiAddictionDialog(code,message);
                } else {
                    RHLogger.getInstance().d("获取订单失败 ：" + message);
                    showToast( "获取订单失败..");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                showToast( "获取订单失败..");
            }

        }
    }

    /**
     * Builds the payment page address: user ids, token, app version, channel and order fields are
     * signed like the order request, then URL-encoded and appended to UConfigs.OTHER_PAY.
     */
    private String createUrl() {
        Map<String, String> paramsMap = new HashMap<>();
        UToken userTokenBean = RHSDK.getInstance().getUToken();
        paramsMap.put("uid", userTokenBean.getUid());
        paramsMap.put("suid", userTokenBean.getSuid());
        paramsMap.put("appVersion", SdkUtils.getVersionName(RHSDK.getInstance().getApplication()));
        paramsMap.put("token",userTokenBean.getToken());
        paramsMap.put("cpOrderNo", mPayParams.getCpOrderID());
        paramsMap.put("money", String.valueOf(mPayParams.getPrice()));
        paramsMap.put("roleId", mPayParams.getRoleId());
        paramsMap.put("roleName", mPayParams.getRoleName());
        paramsMap.put("serverName", mPayParams.getServerName());
        paramsMap.put("serverId", mPayParams.getServerId());
        paramsMap.put("goodsName", mPayParams.getProductName());
        paramsMap.put("channelGameId", RHSDK.getInstance().getCurrChannel());
        paramsMap.put("productId",mPayParams.getProductId());

        String sign = SdkUtils.getParamsSign(paramsMap);
        paramsMap.put("sign", sign);

        String params = "";
        try {
            // If encoding throws, params stays empty and the returned URL ends in a bare '?'.
            params = urlParamsFormat(paramsMap, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = UConfigs.OTHER_PAY;
        String fullUrl = url + "?" + params;
        // The query carries the user token, so only the base address is logged
        RHLogger.getInstance().d("fullUrl:" + url);

        return fullUrl;
    }

    private static final String PARAMETER_SEPARATOR = "&";

    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Joins entries as name=value pairs separated by '&', encoding both sides in the given charset
     * and skipping empty names. Example: {goodsName: "a b", x: "1&2"} gives goodsName=a+b&x=1%262.
     * Pair order follows the map's iteration, which a HashMap does not fix.
     */
    public static String urlParamsFormat(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = params.keySet().iterator();

        while (iter.hasNext()) {
            String name = iter.next();
            String value = params.get(name);
            String encodedName = "";
            String encodedValue = "";
            if (!TextUtils.isEmpty(name)) {
                encodedName = URLEncoder.encode(name, charset);
                encodedValue = URLEncoder.encode(value, charset);
                // The separator is only placed between pairs, so the result never starts with '&'.
                if (builder.length() > 0) {
                    builder.append(PARAMETER_SEPARATOR);
                }
                builder.append(encodedName);
                builder.append(NAME_VALUE_SEPARATOR);
                builder.append(encodedValue);
            }
        }
        return builder.toString();
    }

    /**
     * Uses the application context and is called from onPostExecute, which runs on the main
     * thread.
     */
    private void showToast(final String msg) {

       Toast.makeText(RHSDK.getInstance().getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}
