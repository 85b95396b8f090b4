/*
 * Shows a web page in a WebView created in code inside the layout's container. It loads the "url"
 * extra when the intent carries a non-empty one, and a fixed user agreement page otherwise.
 * onDestroy detaches the view and then destroys it.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sgj.dsqgmlx.hykb.R;

public class ProtocolActivity extends Activity {
    private WebView web_view;
    private FrameLayout web_view_container;

    private void initView() {
        this.web_view_container = (FrameLayout) findViewById(R.id.web_view_container);
        this.web_view = new WebView(getApplicationContext());
        this.web_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.web_view.setWebViewClient(new WebViewClient());
        this.web_view_container.addView(this.web_view);
        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty is true for both a missing extra and an empty string. SplashActivity
        // starts this activity without the extra, so from there it shows the default page.
        this.web_view.loadUrl(TextUtils.isEmpty(url) ? "https://docs.publisher.example/privacy/yhxy.html" : url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.web_view_container.removeAllViews();
        this.web_view.destroy();
    }
}
