/*
 * Checks that the test game's init fills PluginManager's map with the build's Bugly plugin, set up
 * with the build's app id, and that an activity result on the game activity is passed to the
 * registered plugins. The manager is a singleton whose map outlives the test, so the map is
 * cleared first and the probe plugin is removed in a finally block.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvarex.game.game2.BuildConfig;
import com.ralvarex.game.plugins.Bugly;
import com.ralvarex.game.plugins.Plugin;
import com.solnevio.rhsdk.TestGame;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the game's initSdk loads the build's plugins (Bugly), and activity results reach each one. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void initSdkLoadsBuglyAndActivityResultsReachThePlugins() {
        PluginManager manager = PluginManager.getInstance();
        // With the map cleared, the Bugly check shows what this init loaded, not what an earlier
        // test left.
        manager.mPluginMap.clear();
        TestGame game = TestGame.start(true);
        game.init();
        assertTrue(manager.getPlugin("Bugly") instanceof Bugly);
        assertEquals(BuildConfig.BUGLY_APPID, CrashReport.getAppID());

        List<String> seen = new ArrayList<>();
        manager.mPluginMap.put("Probe", new Plugin() {
            @Override
            public void init(Application application) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Records request code, result code and action, giving "9 -1 picked" for code 9
                // with RESULT_OK.
                seen.add(requestCode + " " + resultCode + " " + data.getAction());
            }
        });
        try {
            Intent request = new Intent("pick");
            game.activity.startActivityForResult(request, 9);
            shadowOf(game.activity).receiveResult(request, -1, new Intent("picked"));
            assertEquals(List.of("9 -1 picked"), seen);
        } finally {
            // Removed even when the assertion fails, so the probe never gets a later test's
            // results.
            manager.mPluginMap.remove("Probe");
        }
    }
}
