/*
 * Tests what initSdk does with the server's config answer. A good answer reports 32, copies values
 * into UConfigs and loads the channel plugins. An address that answers 404, or one that answers
 * with a page, reports 31 on each of three tries. On an emulator fingerprint the server's check
 * shows a blocking dialog instead of finishing init. TestGame.start resets ConfigTask's private
 * count and configUrlSuccess, so each test counts its tries from zero.
 */
package com.solnevio.rhsdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.TestGame;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.plugin.PayPlugin;
import com.solnevio.rhsdk.plugin.UserPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTest {

    @Test
    public void initSdkLoadsTheServerConfigAndTheChannelPlugins() throws Exception {
        TestGame game = TestGame.start(true);

        assertEquals("success", game.init().getString("result"));
        // Code 32 comes with a config answer that was read successfully.
        assertTrue(game.codes.contains(32));
        assertEquals("https://rh.sdkhost.example/api/getOrderNumber", UConfigs.ORDER_NUMBER);
        // STAT_SECOND holds the string "60", as it came from the answer, not a number.
        assertEquals("60", UConfigs.STAT_SECOND);
        assertTrue(UserPlugin.getInstance().isSupport("getRealName"));
        assertTrue(PayPlugin.getInstance().isSupport("pay"));
    }

    @Test
    public void aConfigAddressThatFailsIsTriedThreeTimesEachReporting31() {
        TestGame game = TestGame.start(true);
        // The address is replaced after start and before initSdk, so the very first request goes
        // to it.
        UConfigs.SDK_CONFIG = "https://rh.sdkhost.example/api/moved";

        PlatformHandler.initSdk("");
        // This wait is not asserted; the 3 s run after it gives a fourth try time to appear, so
        // the exact count of three shows that retrying stops.
        Host.waitFor(() -> Collections.frequency(game.codes, 31) == 3, 20000);
        Host.run(3000);

        assertEquals(3, Collections.frequency(game.codes, 31));
        assertEquals(3, Collections.frequency(new ArrayList<>(StubServer.log), "GET rh.sdkhost.example/api/moved -> 404"));
        assertTrue(!game.codes.contains(1) && !game.codes.contains(32));
    }

    @Test
    public void aConfigAnswerThatIsAPageIsTriedAgainEachTimeReporting31() {
        TestGame game = TestGame.start(true);
        // This address answers with a page instead of the config, so each try fails to read it and
        // reports 31.
        UConfigs.SDK_CONFIG = "https://rh.sdkhost.example/api/toRealNameAuth";

        PlatformHandler.initSdk("");
        assertTrue(Host.waitFor(() -> Collections.frequency(game.codes, 31) == 3, 20000));
        assertFalse(game.codes.contains(32));
    }

    @Test
    public void onAnEmulatorTheServersCheckBlocksTheGame() {
        TestGame game = TestGame.start(true);
        // The fingerprint is set before initSdk, so the device check sees an emulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");

        PlatformHandler.initSdk("");
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Running 1 s after the dialog appears gives init time to report code 1 if it went on.
        Host.run(1000);

        assertEquals("当前游戏暂时不支持模拟器游玩，请您使用真机，谢谢。", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled, so the player cannot dismiss it and keep playing.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(game.codes.contains(1));
    }
}
