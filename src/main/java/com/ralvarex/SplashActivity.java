/*
 * Decides at launch whether the user has accepted the privacy terms, then either goes straight to
 * AppActivity or first shows a consent dialog. Acceptance is stored through SPUtil under
 * "sp_privacy". Enter stores true and opens the game; Exit stores false and closes the splash, so
 * the dialog returns on every launch until it is accepted. The dialog text turns two resource
 * substrings into blue, non-underlined links that open ProtocolActivity and PrivacyActivity.
 */
package com.ralvarex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvarex.game.PrivacyActivity;
import com.ralvarex.game.ProtocolActivity;
import com.ralvarex.game.util.SPUtil;
import com.sgj.dsqgmlx.hykb.R;

public class SplashActivity extends Activity {
    private static int SPLASH_DURATION = 2000;
    private final String SP_PRIVACY = "sp_privacy";

    private void check() {
        // A missing value counts as false, so a first launch always shows the dialog.
        if (!(Boolean) SPUtil.get(this, SP_PRIVACY, false)) {
            showPrivacy();
        } else {
            startAppActivity();
        }
    }

    private void showPrivacy() {
        SplashDialog splashDialog = new SplashDialog(this);
        TextView tv_privacy_tips = (TextView) splashDialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_enter = (TextView) splashDialog.findViewById(R.id.btn_enter);
        TextView btn_exit = (TextView) splashDialog.findViewById(R.id.btn_exit);
        // The dialog is shown before its text and size are set. Its views are looked up first and
        // filled in below.
        splashDialog.show();
        String privacy_tips = getResources().getString(R.string.privacy_tips);
        String privacy_tips_key1 = getResources().getString(R.string.privacy_tips_key1);
        String privacy_tips_key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key strings must occur inside privacy_tips. Otherwise indexOf gives -1 and setSpan
        // throws on the negative start.
        int indexOfKey1 = privacy_tips.indexOf(privacy_tips_key1);
        int indexOfKey2 = privacy_tips.indexOf(privacy_tips_key2);
        SpannableString spannableString = new SpannableString(privacy_tips);
        // The span ends at start plus key length. For example, a 4-char key found at index 10
        // covers chars 10 to 13. Colour spans and click spans use the same ranges.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), indexOfKey1, privacy_tips_key1.length() + indexOfKey1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), indexOfKey2, privacy_tips_key2.length() + indexOfKey2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, ProtocolActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Removes the underline a ClickableSpan draws by default, leaving only the blue
                // colour.
                textPaint.setUnderlineText(false);
            }
        }, indexOfKey1, privacy_tips_key1.length() + indexOfKey1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, PrivacyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, indexOfKey2, privacy_tips_key2.length() + indexOfKey2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The transparent highlight hides the selection colour when a link is pressed.
        // LinkMovementMethod is what makes the click spans respond to taps.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams attributes = splashDialog.getWindow().getAttributes();
        // Half the screen width, e.g. 960 px on a 1920 px wide display.
        attributes.width = (int) (displayMetrics.widthPixels * 0.5d);
        // A vertical offset of minus 26 dp in pixels, rounded. Density 3.0 gives 26 * 3 + 0.5 =
        // 78.5, cast to 78, so y is -78.
        attributes.y = -((int) ((26.0f * getResources().getDisplayMetrics().density) + 0.5f));
        splashDialog.getWindow().setAttributes(attributes);
        btn_exit.setOnClickListener((v) -> {
            splashDialog.dismiss();
            SPUtil.put(SplashActivity.this, SP_PRIVACY, false);
            finish();
        });
        btn_enter.setOnClickListener((v) -> {
            splashDialog.dismiss();
            SPUtil.put(SplashActivity.this, SP_PRIVACY, true);
            startAppActivity();
        });
    }

    private void showSplash() {
        if (SPLASH_DURATION == 0) {
            startAppActivity();
            return;
        }
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(() -> {
            startAppActivity();
        }, SPLASH_DURATION);
    }

    /**
     * Finishing here takes the splash off the back stack, so Back from the game does not return to
     * it.
     */
    private void startAppActivity() {
        startActivity(new Intent(this, AppActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        // Forces a font scale of 1 so the system font size does not enlarge the dialog text.
        configuration.fontScale = 1.0f;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_splash);
        check();
    }
}
