/*
 * Downloads one URL into a file on a background thread using HttpRequest, then reports the outcome
 * to the listener in onPostExecute.
 */
package com.solnevio.sdk.http;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;

/**
 * Downloads url into saveFile, then reports onSuccess or onFailure, and onFinish last.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

    private String url;
    private File saveFile;
    private DownloadListener listener;

    public DownloadTask(String url, File saveFile, DownloadListener listener) {
        this.url = url;
        this.saveFile = saveFile;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            File dir = saveFile.getParentFile();
            // Missing parent folders are created first so that receive can write the file.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Read and connect timeouts are both 30 seconds. ok() is true only for status 200, so
            // any other status returns false before anything is written; exceptions also end as
            // false.
            HttpRequest request = HttpRequest.get(url).readTimeout(30000).connectTimeout(30000);
            if (request.ok()) {
                request.receive(saveFile);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // With no listener nothing is reported, though the download has still run.
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onSuccess(saveFile);
        } else {
            listener.onFailure(saveFile);
        }
        listener.onFinish();
    }
}
