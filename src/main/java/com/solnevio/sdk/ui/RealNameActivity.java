/*
 * Shows a full-screen real-name verification web page and reports the outcome to the listener from
 * PJSDK.getRealNameListener. onCreate fixes orientation from UConfigs, reads the url and
 * openRealNameAuth extras, builds the views in code and loads the page. Page script calls back
 * through the object named rhsdk: doRealNameAuth maps its JSON result to a listener call and
 * closes the activity, and logout closes it and shows the anti-addiction dialog. The close button
 * reports an unverified result, while the back key only navigates web history.
 */
package com.solnevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.VideoDialog;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.Logger;

import org.json.JSONObject;

public class RealNameActivity extends Activity implements View.OnClickListener {

    private WebView mWebView;
    private Context mContext;
    private ProgressBar mProgressBar;
    /**
     * Fetched in onCreate; every result path calls it without a null check, so it has to be set
     * before this activity starts.
     */
    RealNameListener listener;
    /**
     * The value "2" hides the close button; since the back key is also consumed, the page's
     * callbacks are then the way out.
     */
    private String openRealNameAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (UConfigs.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
//            横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
//            竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mContext = this.getApplicationContext();

        listener = PJSDK.getRealNameListener();

        String url = getIntent().getStringExtra("url");
        openRealNameAuth = getIntent().getStringExtra("openRealNameAuth");

        createRootView();

        // createRootView has to run first because it creates mWebView and installs its clients.
        mWebView.loadUrl(url);
    }

    private void createRootView(){
        LinearLayout mRootView = new LinearLayout(mContext);
        LinearLayout.LayoutParams rootViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(rootViewLayoutParams);
        mRootView.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setBackgroundColor(Color.parseColor("#595a5b"));

        Button closeBtn = new Button(mContext);
        RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // px2dp divides by screen density, e.g. 48 at density 3.0 gives (int)(16 + 0.5) = 16; the
        // result is used here as a pixel margin and below as a text size.
        closeBtnLayoutParams.rightMargin = px2dp(mContext,48);
        closeBtn.setLayoutParams(closeBtnLayoutParams);
        closeBtn.setTextSize(px2dp(mContext, 35));
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setText("返回游戏");
        closeBtn.setOnClickListener(this);

        // A missing openRealNameAuth extra leaves this null, and equalsIgnoreCase then throws
        // NullPointerException.
        if (openRealNameAuth.equalsIgnoreCase("2")){
            closeBtn.setVisibility(View.INVISIBLE);
        }

        TextView titleText = new TextView(mContext);
        RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleTextLayoutParams);
        titleText.setText("实名认证");
        titleText.setTextSize(px2dp(mContext, 54));
        titleText.setTextColor(Color.WHITE);

        FrameLayout mFrameLayout = new FrameLayout(mContext);
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mFrameLayout.setLayoutParams(frameLayoutParams);

        mWebView = new WebView(mContext);
        FrameLayout.LayoutParams WebLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(WebLayoutParams);

        mProgressBar = new ProgressBar(mContext);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(progressBarParams);

        titleLayout.addView(titleText);
        titleLayout.addView(closeBtn);

        mFrameLayout.addView(mWebView);
        // Added after the web view, so the centred progress bar draws on top of it.
        mFrameLayout.addView(mProgressBar);

        mRootView.addView(titleLayout);
        mRootView.addView(mFrameLayout);

        setContentView(mRootView);
        configWebview();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configWebview() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none can, the
        // exception is swallowed and nothing happens.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // Exposes doRealNameAuth and logout to page script as window.rhsdk.
        mWebView.addJavascriptInterface(new JavascriptInterface(this), "rhsdk");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself rather than passing it
                // to another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100% and on page finish; any progress below 100 shows it
                // again.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        close();
    }

    public int dp2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to nearest by adding 0.5 before truncating, e.g. 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dp(Context ctx, float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;

        return (int) (pxValue / scale + 0.5f);
    }

    public class JavascriptInterface {
        private Activity activity;
        public JavascriptInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * 实名认证回调
         * @param result json with "code" and "msg"
         */
        @android.webkit.JavascriptInterface
        public void doRealNameAuth(String result){
            // Calls that arrive once the activity is finishing, after close() or another callback,
            // are ignored, so no second result is reported through this path.
            if (activity != null && !activity.isFinishing()){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");

                    // Codes -1 through 5 are passed on unchanged; any other code is reported as 0
                    // with the unverified message, e.g. code 7 becomes (0, "未实名认证").
                    switch (code){
                        case -1:listener.onRealNameResult(-1,msg);break;
                        case 0 :listener.onRealNameResult(0,msg);break;
                        case 1 :listener.onRealNameResult(1,msg);break;
                        case 2 :listener.onRealNameResult(2,msg);break;
                        case 3 :listener.onRealNameResult(3,msg);break;
                        case 4 :listener.onRealNameResult(4,msg);break;
                        case 5 :listener.onRealNameResult(5,msg);break;
                        default:listener.onRealNameResult(0,"未实名认证");break;
                    }

                } catch (Exception e){
                    // Non-JSON input or a missing code or msg key also lands here and is reported
                    // as code 0.
                    Log.e("gamesdk", "实名制认证返回json为空");
                    listener.onRealNameResult(0,"未实名认证");
                }
                // The VideoDialog is built on the main thread with PJSDK's context rather than
                // this finishing activity, and only when UConfigs.popupUrl is set.
                finish();
                if (!TextUtils.isEmpty(UConfigs.popupUrl)) {
                    RealNameActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoDialog videoDialog = new VideoDialog(PJSDK.getContext());
                            videoDialog.show();
                        }
                    });
                }
            }

        }

        @android.webkit.JavascriptInterface
        public void logout(final String msg){
            Logger.d("未成年---logout---");
            RealNameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity closes before the anti-addiction dialog appears; pressing that
                    // dialog's button calls PJSDK.doLogout.
                    finish();
                    LoginTask.antiAddictionDialog(msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PJSDK.doLogout();
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the previous page if there is one; either way the key is consumed, so
            // it never closes the activity.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loads an empty page and clears history before destroy, then nulls the field so
            // onKeyDown's null check skips it.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Called by the close button; reports code 0 with the unverified message after finish().
     */
    public void close(){
        finish();
        listener.onRealNameResult(0,"未实名认证");
    }

}
