/*
 * Static entry points that check their input and then start an HttpTask or DownloadTask. When the
 * input is invalid, they report failure directly to the listener without starting any task.
 */
package com.solnevio.sdk.http;

import android.text.TextUtils;

import com.solnevio.sdk.utils.Utils;

import java.io.File;
import java.util.Map;

public class HttpUtils {

    public static void post(String url, Map<String, String> params,
                            HttpListener listener) {
        // An empty URL gets onExcetion then onFinish, the same order a running task would use.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onExcetion("url不能为空");
                listener.onFinish();
            }
            return;
        }
        HttpTask task = new HttpTask(url, params, listener);
        // AsyncTask.execute must be called on the main thread.
        task.execute();
    }


    public static void download(String url, File saveFile,
                                DownloadListener listener) {
        // No SD card, a null file or an empty URL leads to onFailure and then onFinish. The file
        // passed to onFailure may be null here.
        if (!Utils.existSDCard() || saveFile == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailure(saveFile);
                listener.onFinish();
            }
            return;
        }
        DownloadTask task = new DownloadTask(url, saveFile, listener);
        task.execute();
    }

}
