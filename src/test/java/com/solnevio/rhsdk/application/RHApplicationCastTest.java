/*
 * Checks RHApplicationCast when it acts as the application. After attachBaseContext and onCreate
 * it should set UConfigs.SDK_CONFIG to the server's config address and pass attach and create on
 * to the class named in the Game_Application meta-data. The test writes that meta-data into
 * Robolectric's package info first. GameApplication records the calls it receives in a static
 * list, because the test holds no reference to the instance that gets them.
 */
package com.solnevio.rhsdk.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.interfaces.IApplicationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RHApplicationCastTest {

    /** The game's own application code, which the manifest names in meta-data Game_Application. */
    public static class GameApplication implements IApplicationListener {
        /**
         * The list is static and shared by every instance, so the test clears it before use.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public void onProxyAttachBaseContext(Context base) {
            calls.add("attach");
        }

        @Override
        public void onProxyCreate() {
            calls.add("create");
        }

        @Override
        public void onProxyConfigurationChanged(Configuration newConfig) {
            calls.add("configuration");
        }
    }

    @Test
    public void asTheApplicationItLoadsTheServerAddressAndTheGamesApplication() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info is edited so that later meta-data reads find
        // Game_Application.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // metaData is null when the manifest declares no meta-data.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("Game_Application", GameApplication.class.getName());
        // The address is emptied so that the assertion proves attach or create loaded it.
        UConfigs.SDK_CONFIG = "";
        GameApplication.calls.clear();

        RHApplicationCast cast = new RHApplicationCast();
        cast.attachBaseContext(app.getBaseContext());
        cast.onCreate();

        assertEquals("https://rh.sdkhost.example/api/config", UConfigs.SDK_CONFIG);
        // No "configuration" entry is expected, since no configuration change happens.
        assertEquals("[attach, create]", GameApplication.calls.toString());
        // Attached again with its hook in place, it waits the hook's time and goes on.
        RHSDK.getInstance().SDKAppAttachBaseContext(cast, app.getBaseContext());
        // The second attach reaches the game's code again, but create does not run a second time.
        assertEquals("[attach, create, attach]", GameApplication.calls.toString());
    }
}
