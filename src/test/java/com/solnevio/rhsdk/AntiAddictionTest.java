/*
 * Checks what the SDK does with the server's anti-addiction answers once the game reports entering
 * the game. One game and one login carry the whole test: a player with real-name status 2 gets the
 * 未成年人 dialog and a logout callback, then the same player with status 0 gets the 实名认证 dialog,
 * whose button opens RealNameActivity. The page's JavaScript bridge then reports its result to the
 * TestGame listener. ShadowAlertDialog keeps only the latest dialog, so each step waits for its
 * own dialog before the next report starts.
 */
package com.solnevio.rhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.ui.BaseFunction;
import com.solnevio.sdk.ui.RealNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Users;
import support.Host;

/** The play-time report that starts on entering the game, and the server's anti-addiction answers. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    /**
     * String.valueOf turns a null message into "null", so contains() gives false instead of
     * throwing.
     */
    private static boolean showing(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
    }

    @Test
    public void aMinorIsStoppedAndLoggedOutAndAnUnverifiedPlayerIsSentToRealName() {
        TestGame game = TestGame.start(true);
        game.init();
        // Real-name status 2 is the case this test expects the server to answer with the 未成年人
        // dialog.
        Users.User user = TestGame.login("antiPlayer", 2);

        // Game type 2 in this JSON is the SDK's data type 3, entering the game, which starts the
        // play-time report.
        PlatformHandler.submitRoleData(TestGame.enterGameJson());
        // The wait is 10 s because the report's thread shows the dialog asynchronously.
        assertTrue(Host.waitFor(() -> showing("未成年人"), 10000));
        assertTrue(Host.waitFor(() -> game.calls.contains("logout"), 5000));
        AlertDialog minor = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is closed before the next report so it cannot stay the latest dialog when the
        // next one is awaited.
        minor.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(() -> !minor.isShowing(), 5000));

        user.realNameStatus = 0;
        PlatformHandler.submitRoleData(TestGame.enterGameJson());
        // The report's own thread shows the dialog and only then gives its button the real-name action.
        assertTrue(Host.waitFor(() -> showing("实名认证")
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
                        .getOnClickListener().getClass().getName().startsWith(BaseFunction.class.getName()), 10000));
        // The click comes only after the wait has seen the BaseFunction listener; a click made
        // earlier would miss the real-name action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent page = TestGame.started(RealNameActivity.class);
        assertNotNull(page);
        String url = page.getStringExtra("url");
        // The URL is also the assertion message, so a failure prints it.
        assertTrue(url, url.startsWith("https://rh.sdkhost.example/api/toRealNameAuth?") && url.contains("uid=" + user.uid));
        // The flag matches the "1" that TestGame.login put into the token.
        assertEquals("1", page.getStringExtra("openRealNameAuth"));

        // Outside a login the page's result is only the real-name result.
        game.calls.clear();
        // The page is built from the SDK's own intent, so it gets the same url and flag extras.
        RealNameActivity activity = Robolectric.buildActivity(RealNameActivity.class, page).setup().get();
        activity.new JavascriptInterface(activity).doRealNameAuth("{\"code\":1,\"msg\":\"已实名认证\"}");
        // Code 1 in the page's JSON becomes authStatus 1, the only entry in calls after the clear.
        assertEquals("[realName 1]", game.calls.toString());
    }
}
