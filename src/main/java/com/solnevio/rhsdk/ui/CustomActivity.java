package com.solnevio.rhsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.interfaces.OnPay;
import com.solnevio.rhsdk.utils.RHLogger;

/**
 * Webview包装的Activity
 *
 */

public class CustomActivity extends Activity implements View.OnClickListener {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Set in onCreate before createRootView, which builds every view with this application
     * context.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which happens inside createRootView.
        // requestWindowFeature throws if it is called after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        mContext = getApplicationContext();
        // A missing extra gives null, which reaches loadUrl unchanged.
        final String url = getIntent().getStringExtra("url");

        // mWebView is created inside createRootView, so this call must come before loadUrl.
        createRootView();
        RHLogger.getInstance().d("pay url: " + url);
        mWebView.loadUrl(url);
    }

    private void createRootView() {

        // 最外层容器
        LinearLayout rootLayout = new LinearLayout(mContext);
        rootLayout.setLayoutParams(new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // 标题栏
        RelativeLayout titleLayout = new RelativeLayout(mContext);
        titleLayout.setLayoutParams(new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLayout.setBackgroundColor(Color.parseColor("#595a5b"));

        Button returnBtn = new Button(mContext);
        RelativeLayout.LayoutParams returnBtnParams = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        returnBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // px2dp divides by screen density. At density 3, 48 becomes 16 (48/3 + 0.5 truncated). The
        // same conversion sizes the button text and the title text.
        returnBtnParams.rightMargin = px2dp(mContext, 48);
        returnBtn.setLayoutParams(returnBtnParams);
        returnBtn.setTextSize(px2dp(mContext, 48));
        returnBtn.setBackgroundColor(Color.TRANSPARENT);
        returnBtn.setTextColor(Color.WHITE);
        returnBtn.setText("返回游戏");
        returnBtn.setOnClickListener(this);

        TextView titleTv = new TextView(mContext);
        RelativeLayout.LayoutParams titleTvParams = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTv.setLayoutParams(titleTvParams);
        titleTv.setText("支付");
        titleTv.setTextSize(px2dp(mContext, 54));
        titleTv.setTextColor(Color.WHITE);

        // The WebView and the centred ProgressBar share one FrameLayout, so the spinner overlays
        // the page while it loads.
        FrameLayout webLayout = new FrameLayout(mContext);
        webLayout.setLayoutParams(new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //创建WebView
        mWebView = new WebView(mContext);
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webParams);

        //创建ProgressBar
        mProgressBar = new ProgressBar(mContext);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(progressParams);

        titleLayout.addView(titleTv);
        titleLayout.addView(returnBtn);
        webLayout.addView(mWebView);
        // Added after the WebView, the ProgressBar draws on top of it in the FrameLayout.
        webLayout.addView(mProgressBar);
        // Adding the title bar first places it above the web area in the vertical root layout.
        rootLayout.addView(titleLayout);
        rootLayout.addView(webLayout);

        // configWebview runs after the view is set, and before onCreate calls loadUrl, so the
        // clients are in place for the first page load.
        setContentView(rootLayout);
        //改变布局后立即配置WebView
        configWebview();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configWebview() {
        // JavaScript must be on for page scripts to reach the "rhsdk" bridge registered below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches every resource from the network on each load.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Downloads are passed to the system as an ACTION_VIEW intent. If no app can handle it,
        // the exception is swallowed and nothing happens.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLenght) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        // Page scripts see this object as window.rhsdk. Only its methods annotated with
        // @android.webkit.JavascriptInterface are callable from JavaScript.
        mWebView.addJavascriptInterface(new JavascriptInterface(this), "rhsdk");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading weixin: links itself, and the
                // system opens them instead. If no app can, a toast is shown and the activity
                // finishes.
                if (url.startsWith("weixin:")) { // 如果是微信Scheme
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent); // 启动微信
                        return true;
                    } catch (ActivityNotFoundException e) { // 没有安装微信
                        Toast.makeText(CustomActivity.this, "请先安装微信后再支付！", Toast.LENGTH_LONG).show();
                        CustomActivity.this.finish();
                        return true;
                    }
                } else if (url.startsWith("alipays://platformapi")) { //如果是支付宝Scheme
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent); // 启动支付宝
                        return true;
                    } catch (ActivityNotFoundException e) {// 没有安装支付宝
                        Toast.makeText(CustomActivity.this, "请先安装支付宝后再支付！", Toast.LENGTH_LONG).show();
                        CustomActivity.this.finish();
                        return true;
                    }
                } else { //其他Scheme
                    // Any other URL falls back to the default behaviour, so the WebView loads it
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner when the page finishes, in addition to the progress-based
                // hiding below.
                mProgressBar.setVisibility(View.GONE);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress below 100 shows the spinner, so it reappears on each new
                // navigation. At 100 it is hidden.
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

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */

    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //根据手机的分辨率从 px(像素) 的单位 转成为 dp

    public int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds pxValue divided by density to the nearest whole number. 54 px at density 2 gives
        // 27.
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It steps back in WebView history when it can and otherwise does
        // nothing, so only the title button or page JavaScript closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
            // Blanks the page and clears history before destroy(). Nulling the field makes
            // onKeyDown skip WebView navigation afterwards.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public void close() {
        finish();
    }

    /**
     * Each annotated method first checks that the activity exists and is not finishing, so calls
     * that arrive during shutdown are ignored.
     */
    public class JavascriptInterface {
        private Activity activity;
        private PayParams mPayParams;
        private OnPay mOnPay;

        public JavascriptInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * Setting the callback also throws away any stored PayParams, so setPayParams must come
         * after setPay.
         */
        public void setPay(OnPay onPay) {
            this.mPayParams = null;
            this.mOnPay = onPay;
        }

        public void setPayParams(PayParams value) {
            this.mPayParams = null;
            this.mPayParams = value;
        }

        @android.webkit.JavascriptInterface
        public void back2game() {
            if (activity == null || activity.isFinishing()) return;
            RHLogger.getInstance().d("js通知返回游戏.");
            CustomActivity.this.close();
        }

        @android.webkit.JavascriptInterface
        public void onPaymentSuccess() {
            if (activity == null || activity.isFinishing()) return;
            RHLogger.getInstance().d("js通知支付成功.");
            // Reports success to the SDK as result code 10 with a fixed message.
            RHSDK.getInstance().onResult(10, "支付成功");

        }

        @android.webkit.JavascriptInterface
        public void onPaymentError(int errorCode, String errorMsg, String extra) {
            if (activity == null || activity.isFinishing()) return;
            RHLogger.getInstance().d("js支付失败.");
            // Always reports code 11 with a fixed message, whatever arguments the page passes.
            RHSDK.getInstance().onResult(11, "支付失败");
        }
    }
}
