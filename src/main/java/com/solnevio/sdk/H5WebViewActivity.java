/*
 * Shows an SDK web page in an activity without a window title, built in code: a grey bar with the
 * intent's title and a close button, above a WebView. The address is the intent's url and params
 * extras, followed by a query with the current uid, token and public parameters. The page calls
 * back through the JavaScript object pjsdk to close, show photos or mark notices read. While open,
 * the activity sets UConfigs flags and sits in Utils' activity list; onDestroy undoes that and,
 * for pay pages, asks PJSDK to check the order.
 */
package com.solnevio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.PhotoShowDialog;
import com.solnevio.sdk.http.DownloadListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * SDK 的网页：用户协议、忘记密码、悬浮球页面、活动页和支付页。
 * 地址后面接上公共参数；页面通过 "pjsdk" 对象调用 SDK。
 */
public class H5WebViewActivity extends Activity {

    /**
     * The url_type extra value that marks a pay page; only this type starts an order check when
     * the activity is destroyed.
     */
    public static final int URL_TYPE_PAY = 1;

    private WebView mWebView;
    /**
     * Read from the url_type extra, and 0 when the extra is absent.
     */
    private int mUrlType;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because requestWindowFeature only works before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before any view is built; onDestroy resets isFloatOpen but leaves enterH5WebView as
        // it is.
        UConfigs.enterH5WebView = true;
        UConfigs.isFloatOpen = true;
        // Paired with removePjActivity in onDestroy.
        Utils.addPjActivity(this);

        mUrlType = getIntent().getIntExtra("url_type", 0);
        // A missing title extra leaves the title text empty.
        String title = getIntent().getStringExtra("title");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout titleLayout = new RelativeLayout(this);
        titleLayout.setBackgroundColor(Color.parseColor("#595a5b"));
        TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleText, titleParams);
        Button closeBtn = new Button(this);
        closeBtn.setText("关闭");
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the right while the title stays centred, so both share one row of the bar.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(closeBtn, closeParams);
        root.addView(titleLayout);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Makes JsBridge reachable as window.pjsdk; the page can call only the methods marked
        // @JavascriptInterface.
        mWebView.addJavascriptInterface(new JsBridge(), "pjsdk");
        // 页面里的下载存到下载目录
        mWebView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                // The name is guessed from the URL, Content-Disposition and MIME type; for
                // example, a link ending in game.apk with no header saves as game.apk in the
                // public Downloads folder.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        URLUtil.guessFileName(url, contentDisposition, mimetype));
                // The result reaches the user only as a toast; the page is not told.
                HttpUtils.download(url, file, new DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        Utils.showToast("下载完成：" + file.getName());
                    }

                    @Override
                    public void onFailure(File file) {
                        Utils.showToast("下载失败");
                    }
                });
            }
        });
        root.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // The three parts are joined as they are, so url has to end where params can follow, and
        // params where the public query can follow. For example, url page? with params a=1& gives
        // page?a=1&uid=…; a missing extra becomes the text null.
        mWebView.loadUrl(getIntent().getStringExtra("url") + getIntent().getStringExtra("params") + publicQuery());
    }

    /** 当前用户和公共参数，带签名*/
    private String publicQuery() {
        // uid and token go in first, then Utils.setHttpPublicParams adds the shared request
        // fields; everything in the map ends up in the query.
        Map<String, String> params = new HashMap<>();
        params.put("uid", Consts.CUR_UID);
        params.put("token", Consts.TOKEN);
        Utils.setHttpPublicParams(params);
        StringBuilder query = new StringBuilder();
        // HashMap iteration order is not fixed, so the pairs appear in no set order.
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        return query.toString();
    }

    @Override
    protected void onDestroy() {
        UConfigs.isFloatOpen = false;
        Utils.removePjActivity(this);
        // Runs however a pay page closes, whether by the close button, the page's close() or the
        // system.
        if (mUrlType == URL_TYPE_PAY) {
            PJSDK.checkOrder();
        }
        // Releases the WebView, which cannot be used after this.
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * An inner class, so its methods can call finish and runOnUiThread on this activity; WebView
     * calls it on its own background thread, not the UI thread.
     */
    public class JsBridge {

        /** 关闭页面；支付页关闭后以服务端的订单状态为准*/
        @JavascriptInterface
        public void close() {
            // Leads to onDestroy, which starts the order check for a pay page.
            finish();
        }

        /** 查看图片，urls 为图片地址的 JSON 数组*/
        @JavascriptInterface
        public void showPhotos(final String urls, final int index) {
            // Moves to the UI thread, because the bridge runs on WebView's thread and the dialog
            // has to be created on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stops a second dialog from opening; the flag is set only after the JSON
                    // parses, so bad input leaves it false.
                    if (UConfigs.isClick) {
                        return;
                    }
                    try {
                        // Expects a JSON array of strings; for example, ["a.png","b.png"] gives a
                        // two-item list, and index is passed to the dialog without a check.
                        JSONArray array = new JSONArray(urls);
                        List<String> photos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            photos.add(array.getString(i));
                        }
                        UConfigs.isClick = true;
                        new PhotoShowDialog(H5WebViewActivity.this, photos, index).show();
                    } catch (Exception e) {
                        // Malformed JSON is only printed: no dialog opens and isClick stays false.
                        e.printStackTrace();
                    }
                }
            });
        }

        /** 公告已读，更新悬浮球红点*/
        @JavascriptInterface
        public void readNotice(String navId) {
            // Runs on the bridge thread, and Utils.readNotice is called directly without moving to
            // the UI thread.
            Utils.readNotice(navId);
        }
    }
}
