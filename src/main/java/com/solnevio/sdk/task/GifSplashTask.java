/*
 * Fetches the init and splash configuration from the server, copies it into static UConfigs
 * fields, and decides which splash the app shows. onPreExecute builds a signed form map on the UI
 * thread. doInBackground posts it and hands the body, or null, to onPostExecute. onPostExecute
 * parses the response and compares the file name in splashUrl with the "splashFileName" kept in
 * the "splash" SharedPreferences. On a match it loads the cached PNG or GIF bytes into UConfigs;
 * otherwise it marks the default splash and starts a background download, whose stored data and
 * name let a later run match.
 */
package com.solnevio.sdk.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.github.kevinsawicki.http.HttpRequest;
import com.solnevio.sdk.listener.GifSplashListener;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.Logger;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The result type is the raw response body, or null when the request fails or the body is empty.
 */
public class GifSplashTask extends AsyncTask<Void, Void, String> {

    private Map<String, String> params;
    private String url;
    /**
     * Static, so each new task replaces the listener used by every instance.
     */
    private static GifSplashListener listener;
    private Activity mContext;
    public GifSplashTask(Activity context, String url, GifSplashListener gifSplashListener) {
        this.url = url;
        this.listener = gifSplashListener;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params = new HashMap<>();
        params.put("channel", PJSDK.getChannel());
        params.put("channelId", PJSDK.getChannelId() + "");
        params.put("udid", PJSDK.getUDID());
        params.put("gameId", PJSDK.getAppId() + "");
        params.put("sdkVersion", "SDK2.2_v1.0");
        params.put("appVersion", PJSDK.getAppVersion());
        params.put("imei", PJSDK.getIMEI());
        params.put("mac", PJSDK.getMAC());
        params.put("os", "Android:" + Build.VERSION.RELEASE);
        params.put("tBrand", Build.BRAND + Build.MODEL);
        params.put("platformType", "android");
        params.put("platformId", "4");
        // The sign is computed from the map as filled so far, so this put must stay last and the
        // sign does not cover itself.
        params.put("sign", Utils.getParamsSign(params));
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Both timeouts are 30000 ms and the map is sent as a form-encoded POST body; a non-OK
            // status, an empty body or any exception all end in the null return below.
            HttpRequest httpRequest = HttpRequest.post(url).readTimeout(30000).connectTimeout(30000).form(this.params);
            if (httpRequest.ok()) {
                String body = httpRequest.body();
                if (!TextUtils.isEmpty(body)) {
                    return body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Logger.d("GifSplashTask_response=" + s);
        // A null result from doInBackground lands here as well as an empty body.
        if (TextUtils.isEmpty(s)) {
            if (listener != null) {
                listener.onFailure("服务端返回结果异常");
            }
        } else {
            try {
                JSONObject json = new JSONObject(s);
                if (json != null) {
                    String code = json.optString("code");
                    String msg = json.optString("msg");
                    String data = json.optString("data");
                    // The fallback text is used only in the failure message for a non-success
                    // code.
                    if (StringUtils.isEmpty(msg)) {
                        msg = "网络异常，请稍后再试";
                    }
                    // Only the string "1" counts as success; optString turns a numeric 1 into "1"
                    // too.
                    if (TextUtils.equals(code, "1")) {
                        if (listener != null) {
                            // "data" must itself be a JSON object; when it is absent, optString
                            // gives "" and this constructor throws, which the catch below reports
                            // as a failure.
                            JSONObject initJson = new JSONObject(data);
                            // The opt getters return 0 or "" for missing keys, so a key absent
                            // from the response resets the matching UConfigs field rather than
                            // keeping its old value.
                            UConfigs.flashType = initJson.optInt("flashType");
                            UConfigs.openOtherReg = initJson.optInt("openOtherReg");
                            UConfigs.splashUrl = initJson.optString("flashUrl");
                            UConfigs.autoLogin = initJson.optInt("autoLogin");//自动登录
                            UConfigs.isCpl = initJson.optInt("isCpl");//防沉迷查询
                            UConfigs.openAutoReg = initJson.optInt("openAutoReg");//自动注册
                            UConfigs.popupUrl = initJson.optString("popupUrl");//弹窗
                            UConfigs.reportUrl = initJson.optString("reportUrl");//上报地址
                            UConfigs.showFloat = initJson.optInt("showFloat");//悬浮球
                            UConfigs.privatekey = initJson.optString("privatekey");//角色上报的密钥
                            UConfigs.reqSecond = initJson.optInt("reqSecond");//悬浮球隐藏周期
                            UConfigs.ExitGame_ADImageUrl = initJson.optString("exitImg");//退出广告图
                            UConfigs.ExitGame_Url = initJson.optString("exitUrl");
                            UConfigs.popupList = initJson.optJSONArray("popupList");//登录后弹窗
                            // The whole response is cached, not just the "data" object.
                            AppCacheUtils.get(mContext).put("configuration", s);
                            // Example: "/img/splash01.png" gives "splash01".
                            String urlFileName = getFileName(UConfigs.splashUrl);
                            Log.d("solnevio","urlFileName:" + urlFileName);
                            //保存相关数据
                            SharedPreferences splash = mContext.getSharedPreferences("splash",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = splash.edit();
                            editor.putInt("flashType",UConfigs.flashType);
                            // apply() updates the in-memory preferences at once, so the flashType
                            // read further down returns the value just put here.
                            editor.apply();
                            // An empty splashUrl skips the cache and the download entirely and
                            // shows the default splash.
                            if(!TextUtils.isEmpty(UConfigs.splashUrl)){
                                if(splash != null){
                                    UConfigs.splashFileName = splash.getString("splashFileName","");
                                    Log.d("solnevio","UConfigs.splashFileName:" + UConfigs.splashFileName);
                                    // An empty stored name means no earlier download has finished,
                                    // so the default splash is used while one is started.
                                    if(!TextUtils.isEmpty(UConfigs.splashFileName)){
                                        // The comparison ignores case, so a stored "Splash01"
                                        // matches "splash01" from the URL.
                                        if(urlFileName.equalsIgnoreCase(UConfigs.splashFileName)){
                                            Log.d("solnevio","两个文件名相同，继续读取缓存里的闪屏");
                                            // Any type other than 1 and 2 shows the default splash.
                                            int fileType = splash.getInt("flashType",0);
                                            if(fileType == 1){//静态图
                                                Log.d("solnevio","静态图");
                                                String png_splash = splash.getString("pngSplashBitmap","");
                                                byte[] bytes = Base64.decode(png_splash,Base64.DEFAULT);
                                                // decodeStream returns null when the cached string
                                                // does not hold a decodable image; onSuccess is
                                                // still called in that case.
                                                UConfigs.pngSplashBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                                                Log.d("solnevio","从缓存中获取的静态图bitmap:" + UConfigs.pngSplashBitmap);
                                                editor.putBoolean("isShowCommonSplash",false);
                                                editor.apply();
                                                listener.onSuccess();
                                            }else if(fileType == 2){//动态图
                                                Log.d("solnevio","动态图");
                                                String gif_splash = splash.getString("gifSplashByte","");
                                                // The GIF is kept as raw bytes rather than decoded
                                                // into a Bitmap.
                                                UConfigs.gifSplashByte = Base64.decode(gif_splash.getBytes(),Base64.DEFAULT);
                                                Log.d("solnevio","从缓存中获取的动态态图byte[]:" + UConfigs.gifSplashByte);
                                                editor.putBoolean("isShowCommonSplash",false);
                                                editor.apply();
                                                listener.onSuccess();
                                            }else{
                                                editor.putBoolean("isShowCommonSplash",true);
                                                editor.apply();
                                                listener.onSuccess();
                                            }
                                        }else{
                                            // onSuccess runs before the download starts, so this
                                            // launch uses the default splash; once the download
                                            // stores the new name, the next run takes the cached
                                            // branch above.
                                            Log.d("solnevio","两个文件名不同，先走默认闪屏，第二次走新传入的闪屏");
                                            editor.putBoolean("isShowCommonSplash",true);
                                            editor.apply();
                                            listener.onSuccess();
                                            // A flashType other than 1 or 2 starts no download, so
                                            // the stored file name stays as it was.
                                            if(UConfigs.flashType == 1){//静态图
                                                setPngSplash(UConfigs.splashUrl);
                                            }else if(UConfigs.flashType == 2){//动态图
                                                setGifSplash(UConfigs.splashUrl);
                                            }

                                        }
                                    }else{
                                        Log.d("solnevio","SP存储里splashFileName为空，走默认，并存储传过来的URL");
                                        editor.putBoolean("isShowCommonSplash",true);
                                        editor.apply();
                                        listener.onSuccess();
                                        if(UConfigs.flashType == 1){//静态图
                                            setPngSplash(UConfigs.splashUrl);
                                        }else if(UConfigs.flashType == 2){//动态图
                                            setGifSplash(UConfigs.splashUrl);
                                        }
                                    }
                                }
                            }else{//splashUrl为空，走默认的
                                Log.d("solnevio","splashUrl为空，走默认闪屏");
                                editor.putBoolean("isShowCommonSplash",true);
                                editor.apply();
                                listener.onSuccess();
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure("服务端返回结果异常,code:" + code + ",msg:" + msg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure("服务端返回结果异常");
                }
            }
        }
    }

    /**
     * Returns the text between the last "/" and the last ".", or the whole last segment when its
     * name has no ".". If either is missing, it returns null.
     */
    public String getFileName(String urlFileName){
        int slashIndex = urlFileName.lastIndexOf("/");
        int dotIndex = urlFileName.lastIndexOf(".");
        if(slashIndex != -1 && dotIndex != -1){
            int start = slashIndex + 1;
            // Example: "/img/splash01.png" has its last slash at 4 and its last dot at 13, giving
            // substring(5, 13) = "splash01". For "/a.b/splash" the dot comes before the slash, so
            // the whole last segment "splash" is returned.
            return urlFileName.substring(start,dotIndex > slashIndex ? dotIndex : urlFileName.length());
        }
        return null;
    }


    /**
     * Downloads the GIF into memory on a new thread and caches it as Base64 together with its file
     * name. Any status at which getInputStream throws an IOException leaves the cache unchanged.
     */
    private void setGifSplash(final String path){
        Log.d("solnevio","setGifSplash");
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    connection = (HttpURLConnection) new URL(path).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    // Reading the length connects, so it comes after the set-up above.
                    int contentLength = connection.getContentLength();
                    // getContentLength returns -1 when the server sends no length; the value is
                    // only logged.
                    Log.d("solnevio","文件大小为：" + contentLength + "btye");
                    InputStream is = connection.getInputStream();
                    //创建一个字节数组输出流
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    //每次读取的内容大小
                    byte[] bytes = new byte[1024 * 2];
                    //记录每次读取的内容大小
                    int len = 0;
                    //开始读取
                    while ((len = is.read(bytes)) != -1) {
                        //将bytes数组中的内容写入到baos对象中
                        baos.write(bytes, 0, len);
                    }
                    //输入流需要关闭
                    is.close();
                    //获取所有数据，以字节数组的格式返回
                    byte[] data = baos.toByteArray();
                    SharedPreferences splash = mContext.getSharedPreferences("splash", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = splash.edit();
                    // Base64.DEFAULT inserts line breaks, which the DEFAULT decode in
                    // onPostExecute accepts.
                    edit.putString("gifSplashByte",new String(Base64.encode(data,Base64.DEFAULT)));
                    // The name is written in the same apply as the data, so a later name match
                    // always finds bytes stored with it.
                    edit.putString("splashFileName",getFileName(path));
                    edit.apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Decodes the image into a Bitmap and re-encodes it as PNG before caching. Nothing is stored
     * unless the server answers with HTTP 200 and a body that decodes as an image.
     */
    private void setPngSplash(final String path){
        // Runs the download on its own thread, so the caller's listener.onSuccess has already
        // fired and the new image only takes effect on a later run.
        Log.d("solnevio","setPngSplash");
        new Thread(){
            @Override
            public void run() {
                URL url;
                HttpURLConnection connection;
                try {
                    url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    // getResponseCode opens the connection, so the method and timeout must be set
                    // before it.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 请求成功
                        // 获取服务器返回输入流
                        InputStream is = connection.getInputStream();
                        // 将输入流转换成bitmap
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Log.d("solnevio","把网络的输入流转换成Bitmap:" + bitmap);
                        // Returning here stores neither the image nor its name, so the next run
                        // still takes the mismatch branch and retries the download.
                        if (bitmap == null) {
                            is.close();
                            return;
                        }
                        SharedPreferences splash = mContext.getSharedPreferences("splash",Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = splash.edit();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 80 is ignored.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                        byte[] pngBytes = baos.toByteArray();// 转为byte数组
                        edit.putString("pngSplashBitmap", Base64.encodeToString(pngBytes,Base64.DEFAULT));
                        // Storing the name is what lets the next run's name comparison find this
                        // image.
                        edit.putString("splashFileName",getFileName(path));
                        edit.apply();
                        is.close();
                    } else {
                        Log.e("solnevio", "服务器发生错误");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
