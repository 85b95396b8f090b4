package com.solnevio.rhsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.Settings;

import com.ralvarex.AppActivity;
import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.bean.UConfigs;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.interfaces.IRHSdkListener;
import com.solnevio.rhsdk.tasks.ConfigTask;
import com.solnevio.rhsdk.utils.PluginFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Users;
import support.Host;

/** What the aggregation SDK's tests share: the game activity over the SDK, and what the SDK reports to the game. */
public class TestGame implements IRHSdkListener {
    /** The codes of RHSDK.onResult, and the other callbacks by name, in order. */
    public final List<Integer> codes = new CopyOnWriteArrayList<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public AppActivity activity;

    /**
     * Starts the stand-in and the game activity. Without plugins the plugin list is read from
     * assets that hold none, as in a package built without channel plugins.
     */
    public static TestGame start(boolean plugins) {
        Host.startServer();
        synchronized (UnityPlayer.class) {
            UnityPlayer.messages.clear();
        }
        ConfigTask.configUrlSuccess = false;
        try {
            Field count = ConfigTask.class.getDeclaredField("count");
            count.setAccessible(true);
            count.setInt(null, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        UConfigs.isAllowAntiTips = true;
        UConfigs.isInTheGame = false;
        RHSDK.isLogin = false;
        Application app = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID; the SDK sends it as udid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (!plugins) {
            PluginFactory.getInstance().loadPluginInfo(new ContextWrapper(app) {
                @Override
                public AssetManager getAssets() {
                    return Resources.getSystem().getAssets();
                }
            });
        }
        TestGame game = new TestGame();
        game.activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        RHSDK.getInstance().setSDKListener(game);
        return game;
    }

    /** Unity's initSdk; the init result the game gets. */
    public JSONObject init() {
        PlatformHandler.initSdk("");
        assertTrue("no sdk_init_result", Host.waitFor(() -> event("sdk_init_result") != null, 30000));
        return event("sdk_init_result");
    }

    /** A player of the stand-in, logged in as the channel hands a login to the SDK. */
    public static Users.User login(String name, int realNameStatus) {
        Users.User user = Users.byName(name);
        if (user == null) {
            user = Users.create(name, "pw123456");
        }
        user.realNameStatus = realNameStatus;
        Users.issueToken(user);
        UToken token = new UToken();
        token.setSuccess(true);
        token.setUid(user.uid);
        token.setSuid(user.uid);
        token.setToken(user.token);
        token.setOpenRealNameAuth("1");
        token.setRealNameAuthStatus(String.valueOf(realNameStatus));
        RHSDK.getInstance().setAuthResult(token);
        return user;
    }

    /** The args of the latest event of that name that reached Unity, or null. */
    public static JSONObject event(String name) {
        List<String> messages;
        synchronized (UnityPlayer.class) {
            messages = new ArrayList<>(UnityPlayer.messages);
        }
        JSONObject found = null;
        for (String message : messages) {
            try {
                JSONObject json = new JSONObject(message.substring(message.indexOf('{')));
                if (name.equals(json.getString("name"))) {
                    found = new JSONObject(json.getString("args"));
                }
            } catch (Exception ignored) {
            }
        }
        return found;
    }

    /** The next activity started of that class, skipping others; null if none was. */
    public static Intent started(Class<?> activity) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    public static String payJson(String orderId, int price) {
        return "{\"materialId\":\"gem\",\"productName\":\"钻石\",\"productDesc\":\"一袋钻石\",\"productPrice\":" + price
                + ",\"roleId\":\"r1\",\"roleName\":\"勇者\",\"roleLevel\":10,\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleVip\":1,\"orderId\":\"" + orderId + "\"}";
    }

    /** Role data as Unity sends it; the game's type 2 is the SDK's data type 3, entering the game. */
    public static String enterGameJson() {
        return "{\"type\":2,\"roleId\":\"r1\",\"roleName\":\"勇者\",\"roleLevel\":\"10\",\"roleVip\":\"1\",\"serverId\":\"s1\","
                + "\"serverName\":\"一区\",\"balance\":\"100\",\"roleCreateTime\":1700000000,\"roleUpLevelTime\":1700000000}";
    }

    @Override
    public void onResult(int code, String msg) {
        codes.add(code);
    }

    @Override
    public void onAuthResult(UToken token) {
        calls.add("auth " + token.getUid());
    }

    @Override
    public void onLogout() {
        calls.add("logout");
    }

    @Override
    public void onSwitchAccount() {
        calls.add("switch");
    }

    @Override
    public void onSureQuitResult() {
        calls.add("quit");
    }

    @Override
    public void onCancelQuitResult() {
        calls.add("cancelQuit");
    }

    @Override
    public void onGetRealNameResult(int authStatus, String msg) {
        calls.add("realName " + authStatus);
    }
}
