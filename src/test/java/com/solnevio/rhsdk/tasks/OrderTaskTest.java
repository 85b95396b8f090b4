package com.solnevio.rhsdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.TestGame;
import com.solnevio.rhsdk.ui.CustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.Users;
import support.Host;

/** On a channel other than "solnevio" the aggregation server makes the order first. */
@RunWith(RobolectricTestRunner.class)
public class OrderTaskTest {

    /**
     * The channel is changed before init, so init runs with the new value.
     */
    private static TestGame startOnAnotherChannel() {
        TestGame game = TestGame.start(true);
        RHSDK.getInstance().getSDKParams().put("current_channel", "huawei");
        game.init();
        return game;
    }

    /** True when the stand-in made the order for cpOrderNo and the channel's pay asked for it afterwards. */
    private static boolean orderedThenChannelPay(String cpOrderNo) {
        List<String> log = new ArrayList<>(StubServer.log);
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i).contains("cpOrderNo=" + cpOrderNo)) {
                return log.subList(i, log.size()).contains("POST sdk.example/api2/pay/order.do");
            }
        }
        return false;
    }

    /**
     * A depth-first search that returns the first WebView in the view tree, or null if there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test ends the loop at once for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anOrderGoesToTheChannelPayOrToTheServersPayPageAndRolesAreUploaded() {
        TestGame game = startOnAnotherChannel();
        Users.User user = TestGame.login("orderPlayer", 1);

        PlatformHandler.pay(TestGame.payJson("cp-small", 6));
        assertTrue(Host.waitFor(() -> orderedThenChannelPay("cp-small"), 10000));
        PlatformHandler.submitRoleData(TestGame.enterGameJson());
        // The role is uploaded as type 3, the SDK's type for the game's type 2.
        assertTrue(Host.waitFor(() -> StubServer.log.contains("role uid=" + user.uid + " type=3 roleId=r1 level=10"), 10000));

        PlatformHandler.pay(TestGame.payJson("cp-big", 128));
        assertTrue(Host.waitFor(() -> new ArrayList<>(StubServer.log).stream().anyMatch(l -> l.startsWith("order 1 ")), 10000));
        Host.run(100);
        Intent intent = TestGame.started(CustomActivity.class);
        assertNotNull(intent);
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith("https://rh.sdkhost.example/api/itf1?") && url.contains("cpOrderNo=cp-big")
                && url.contains("uid=" + user.uid));

        CustomActivity page = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        // The page loads exactly the URL from its intent.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The bridge is found under the name "rhsdk".
        CustomActivity.JavascriptInterface js = (CustomActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("rhsdk");
        game.codes.clear();
        js.onPaymentSuccess();
        js.onPaymentError(1, "余额不足", "");
        // The success call and the error call report 10 and 11, in that order.
        assertEquals("[10, 11]", game.codes.toString());
    }

    @Test
    public void aRefusedOrderLeavesTheLoginOpen() {
        startOnAnotherChannel();
        TestGame.login("orderPlayer", 1);
        // A wrong GameKey makes the server refuse the order.
        RHSDK.getInstance().getSDKParams().put("GameKey", "not-the-game-key");

        PlatformHandler.pay(TestGame.payJson("cp-refused", 6));
        assertTrue(Host.waitFor(() -> "获取订单失败..".equals(ShadowToast.getTextOfLatestToast()), 10000));
        PlatformHandler.login("");
        Host.run(200);
        // A dialog from the channel SDK's dialog package shows that login still opens its own
        // dialog after the failed order.
        assertTrue(ShadowDialog.getLatestDialog().getClass().getName().startsWith("com.solnevio.sdk.dialog."));
    }
}
