/*
 * Starts PushService with Title, Content and Key string extras and checks, through Robolectric's
 * shadows, what the notification manager holds afterwards. inFront sets the process and task lists
 * the platform reports, so a test chooses whether the app counts as in front. In front, nothing is
 * posted; in the background the notification is posted under its Key as id, with the launcher
 * icon, a channel and a tap intent that opens the app. A start missing any one extra posts
 * nothing.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;

import com.ralvarex.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Job 12: PushService posts the notification its extras describe. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records each posted notification and each channel created.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** The app's own process, as the platform ranks it; the task list shows the app's own task. */
    private void inFront(boolean front) {
        ActivityManager activities = app.getSystemService(ActivityManager.class);
        // One process entry for this package and pid, with foreground importance when front and
        // cached otherwise.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activities).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // AppActivity tops the single task in both cases, so only the process importance differs
        // between the two starts.
        task.topActivity = new ComponentName(app, AppActivity.class);
        shadowOf(activities).setTasks(Collections.singletonList(task));
    }

    private void start(String... extras) {
        Intent intent = new Intent(app, PushService.class);
        // Extras come as name and value pairs, so the count must be even; ("Key", "42") puts
        // Key=42.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // create, then startCommand with flags 0 and start id 1, runs the service's start handling
        // once.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void postsTheNotificationUnderItsKey() {
        inFront(true);
        start("Title", "体力已恢复", "Content", "快回来继续冒险吧", "Key", "42");
        // Nothing is posted while the app is in front.
        assertEquals(0, shadowOf(manager).size());
        inFront(false);
        start("Title", "体力已恢复", "Content", "快回来继续冒险吧", "Key", "42");
        // Key "42" becomes notification id 42.
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("体力已恢复", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快回来继续冒险吧", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("ic_launcher", "mipmap", app.getPackageName()),
                notification.getSmallIcon().getResId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(1, shadowOf(manager).size());
        // A tap opens the app.
        assertNotNull(app.getPackageManager().resolveActivity(shadowOf(notification.contentIntent).getSavedIntent(), 0));
    }

    @Test
    public void aMissingExtraPostsNothing() {
        inFront(false);
        // Each start leaves out one of the three extras: Title, then Content, then Key.
        start("Content", "c", "Key", "1");
        start("Title", "t", "Key", "2");
        start("Title", "t", "Content", "c");
        assertEquals(0, shadowOf(manager).size());
    }
}
