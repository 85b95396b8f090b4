/*
 * Drives the game's PlatformHandler calls against the channel SDK inside Robolectric and reads
 * back what reached Unity through TestGame.event. Every test starts with startGame, which boots
 * the test game and waits up to 15 seconds for an init result, and closeGame runs after it. login
 * submits the channel's login dialog with an account from Channel.account, and payAndClose takes
 * one pay call through the pay page and back. Results arrive asynchronously, so each check polls
 * with Host.waitFor under a time limit instead of reading once.
 */
package com.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.solnevio.rhsdk.TestGame;
import com.solnevio.sdk.Channel;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.dialog.ExitGameDialog;
import com.solnevio.sdk.dialog.LoginDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ChannelRoutes;
import stubserver.Users;
import support.Host;

/** Jobs 5-9, the channel's half: the game's calls reach the channel SDK and its results reach Unity. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEventsTest {

    @Before
    public void startGame() {
        // The aggregation SDK's test game: a new process's state and the game activity.
        TestGame.start(true);
        // initSdk comes before any other PlatformHandler call, and the wait makes sure its result
        // has reached the game before a test begins.
        PlatformHandler.initSdk("");
        assertTrue(Host.waitFor(() -> TestGame.event("sdk_init_result") != null, 15000));
    }

    @After
    public void closeGame() {
        // Runs after every test, pairing with startGame so each test opens the channel afresh.
        Channel.close();
    }

    /** Logs a verified account in through the login dialog, as the player does. */
    private Users.User login() throws Exception {
        Users.User user = Channel.account();
        // The account gets realNameStatus 1 before the login call starts, which makes it the
        // verified account the method promises.
        user.realNameStatus = 1;
        PlatformHandler.login("");
        // Channel.shown hands back the login dialog once it is up; fields are addressed by
        // resource name in the player's order: name, password, agreement tick, then the entry
        // button.
        Dialog login = Channel.shown(LoginDialog.class);
        Channel.type(login, "pj_main_login_username", user.userName);
        Channel.type(login, "pj_main_login_password", user.password);
        Channel.tick(login, "pj_main_login_agreement");
        Channel.tap(login, "pj_main_login_entry");
        // Earlier tests' SDK listeners live on in this JVM: wait for this user's result.
        assertTrue(Host.waitFor(() -> String.valueOf(TestGame.event("sdk_login_result")).contains(user.uid), 15000));
        return user;
    }

    @Test
    public void loginThenLogoutReachUnity() throws Exception {
        Users.User user = login();
        // The latest login result is a JSON object with result "success" and an info object
        // carrying the account's uid and username.
        JSONObject result = TestGame.event("sdk_login_result");
        assertEquals("success", result.getString("result"));
        JSONObject login = result.getJSONObject("info");
        assertEquals(user.uid, login.getString("uid"));
        assertEquals(user.userName, login.getString("username"));

        // Logout is only tried after a successful login, and its result gets its own wait of 5
        // seconds.
        PlatformHandler.logout("");
        assertTrue(Host.waitFor(() -> TestGame.event("sdk_logout_result") != null, 5000));
        assertEquals("success", TestGame.event("sdk_logout_result").getString("result"));
    }

    /**
     * Pay request template; %s is filled with System.nanoTime, so each call sends a distinct
     * orderId such as "cp-123456789".
     */
    private static final String PAY = "{\"materialId\":\"p6\",\"productName\":\"60元宝\",\"productDesc\":\"元宝\","
            + "\"productPrice\":6,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverId\":\"s1\","
            + "\"serverName\":\"一区\",\"roleVip\":0,\"orderId\":\"cp-%s\"}";

    /** Pays through the game's call, closes the pay page and returns the stand-in's order number. */
    private String payAndClose(boolean paid) {
        // Clearing the recorded Unity messages first makes the wait below need a fresh pay result,
        // not the one from an earlier call.
        UnityPlayer.messages.clear();
        PlatformHandler.pay(String.format(PAY, System.nanoTime()));
        Intent intent = Channel.started(H5WebViewActivity.class);
        // The order number is the second space-separated word of the channel's latest line
        // starting "order ", so "order 1234" gives "1234"; the pay page's url must end with it.
        String orderNo = Channel.logged("order ").split(" ")[1];
        assertTrue(intent.getStringExtra("url").endsWith(orderNo));
        if (paid) {
            // Marking the order paid before the page closes is what turns the pay result from fail
            // into success.
            ChannelRoutes.markPaid(orderNo);
        }
        // Taking the page through pause, stop and destroy acts out the player closing it, and only
        // then is the pay result awaited.
        Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().pause().stop().destroy();
        assertTrue(Host.waitFor(() -> TestGame.event("sdk_pay_result") != null, 10000));
        return orderNo;
    }

    @Test
    public void payIsUnpaidUntilTheOrderIsPaid() throws Exception {
        login();
        payAndClose(false);
        // The first order was never marked paid, so it reports "fail"; the second was, so it
        // reports "success".
        assertEquals("fail", TestGame.event("sdk_pay_result").getString("result"));
        payAndClose(true);
        assertEquals("success", TestGame.event("sdk_pay_result").getString("result"));
    }

    @Test
    public void roleDataReachesTheChannelServer() throws Exception {
        Users.User user = login();
        // The call sends type 3, level 7, server s2 and a balance, plus create and level-up times
        // in seconds.
        PlatformHandler.submitRoleData("{\"type\":3,\"roleId\":\"r9\",\"roleName\":\"Hero\",\"roleLevel\":7,"
                + "\"roleVip\":1,\"serverId\":\"s2\",\"serverName\":\"二区\",\"balance\":\"12.5\","
                + "\"roleCreateTime\":1700000000,\"roleUpLevelTime\":1700000100}");
        // The expected log line shows type 3 from the call logged as type=5, the role level, the
        // server name and id joined by a slash, and the logged-in uid.
        String line = "role type=5 roleId=r9 roleName=Hero roleLever=7 server=二区/s2 uid=" + user.uid;
        assertTrue(Host.waitFor(() -> line.equals(Channel.logged("role type=")), 10000));
    }

    @Test
    public void exitShowsTheChannelsDialogAndCancelStays() throws Exception {
        login();
        PlatformHandler.exit("");
        // Cancel must close the exit dialog and leave the game activity running, not finishing.
        ExitGameDialog dialog = Channel.shown(ExitGameDialog.class);
        Channel.tap(dialog, "pj_exit_cancel_tv");
        assertFalse(dialog.isShowing());
        assertFalse(AppActivity.mInstance.isFinishing());
    }
}
