package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvarex.PlatformHandler;
import com.solnevio.rhsdk.TestGame;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.widget.ConfigurableFloatView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Users;
import support.Host;

/** What the channel SDK's tests share: a game activity with the SDK initialised, and dialog taps. */
public class Channel {

    private static final AtomicInteger next = new AtomicInteger();

    /** Starts the game as the program does and lets Unity's initSdk start the channel SDK; the game's activity. */
    public static Activity init() {
        TestGame.start(true);
        PlatformHandler.initSdk("");
        assertTrue(Host.waitFor(() -> TestGame.event("sdk_init_result") != null, 15000));
        assertEquals("success", TestGame.event("sdk_init_result").optString("result"));
        return PJSDK.getContext();
    }

    /** Initialises the channel SDK with that app key on a new activity; what its InitListener heard. */
    public static List<String> initialize(String appKey) {
        Host.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> seen = new ArrayList<>();
        PJSDK.initialize(activity, 2001, appKey, true, new InitListener() {
            @Override
            public void onSuccess(String msg) {
                seen.add("success");
            }

            @Override
            public void onFailure(String msg) {
                seen.add("failure " + msg);
            }
        });
        assertTrue(Host.waitFor(() -> !seen.isEmpty(), 10000));
        return seen;
    }

    /** Ends the game's activity as SolneVioSDK passes it on: a floating ball must not outlive its test. */
    public static void close() {
        // A ball's tip bubbles hold a lock shared by every ball until their animation ends.
        if (PJSDK.getContext() != null && ball(PJSDK.getContext()) != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        PJSDK.onDestroy();
        Host.run(50);
    }

    /** The floating ball in the activity's window, or null. */
    public static ConfigurableFloatView ball(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view instanceof ConfigurableFloatView) {
                return (ConfigurableFloatView) view;
            }
        }
        return null;
    }

    /** A new account in the stand-in, with a name of the form the dialogs accept. */
    public static Users.User account() {
        return Users.create("tester" + System.nanoTime() % 100000 + next.incrementAndGet(), "secret88");
    }

    /** Logs the account in through LoginTask, as the login dialogs do. */
    public static Recorder login(Users.User user) {
        Recorder recorder = new Recorder();
        Map<String, String> params = new HashMap<>();
        params.put("userName", user.userName);
        params.put("password", user.password);
        new LoginTask(PJSDK.getContext(), Api.LOGIN, params, recorder, null).start();
        assertTrue(Host.waitFor(() -> recorder.user != null, 10000));
        return recorder;
    }

    /** Records what the login listener hears. */
    public static class Recorder extends LoginListener {
        public final List<String> seen = new ArrayList<>();
        public volatile UserBean user;

        @Override
        public void onCancel() {
            seen.add("cancel");
        }

        @Override
        public void onFailure() {
            seen.add("failure");
        }

        @Override
        public void onRegister(UserBean userBean) {
            seen.add("register " + userBean.getUserName());
        }

        @Override
        public void onSuccess(UserBean userBean) {
            seen.add("success " + userBean.getUserName());
            user = userBean;
        }
    }

    /** Waits until a dialog of that class is showing, and returns the latest one shown. */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<T> found = new ArrayList<>();
        assertTrue("no " + type.getSimpleName(), Host.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found.add(0, type.cast(dialog));
                }
            }
            return !found.isEmpty();
        }, 10000));
        return found.get(0);
    }

    public static <T extends android.view.View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id));
    }

    public static void tap(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void tick(Dialog dialog, String id) {
        ((CheckBox) view(dialog, id)).setChecked(true);
    }

    /** Waits for the next started activity of that class, skipping others, and returns its intent. */
    public static Intent started(Class<?> type) {
        Intent[] found = {null};
        assertTrue("no " + type.getSimpleName(), Host.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    /** The WebView of an SDK page (below its title bar). */
    public static WebView web(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    /** The last line of the stand-in's log that starts with the prefix, or null. */
    public static String logged(String prefix) {
        synchronized (stubserver.StubServer.log) {
            for (int i = stubserver.StubServer.log.size() - 1; i >= 0; i--) {
                if (stubserver.StubServer.log.get(i).startsWith(prefix)) {
                    return stubserver.StubServer.log.get(i);
                }
            }
        }
        return null;
    }
}
