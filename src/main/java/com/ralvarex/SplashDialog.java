package com.ralvarex;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.sgj.dsqgmlx.hykb.R;

/**
 * The privacy consent dialog. Its layout is set here, so SplashActivity can look up
 * tv_privacy_tips, btn_enter and btn_exit before show(). Only its two buttons close it.
 */
public class SplashDialog extends Dialog {
    public SplashDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_splash);
        setCancelable(false);
    }
}
