package com.solnevio.rhsdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.TestGame;
import com.solnevio.sdk.ui.RealNameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;
import stubserver.Users;
import support.Host;

/** Without channel plugins the SDK simulates the channel with test dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SimulationModeTest {

    /**
     * Checking the title makes sure a tap never lands on an older dialog that is still the latest.
     */
    private static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * After the click the host runs for 50 ms, so the work the click posts can go ahead before the
     * next check.
     */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.run(50);
    }

    private static Users.User testUser() {
        // The test login signs in the fixed account testUser; the stand-in knows it as an adult.
        Users.User user = Users.byName("testUser");
        if (user == null) {
            user = Users.create("testUser", "YOUR_PASSWORD");
        }
        // Tests change the shared account, so the password and status are reset every time
        // testUser is called.
        user.password = "YOUR_PASSWORD";
        user.realNameStatus = 1;
        return user;
    }

    /**
     * The wait asks for "info" as well, because the login result is awaited only once it carries
     * the uid and token.
     */
    private static void login(TestGame game) {
        PlatformHandler.login("");
        Host.run(50);
        tap(dialog("登录功能验证"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> TestGame.event("sdk_login_result") != null
                && TestGame.event("sdk_login_result").has("info"), 10000));
    }

    @Test
    public void loginAndPayRunThroughTheTestDialogs() throws Exception {
        TestGame game = TestGame.start(false);
        Users.User user = testUser();
        // init() fails the test if no sdk_init_result arrives within 30 s.
        assertEquals("success", game.init().getString("result"));
        assertEquals("模拟初始化成功", ShadowToast.getTextOfLatestToast());

        PlatformHandler.login("");
        Host.run(50);
        // The neutral button gives code 5, the same code the refused login gives below.
        tap(dialog("登录功能验证"), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(game.codes.contains(5));

        // A login the server refuses is a failure.
        user.password = "changed";
        game.codes.clear();
        PlatformHandler.login("");
        Host.run(50);
        tap(dialog("登录功能验证"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> game.codes.contains(5), 10000));
        // Code 4 must not appear together with the failure code 5.
        assertFalse(game.codes.contains(4));
        // The password is restored so that the next login succeeds.
        testUser();

        login(game);
        JSONObject info = TestGame.event("sdk_login_result").getJSONObject("info");
        assertEquals(user.uid, info.getString("uid"));
        assertEquals(user.token, info.getString("token"));

        PlatformHandler.pay(TestGame.payJson("sim-1", 6));
        Host.run(50);
        tap(dialog("支付功能验证"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> game.codes.contains(10), 10000));
        // The log is copied first because server threads may still be appending to it.
        assertTrue(new ArrayList<>(StubServer.log).stream().anyMatch(l -> l.contains("cpOrderNo=sim-1") && l.contains("uid=" + user.uid)));
    }

    @Test
    public void anUnverifiedPlayersLoginPassesTheRealNamePageIntoTheGame() throws Exception {
        TestGame game = TestGame.start(false);
        Users.User user = testUser();
        // The status is set before the login, so the server reports the player as unverified.
        user.realNameStatus = 0;
        game.init();
        PlatformHandler.login("");
        Host.run(50);
        tap(dialog("登录功能验证"), DialogInterface.BUTTON_POSITIVE);
        Intent[] page = new Intent[1];
        // A one-element array holds the intent because a lambda can only capture effectively final
        // locals.
        assertTrue(Host.waitFor(() -> (page[0] = TestGame.started(RealNameActivity.class)) != null, 10000));
        // No login result reaches Unity while the real-name page is still open.
        assertNull(TestGame.event("sdk_login_result"));

        RealNameActivity activity = Robolectric.buildActivity(RealNameActivity.class, page[0]).setup().get();
        activity.new JavascriptInterface(activity).doRealNameAuth("{\"code\":1,\"msg\":\"已实名认证\"}");
        // The auth callback comes before the real-name result, so the login completes only after
        // the page reports code 1.
        assertEquals("[auth " + user.uid + ", realName 1]", game.calls.toString());
        JSONObject login = TestGame.event("sdk_login_result");
        assertEquals("success", login.getString("result"));
        assertEquals(user.token, login.getJSONObject("info").getString("token"));
    }

    @Test
    public void switchAccountAndLogoutDialogsReportTheirCodes() {
        TestGame game = TestGame.start(false);
        testUser();
        game.init();
        login(game);

        UserPlugin.getInstance().switchLogin();
        Host.run(50);
        tap(dialog("模拟切换账号"), DialogInterface.BUTTON_NEUTRAL);
        // The last code after the neutral tap on the switch-account dialog must be 9.
        assertEquals(Integer.valueOf(9), game.codes.get(game.codes.size() - 1));

        // Logout reports only once the player confirms.
        game.codes.clear();
        PlatformHandler.logout("");
        Host.run(50);
        tap(dialog("模拟退出账号"), DialogInterface.BUTTON_NEUTRAL);
        // A neutral tap on the logout dialog reports no code at all.
        assertEquals("[]", game.codes.toString());
        PlatformHandler.logout("");
        Host.run(50);
        tap(dialog("模拟退出账号"), DialogInterface.BUTTON_POSITIVE);
        // Only the positive button reports 8 and a successful sdk_logout_result.
        assertEquals("[8]", game.codes.toString());
        assertEquals("success", TestGame.event("sdk_logout_result").optString("result"));
    }
}
