/*
 * Posts a form to a URL on a background thread and reports the outcome to an optional
 * HttpListener. On the UI thread, onPreExecute calls onStart and adds the public params. For one
 * fixed URL it also signs the params with UConfigs.privatekey, serializes them to JSON,
 * AES-encrypts the JSON and sends only gameId and data. doInBackground returns the body only when
 * the response is OK and non-empty, and null otherwise. onPostExecute parses that body as JSON and
 * picks onSuccess, onFailure or onExcetion, then calls onFinish whenever a listener is set.
 */
package com.solnevio.sdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.utils.Logger;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<Void, Void, String> {

    private String url;
    private Map<String, String> params;
    private HttpListener listener;
    /**
     * This map is filled only for the fixed URL; every other URL sends params as they are.
     */
    private Map<String, String> requestParam = new HashMap<String, String>();


    public HttpTask(String url, Map<String, String> params, HttpListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
        // A null map is replaced so the public params can be added. Otherwise the caller's own map
        // is modified in place.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // The public params and their plain sign.
        Utils.setHttpPublicParams(params);

        // The same case-insensitive comparison in doInBackground must stay in step with this one,
        // or the encrypted map will not be the one that is sent.
        if (url.equalsIgnoreCase("https://sdk-api.example/report/role.do")) {

            // The sign data leaves "sign" out, so the sign never covers itself.
            String sign = Utils.sign(Utils.getSignData(params), UConfigs.privatekey);
            params.put("sign", sign);
            // The sign is put into the map before encryption, so the encrypted JSON carries it.
            String data = Utils.aesEncrypt(new Gson().toJson(params), UConfigs.privatekey);
            requestParam.put("gameId", PJSDK.getAppId() + "");
            requestParam.put("data", data);
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpRequest request;
            if (url.equalsIgnoreCase("https://sdk-api.example/report/role.do")) {
                // Read and connect timeouts are each 30000 ms, which is 30 seconds.
                request = HttpRequest.post(url).readTimeout(30000)
                        .connectTimeout(30000).form(requestParam);
            } else {
                request = HttpRequest.post(url).readTimeout(30000)
                        .connectTimeout(30000).form(this.params);
            }

            // ok() is true only for status 200, so any other status or an empty body falls through
            // to null.
            if (request.ok()) {
                String data = request.body();
                if (!TextUtils.isEmpty(data))
                    return data;
            }
        } catch (Exception e) {
        }
        // Exceptions are swallowed here, so a network error looks the same as a non-200 response.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Logger.d("HttpTask_response=" + response);
        if (TextUtils.isEmpty(response) && listener != null) {
            listener.onExcetion("服务端返回结果异常");
        }
        try {
            JSONObject result = new JSONObject(response);
            if (result != null) {
                String code = result.optString("code");
                String msg = result.optString("msg");
                if (StringUtils.isEmpty(msg)) {
                    msg = "网络异常，请稍后再试";
                }
                // Codes 1, 301 and 303 all count as success. For example, {"code":"301","msg":""}
                // reaches onSuccess with the default network message in place of the empty msg.
                if (TextUtils.equals(code, "1")
                        || TextUtils.equals(code, "301")
                        || TextUtils.equals(code, "303")) {
                    if (listener != null) {
                        listener.onSuccess(result, msg);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(code, msg);
                    }
                }
            }
        } catch (JSONException e) {
            // A body that is not JSON, such as an error page.
            e.printStackTrace();
            if (listener != null) {
                listener.onExcetion("服务端返回结果异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the success, failure and exception paths alike, so it is the listener's
        // last callback.
        if (listener != null) {
            listener.onFinish();
        }
    }

}
