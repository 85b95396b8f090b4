package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: PushService posts the notification its extras describe. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    private void start(String... extras) {
        Intent intent = new Intent(app, PushService.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void postsTheNotificationUnderItsKey() {
        start("Title", "体力已恢复", "Content", "快回来继续冒险吧", "Key", "42");
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("体力已恢复", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快回来继续冒险吧", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("ic_launcher", "mipmap", app.getPackageName()),
                notification.getSmallIcon().getResId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aMissingExtraPostsNothing() {
        start("Content", "c", "Key", "1");
        start("Title", "t", "Key", "2");
        start("Title", "t", "Content", "c");
        assertEquals(0, shadowOf(manager).size());
    }
}
