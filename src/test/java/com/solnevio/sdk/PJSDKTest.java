package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.ExitGameDialog;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.solnevio.sdk.ui.RealNameActivity;
import com.solnevio.sdk.utils.AppCacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ChannelRoutes;
import stubserver.StubServer;
import stubserver.Users;
import support.Host;

/** Jobs 25 and 35-39: what SolneVioSDK asks of PJSDK, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PJSDKTest {

    private final List<String> seen = new CopyOnWriteArrayList<>();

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
        int stats = count("stat ");
        int opens = count("openGame ");
        Activity activity = Channel.init();
        assertEquals(16, UConfigs.privatekey.length());
        assertEquals(1, UConfigs.autoLogin);
        assertEquals(2, UConfigs.popupList.length());
        assertEquals("https://sdk.example/report/videoSkip.do", UConfigs.reportUrl);
        assertTrue(AppCacheUtils.get(activity).getString("configuration").contains("手机号登录"));
        // MSATask reports after a second when the device gives no OAID; a second call is dropped.
        Host.run(1500);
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
    public void initWithAWrongKeyFails() {
        List<String> heard = Channel.initialize("notthekey");
        assertTrue(heard.toString(), heard.get(0).startsWith("failure") && heard.get(0).contains("签名错误"));
    }

    private RealNameListener realName() {
        return (status, msg) -> seen.add("realName " + status);
    }

    @Test
    public void realNameAnswersOrOpensThePage() {
        Channel.init();
        Users.User adult = Channel.account();
        adult.realNameStatus = 1;
        Channel.login(adult);
        PJSDK.doReportRealNameInfo(realName());
        assertTrue(Host.waitFor(() -> seen.contains("realName 1"), 10000));

        Channel.login(Channel.account());
        PJSDK.doReportRealNameInfo(realName());
        Intent page = Channel.started(RealNameActivity.class);
        assertEquals("1", page.getStringExtra("openRealNameAuth"));
        RealNameActivity activity = Robolectric.buildActivity(RealNameActivity.class, page).setup().get();
        RealNameActivity.JavascriptInterface bridge = activity.new JavascriptInterface(activity);
        bridge.doRealNameAuth("{\"code\":2,\"msg\":\"未成年人\"}");
        assertEquals("realName 2", seen.get(seen.size() - 1));

        // A minor is logged out through the anti-addiction dialog.
        PJSDK.setLogoutListener(() -> seen.add("logout"));
        activity = Robolectric.buildActivity(RealNameActivity.class, page).setup().get();
        activity.new JavascriptInterface(activity).logout("未成年人不能登录");
        Host.run(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("未成年人不能登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> seen.contains("logout"), 1000));
    }

    private PayListener pay() {
        return new PayListener() {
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
        };
    }

    /** Opens the pay page for an order and closes it; the stand-in's order number. */
    private String payAndClose(boolean markPaid) {
        PJSDK.doPay("p1", "60元宝", 6f, "", "cp1", "r1", "Hero", "s1", "S1", pay());
        Intent intent = Channel.started(H5WebViewActivity.class);
        String orderNo = Channel.logged("order ").split(" ")[1];
        assertTrue(intent.getStringExtra("url").endsWith("orderNo=" + orderNo));
        ActivityController<H5WebViewActivity> page = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup();
        if (markPaid) {
            ChannelRoutes.markPaid(orderNo);
        }
        page.pause().stop().destroy();
        return orderNo;
    }

    @Test
    public void payGivesSuccessOnlyForAPaidOrder() {
        Channel.init();
        Channel.login(Channel.account());
        payAndClose(false);
        assertTrue(Host.waitFor(() -> seen.contains("pay cancel"), 10000));
        String orderNo = payAndClose(true);
        assertTrue(Host.waitFor(() -> seen.contains("pay success " + orderNo), 10000));

        Consts.TOKEN = "expired";
        PJSDK.doPay("p1", "60元宝", 6f, "", "cp2", "r1", "Hero", "s1", "S1", pay());
        assertTrue(Host.waitFor(() -> seen.contains("pay failure"), 10000));
    }

    @Test
    public void roleReportReachesTheServerDecrypted() {
        Channel.init();
        Users.User user = Channel.account();
        Channel.login(user);
        PJSDK.uploadPlayInfo(new RoleInfo(5, "r7", "Hero", 12, "一区", "s1", 300), new UploadPlayInfoListener() {
            @Override
            public void onSuccess(String msg) {
                seen.add("role " + msg);
            }
        });
        assertTrue(Host.waitFor(() -> seen.contains("role 上报成功"), 10000));
        assertEquals("role type=5 roleId=r7 roleName=Hero roleLever=12 server=一区/s1 uid=" + user.uid,
                Channel.logged("role type="));
    }

    private ExitGameListener exit() {
        return new ExitGameListener() {
            @Override
            public void onSure() {
                seen.add("sure");
            }

            @Override
            public void onCancel() {
                seen.add("cancel");
            }
        };
    }

    @Test
    public void exitDialogCancelsOrReportsAndQuits() {
        Channel.init();
        Users.User user = Channel.account();
        Channel.login(user);
        PJSDK.doExitGame(exit());
        ExitGameDialog dialog = Channel.shown(ExitGameDialog.class);
        Channel.tap(dialog, "pj_exit_cancel_tv");
        assertEquals(List.of("cancel"), seen);
        assertTrue(!dialog.isShowing());

        PJSDK.doExitGame(exit());
        Channel.tap(Channel.shown(ExitGameDialog.class), "pj_exit_sure_tv");
        assertTrue(Host.waitFor(() -> seen.contains("sure"), 10000));
        assertEquals("exit uid=" + user.uid, Channel.logged("exit "));
    }

    @Test
    public void logoutClearsTheUserAndTellsTheListener() {
        Channel.init();
        Channel.login(Channel.account());
        PJSDK.setLogoutListener(() -> seen.add("logout"));
        PJSDK.doLogout();
        assertEquals(List.of("logout"), seen);
        assertEquals("", Consts.CUR_UID + Consts.TOKEN + Consts.CUR_USERNAME);
    }
}
