package com.solnevio.rhsdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.TestGame;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.plugin.PayPlugin;
import com.solnevio.rhsdk.plugin.UserPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(game.codes.contains(32));
        assertEquals("https://rh.sdkhost.example/api/getOrderNumber", UConfigs.ORDER_NUMBER);
        assertEquals("60", UConfigs.STAT_SECOND);
        assertTrue(UserPlugin.getInstance().isSupport("getRealName"));
        assertTrue(PayPlugin.getInstance().isSupport("pay"));
    }

    @Test
    public void aConfigAddressThatFailsIsTriedThreeTimesEachReporting31() {
        TestGame game = TestGame.start(true);
        UConfigs.SDK_CONFIG = "https://rh.sdkhost.example/api/moved";

        PlatformHandler.initSdk("");
        Host.waitFor(() -> Collections.frequency(game.codes, 31) == 3, 20000);
        Host.run(3000);

        assertEquals(3, Collections.frequency(game.codes, 31));
        assertEquals(3, Collections.frequency(new ArrayList<>(StubServer.log), "GET rh.sdkhost.example/api/moved -> 404"));
        assertTrue(!game.codes.contains(1) && !game.codes.contains(32));
    }
}
