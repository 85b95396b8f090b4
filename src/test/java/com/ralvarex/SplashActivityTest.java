/*
 * Tests first-launch consent in SplashActivity: the dialog it shows, what its two buttons do and
 * the two clickable phrases in its text. Accepting starts AppActivity, finishes the splash and is
 * remembered, so a second launch skips the dialog. Exiting finishes without starting anything, and
 * the dialog comes back at the next launch. Each launch builds a fresh SplashActivity through
 * setup, and started activities are read one at a time from the application's shadow.
 */
package com.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ralvarex.game.PrivacyActivity;
import com.ralvarex.game.ProtocolActivity;
import com.sgj.dsqgmlx.hykb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: consent at first launch, and the two links of the consent text (job 2). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The application whose shadow records every activity start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Class name of the next started activity, or null when nothing is left to read.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void acceptOpensTheGameAndIsRemembered() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is started while the dialog waits for an answer.
        assertNull(nextStarted());

        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AppActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());

        SplashActivity again = launch();
        // Still only one shown dialog after the second launch, so the remembered consent skipped
        // the dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(AppActivity.class.getName(), nextStarted());
        assertTrue(again.isFinishing());
    }

    @Test
    public void exitClosesAndAsksAgainNextTime() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());

        launch();
        // A second dialog has been shown, so declining was not remembered.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void theTwoKeyPhrasesOpenTheirPages() {
        launch();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // The spans add no text: the shown text equals the privacy_tips string exactly.
        assertEquals(app.getString(R.string.privacy_tips), text.toString());

        clickPhrase(tips, text, app.getString(R.string.privacy_tips_key1));
        assertEquals(ProtocolActivity.class.getName(), nextStarted());
        clickPhrase(tips, text, app.getString(R.string.privacy_tips_key2));
        assertEquals(PrivacyActivity.class.getName(), nextStarted());
    }

    private static void clickPhrase(TextView view, Spanned text, String phrase) {
        // Takes the phrase's first occurrence and requires exactly one ClickableSpan covering
        // exactly its bounds before clicking it; a phrase at index 10 with length 4 needs a span
        // from 10 to 14.
        int start = text.toString().indexOf(phrase);
        ClickableSpan[] spans = text.getSpans(start, start + phrase.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + phrase.length(), text.getSpanEnd(spans[0]));
        spans[0].onClick(view);
    }
}
