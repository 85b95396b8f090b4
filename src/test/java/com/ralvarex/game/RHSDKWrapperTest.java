/*
 * Tests the bridge AppActivity sets up between RHSDK and Unity. The first test feeds result codes
 * into RHSDK.onResult and reads the event each becomes: 1 and 2 give init success and fail, fail
 * also showing a retry alert, 5 gives a failed login, and 10 and 11 give pay success and fail. The
 * second registers a callback with RHSDK and checks that AppActivity's resume, pause and activity
 * results reach it in order.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ralvarex.AppActivity;
import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.ActivityCallbackAdapter;
import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.TestGame;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 3: AppActivity forwards its lifecycle to the SDK, and each SDK result reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class RHSDKWrapperTest {

    @Test
    public void sdkResultsReachUnity() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The SDK is initialised once before any result is fed in.
        PlatformHandler.initSdk("");
        UnityPlayer.messages.clear();
        RHSDK.getInstance().onResult(1, "初始化成功");
        // How many Unity messages one result produces; the recreated activity must not raise this
        // count.
        int perResult = UnityPlayer.messages.size();
        // A recreated game activity registers the bridge again: a result reaches Unity no more often.
        Robolectric.buildActivity(AppActivity.class).setup();
        UnityPlayer.messages.clear();

        RHSDK.getInstance().onResult(1, "初始化成功");
        assertEquals(perResult, UnityPlayer.messages.size());
        JSONObject init = TestGame.event("sdk_init_result");
        assertEquals("success", init.getString("result"));
        assertEquals("初始化成功", init.getString("message"));
        // The trace carries the result code as a string, "1" for this init.
        assertEquals("1", init.getString("trace"));
        RHSDK.getInstance().onResult(2, "初始化失败");
        assertEquals("fail", TestGame.event("sdk_init_result").getString("result"));
        // A failed init also puts up an alert showing the init failure message.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals("游戏初始化失败！", shadowOf(retry).getMessage().toString());

        RHSDK.getInstance().onResult(5, "Login onCancel...");
        assertEquals("fail", TestGame.event("sdk_login_result").getString("result"));

        RHSDK.getInstance().onResult(10, "pay success");
        assertEquals("success", TestGame.event("sdk_pay_result").getString("result"));
        RHSDK.getInstance().onResult(11, "pay cancelled.");
        assertEquals("fail", TestGame.event("sdk_pay_result").getString("result"));
    }

    @Test
    public void lifecycleAndResultsReachTheSdk() {
        List<String> seen = new ArrayList<>();
        ActivityCallbackAdapter probe = new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                seen.add("pause");
            }

            @Override
            public void onResume() {
                seen.add("resume");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode + " " + resultCode);
            }
        };
        // RHSDK keeps its callbacks for the process: the probe only records into this test's list.
        RHSDK.getInstance().setActivityCallback(probe);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        game.pause().resume();
        Intent request = new Intent("pick");
        game.get().startActivityForResult(request, 7);
        shadowOf(game.get()).receiveResult(request, -1, new Intent());
        // The first resume comes from setup, then pause and resume from the explicit calls, then
        // the result with code 7 and RESULT_OK (-1).
        assertEquals(List.of("resume", "pause", "resume", "result 7 -1"), seen);
    }
}
