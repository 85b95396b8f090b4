/*
 * The program's start under Robolectric (not a test). It plays the hosts' part: Robolectric is
 * Android (the manifest's application class, then the launcher activity, and each activity the
 * app starts), stubserver.StubServer stands for the servers, and a steps file plays the Unity game
 * (PlatformHandler's static calls, reflection calls) and the player (taps, typing, the back key).
 * It prints TOAST, DIALOG, ACTIVITY, NOTIFY and FINISH lines as they happen (RETURN for what a call
 * answers, ERROR when a step throws, EXIT when the app ends); the UnityPlayer stand-in prints EVENT
 * lines and StubServer prints SERVER lines.
 *
 *     mvn -B -Pstart test -Dsteps=start/example.steps
 *
 * Steps, one a line (# starts a comment):
 *   call NAME ARG              PlatformHandler.NAME(ARG), as the game calls it
 *   invoke CLASS METHOD ARG... a public method by reflection (on getInstance() when not static)
 *   service CLASS KEY=VALUE... starts that service with those string extras
 *   tap ID [TEXT]              clicks the view; with TEXT, the list row, link or button in it showing TEXT
 *   type ID TEXT               sets the text of the view ($sms: the last SMS code sent)
 *   check ID                   ticks the view
 *   key back                   presses the back key in the window in front
 *   js NAME METHOD ARG...      plays the page in front: its script calls NAME.METHOD(ARG...)
 *   form KEY=VALUE...          the player fills in the form of the page in front and sends it
 *   download URL               the player taps a download link on the page in front
 *   wait MS                    lets the main looper and the background work run MS milliseconds
 *   shot NAME                  saves the window in front as target/screens/NAME.png
 * ID is a resource name of the app's package, looked up in the window in front (a dialog or
 * activity) and the windows above it that take no keys (the floating ball). ARGs of
 * invoke, service and js hold no spaces; int parameters are parsed.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start {
    private static volatile Integer exitStatus;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<String> notified = new HashSet<>();
    private int toasts;
    private int dialogs;
    private int startId;

    @BeforeClass
    @SuppressWarnings("removal")
    public static void catchExit() {
        // The app ends its process with System.exit; here that ends the run instead of the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    @Test
    public void run() throws Exception {
        StubServer.start();
        // The device: it has an ANDROID_ID and a mounted storage card, and its media player plays
        // each clip (here for a second: Robolectric's recorder writes no sound).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a7e1c0d9b3f2468");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch(main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name));
        tick(10);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps", "start/example.steps")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                step(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
                tick(10);
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                if (exitStatus == null) {
                    System.out.println("ERROR " + cause);
                }
            }
            if (exitStatus != null) {
                System.out.println("EXIT " + exitStatus);
                break;
            }
        }
    }

    @AfterClass
    @SuppressWarnings("removal")
    public static void allowExit() {
        System.setSecurityManager(null);
    }

    private void step(String verb, String rest) throws Exception {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (verb) {
            case "call": {
                Object answer = Class.forName("com.ralvarex.PlatformHandler").getMethod(args[0], String.class)
                        .invoke(null, rest.substring(args[0].length()).trim());
                if (answer != null && !answer.toString().isEmpty()) {
                    System.out.println("RETURN " + answer);
                }
                break;
            }
            case "invoke":
                invoke(Class.forName(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
                break;
            case "service": {
                // As Android does: one service object, created at its first start.
                Intent intent = new Intent().setClassName(app, args[0]);
                for (int i = 1; i < args.length; i++) {
                    intent.putExtra(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
                }
                if (!services.containsKey(args[0])) {
                    services.put(args[0], Robolectric.buildService(Class.forName(args[0]).asSubclass(Service.class), intent).create());
                }
                services.get(args[0]).withIntent(intent).startCommand(0, ++startId);
                break;
            }
            case "tap": {
                View view = find(args[0]);
                String text = rest.substring(args[0].length()).trim();
                if (text.isEmpty()) {
                    view.performClick();
                } else {
                    tapText(view, text);
                }
                break;
            }
            case "type": {
                String text = rest.substring(args[0].length()).trim();
                // $sms is the code the phone got: the last one the server stand-in sent.
                if (text.equals("$sms")) {
                    for (String line : new ArrayList<>(StubServer.log)) {
                        if (line.startsWith("sms ")) {
                            text = line.substring(line.lastIndexOf(' ') + 1);
                        }
                    }
                }
                ((TextView) find(args[0])).setText(text);
                break;
            }
            case "check":
                ((CompoundButton) find(args[0])).setChecked(true);
                break;
            case "key":
                if (!args[0].equals("back")) {
                    throw new IllegalArgumentException("only key back");
                }
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "js":
                page(args[0], args[1], Arrays.copyOfRange(args, 2, args.length));
                break;
            case "form": {
                StringBuilder body = new StringBuilder();
                for (String field : args) {
                    int eq = field.indexOf('=');
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.substring(0, eq), "UTF-8"))
                            .append('=').append(URLEncoder.encode(field.substring(eq + 1), "UTF-8"));
                }
                HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(webView(front())).getLastLoadedUrl()).openConnection();
                form.setDoOutput(true);
                form.getOutputStream().write(body.toString().getBytes("UTF-8"));
                form.getInputStream().readAllBytes();
                break;
            }
            case "download":
                shadowOf(webView(front())).getDownloadListener().onDownloadStart(args[0], "", "", "", 0);
                break;
            case "wait":
                tick(Long.parseLong(args[0]));
                break;
            case "shot":
                shot(args[0]);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + verb);
        }
    }

    /** A public method by name and argument count; string and int arguments. */
    private void invoke(Class<?> type, String name, String[] args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
                call(target, method, args);
                return;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.length + " arguments");
    }

    private static void call(Object target, Method method, String[] args) throws Exception {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
        }
        Object answer = method.invoke(target, values);
        if (method.getReturnType() != void.class) {
            System.out.println("RETURN " + answer);
        }
    }

    /** Plays the page in front: its script calls NAME.METHOD(ARG...). */
    private void page(String name, String method, String[] args) throws Exception {
        WebView web = webView(front());
        Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(name);
        for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                call(bridge, m, args);
                return;
            }
        }
        throw new IllegalStateException("no " + name + "." + method + " on the page in front");
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** Clicks the list row, link or button that shows text, within view. */
    private void tapText(View view, String text) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        } else if (click(view, text)) {
            return;
        }
        throw new IllegalStateException("no \"" + text + "\" to tap");
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            CharSequence shown = ((TextView) view).getText();
            int at = shown.toString().indexOf(text);
            ClickableSpan[] links = shown instanceof Spanned ? ((Spanned) shown).getSpans(at, at + text.length(), ClickableSpan.class) : new ClickableSpan[0];
            if (links.length > 0) {
                links[0].onClick(view);
                return true;
            }
            return view.isClickable() && view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shown windows, front first (dialogs, activities, the floating ball). An activity's
     * windows stay together, its own window below the dialogs shown on it, as Android stacks them.
     */
    private static List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> windows = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            List<View> above = new ArrayList<>();
            if (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                for (View other : new ArrayList<>(windows)) {
                    if (((WindowManager.LayoutParams) other.getLayoutParams()).token == params.token) {
                        windows.remove(other);
                        above.add(other);
                    }
                }
            }
            windows.addAll(0, above);
            if (root.getVisibility() == View.VISIBLE) {
                windows.add(above.size(), root);
            }
        }
        return windows;
    }

    /** The window in front that takes keys: a showing dialog or the resumed activity. */
    private static View front() {
        for (View root : windows()) {
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return root;
            }
        }
        throw new IllegalStateException("no window");
    }

    /** The view with that resource name that the player sees: in the window in front, or on a window above it. */
    private View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        boolean hidden = false;
        for (View root : windows()) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
            hidden |= view != null;
            if (root == front()) {
                break;
            }
        }
        throw new IllegalStateException((hidden ? "not shown: " : "no view ") + name);
    }

    private void shot(String name) throws Exception {
        View root = front();
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screens", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper and the background threads for ms of both clocks, reporting as it goes. */
    private void tick(long ms) throws Exception {
        for (long t = 0; t < ms && exitStatus == null; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            poll();
        }
    }

    /** Prints what the user saw since the last poll, and plays Android's part for the activities started and finished. */
    private void poll() throws Exception {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("TOAST " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        List<Dialog> opened = ShadowDialog.getShownDialogs();
        for (; dialogs < opened.size(); dialogs++) {
            System.out.println("DIALOG " + opened.get(dialogs).getClass().getName());
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String url = intent.hasExtra("url") ? intent.getStringExtra("url") : intent.getDataString();
            System.out.println(("ACTIVITY " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                    + " " + (url == null ? "" : url)).trim());
            if (intent.getComponent() != null && app.getPackageManager().resolveActivity(intent, 0) != null) {
                launch(intent);
            }
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (notified.add(n.getId() + "@" + n.getPostTime())) {
                System.out.println("NOTIFY " + n.getId() + " " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                System.out.println("FINISH " + c.get().getClass().getName());
                boolean top = c == activities.get(activities.size() - 1);
                activities.remove(c);
                (top ? c.pause().stop() : c).destroy();
                if (top && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume().topActivityResumed(true);
                }
            }
        }
    }

    /** Starts an activity of the app over the one in front, as Android does. */
    private void launch(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (below != null) {
            below.pause();
        }
        activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        if (below != null) {
            below.stop();
        }
    }
}
