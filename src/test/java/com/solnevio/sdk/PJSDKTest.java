/*
 * Calls PJSDK's static entry points against a local server and checks the settings, reports,
 * listener callbacks and dialogs that follow. The server's request log, StubServer.log, is shared
 * by every test in the run, so count takes each prefix's total before a call and the test asserts
 * on the difference. Listener callbacks are appended to seen, a CopyOnWriteArrayList, so lines
 * added from another thread are visible to the test thread, which polls it with Host.waitFor. Most
 * tests start from Channel.init and often Channel.login, and closeGame runs Channel.close after
 * each.
 */
package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.ExitGameDialog;
import com.solnevio.sdk.dialog.VideoDialog;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.listener.GifSplashListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.task.GifSplashTask;
import com.solnevio.sdk.ui.RealNameActivity;
import com.solnevio.sdk.utils.AppCacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;
import stubserver.Users;
import support.Host;

/**
 * Jobs 25, 35 (with a minor's logout) and 38's exit report, and a refused order: what SolneVioSDK asks
 * of PJSDK, against the stand-in. The game's pay, role data, exit and logout calls are followed through
 * in com.ralvarex.ChannelEventsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PJSDKTest {

    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * Counts log lines beginning with prefix while holding the log's monitor; callers pass
     * prefixes ending in a space, so "stat " matches only lines whose first word is stat.
     */
    private static int count(String prefix) {
        synchronized (StubServer.log) {
            return (int) StubServer.log.stream().filter(line -> line.startsWith(prefix)).count();
        }
    }

    @After
    public void closeGame() {
        Channel.close();
    }

    @Test
    public void initFillsTheSettingsAndReportsTheStartOnce() {
        // Counts are taken before init because earlier tests in the same run leave their lines in
        // the shared log.
        int stats = count("stat ");
        int opens = count("openGame ");
        Activity activity = Channel.init();
        // These settings come from init's configuration answer, and the cached configuration
        // string must hold the phone-login label too.
        assertEquals(16, UConfigs.privatekey.length());
        assertEquals(1, UConfigs.autoLogin);
        assertEquals(2, UConfigs.popupList.length());
        assertEquals("https://sdk.example/report/videoSkip.do", UConfigs.reportUrl);
        assertTrue(AppCacheUtils.get(activity).getString("configuration").contains("手机号登录"));
        // MSATask reports after a second when the device gives no OAID; a second call is dropped.
        Host.run(1500);
        // Calling statSDK and openGame again after init's own reports must add nothing, so each
        // count rises by exactly one overall.
        PJSDK.statSDK();
        PJSDK.openGame();
        Host.run(300);
        assertEquals(stats + 1, count("stat "));
        assertEquals(opens + 1, count("openGame "));
        // The splash image is fetched for the next launch.
        assertTrue(Host.waitFor(() -> "splash01".equals(
                activity.getSharedPreferences("splash", 0).getString("splashFileName", "")), 5000));
    }

    @Test
    public void aSplashSettingThatCanNotBeUsedStillAnswers() {
        Activity activity = Channel.init();
        // An image address without an extension, data that is no object, and a type that is
        // neither image nor GIF for the cached splash.
        StubServer.route("sdk.example/api2/splashPage.do", r -> StubServer.answer(1, "ok", Map.of("flashType", 1, "flashUrl", "https://sdk.example/static/banner")));
        // Data given as a plain string rather than an object; this is the only route here expected
        // to end in onFailure.
        StubServer.route("sdk.example/api2/splashBroken.do", r -> StubServer.answer(1, "ok", "broken"));
        // flashType 0 is neither image nor GIF, yet the task must still answer with success.
        StubServer.route("sdk.example/api2/splashNone.do", r -> StubServer.answer(1, "ok", Map.of("flashType", 0, "flashUrl", "https://sdk.example/static/splash01.gif")));
        GifSplashListener listener = new GifSplashListener() {
            @Override
            public void onSuccess() {
                seen.add("splash success");
            }

            @Override
            public void onFailure(String msg) {
                seen.add("splash failure");
            }
        };
        // The routes are registered after init, so this wait lets init's own splash fetch finish
        // and store splash01 before the tasks run against the new routes.
        assertTrue(Host.waitFor(() -> "splash01".equals(activity.getSharedPreferences("splash", 0).getString("splashFileName", "")), 5000));
        // An image address with no extension still ends in onSuccess.
        new GifSplashTask(activity, "https://sdk.example/api2/splashPage.do", listener).execute();
        assertTrue(Host.waitFor(() -> seen.contains("splash success"), 5000));

        new GifSplashTask(activity, "https://sdk.example/api2/splashBroken.do", listener).execute();
        assertTrue(Host.waitFor(() -> seen.contains("splash failure"), 5000));

        // Cleared so the next wait sees a success from the third task rather than the one left by
        // the first.
        seen.clear();
        new GifSplashTask(activity, "https://sdk.example/api2/splashNone.do", listener).execute();
        assertTrue(Host.waitFor(() -> seen.contains("splash success"), 5000));
    }

    @Test
    public void initWithAWrongKeyFails() {
        // Channel.initialize returns the callbacks heard for the given key; the first must be a
        // failure carrying the server's signature error text.
        List<String> heard = Channel.initialize("notthekey");
        assertTrue(heard.toString(), heard.get(0).startsWith("failure") && heard.get(0).contains("签名错误"));
    }

    /**
     * Records each status the SDK reports, e.g. "realName 1" for the adult below.
     */
    private RealNameListener realName() {
        return (status, msg) -> seen.add("realName " + status);
    }

    /**
     * Counts every VideoDialog shown so far, so the check after the bridge call compares against
     * the count taken before it.
     */
    private static long videos() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof VideoDialog).count();
    }

    @Test
    public void realNameAnswersOrOpensThePage() throws Exception {
        Channel.init();
        Users.User adult = Channel.account();
        // An account already marked with status 1 gets that status back without the real-name page
        // opening.
        adult.realNameStatus = 1;
        Channel.login(adult);
        PJSDK.doReportRealNameInfo(realName());
        assertTrue(Host.waitFor(() -> seen.contains("realName 1"), 10000));

        // A fresh account without that mark makes the SDK start RealNameActivity with
        // openRealNameAuth set to "1" instead.
        Channel.login(Channel.account());
        PJSDK.doReportRealNameInfo(realName());
        Intent page = Channel.started(RealNameActivity.class);
        assertEquals("1", page.getStringExtra("openRealNameAuth"));
        RealNameActivity activity = Robolectric.buildActivity(RealNameActivity.class, page).setup().get();
        RealNameActivity.JavascriptInterface bridge = activity.new JavascriptInterface(activity);
        // The page calls in on the WebView's bridge thread; the video still plays afterwards.
        long videos = videos();
        // The bridge call runs on its own thread, and join makes the listener's answer visible
        // before the assertion; the extra video dialog only appears once Host.run lets main-thread
        // work proceed.
        Thread bridgeThread = new Thread(() -> bridge.doRealNameAuth("{\"code\":2,\"msg\":\"未成年人\"}"));
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("realName 2", seen.get(seen.size() - 1));
        Host.run(100);
        assertEquals(videos + 1, videos());

        // A minor is logged out through the anti-addiction dialog, and the user is cleared.
        PJSDK.setLogoutListener(() -> seen.add("logout"));
        // A new activity is built from the same intent for the logout path.
        activity = Robolectric.buildActivity(RealNameActivity.class, page).setup().get();
        activity.new JavascriptInterface(activity).logout("未成年人不能登录");
        Host.run(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("未成年人不能登录", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog triggers the logout listener and clears the user fields, so all
        // three concatenate to an empty string.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> seen.contains("logout"), 1000));
        assertEquals("", Consts.CUR_UID + Consts.TOKEN + Consts.CUR_USERNAME);
    }

    @Test
    public void anOrderTheServerRefusesGivesPayFailure() {
        Channel.init();
        Channel.login(Channel.account());
        // Overwriting the token after login makes the order request fail; the SDK must call
        // onPayFailure and toast the login prompt rather than cancel or succeed.
        Consts.TOKEN = "expired";
        PJSDK.doPay("p1", "60元宝", 6f, "", "cp2", "r1", "Hero", "s1", "S1", new PayListener() {
            @Override
            public void onPayFailure() {
                seen.add("pay failure");
            }

            @Override
            public void onPayCancel() {
                seen.add("pay cancel");
            }

            @Override
            public void onPaySuccess(String msg) {
                seen.add("pay success " + msg);
            }
        });
        assertTrue(Host.waitFor(() -> seen.contains("pay failure"), 10000));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitSureSendsTheExitReport() {
        Channel.init();
        Users.User user = Channel.account();
        Channel.login(user);
        PJSDK.doExitGame(new ExitGameListener() {
            @Override
            public void onSure() {
                seen.add("sure");
            }

            @Override
            public void onCancel() {
                seen.add("cancel");
            }
        });
        // Taps the confirm view by its resource-id name; onSure must fire and the server must log
        // an exit line naming this user's uid.
        Channel.tap(Channel.shown(ExitGameDialog.class), "pj_exit_sure_tv");
        assertTrue(Host.waitFor(() -> seen.contains("sure"), 10000));
        assertEquals("exit uid=" + user.uid, Channel.logged("exit "));
    }
}
