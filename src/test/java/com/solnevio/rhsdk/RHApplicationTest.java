/*
 * Checks the application's uncaught-exception handling. An exception thrown on a plain thread
 * should be written to a log named after today's date, start SplashActivity again, kill the
 * process and finish the activities the application tracks. The running-task list and one
 * registered activity are set up first, and the private LOG_NAME and LOG_DIR fields are then read
 * by reflection to find the log.
 */
package com.solnevio.rhsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import com.ralvarex.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RHApplicationTest {

    /**
     * get(null) works only because both fields are static; a value that is not a String would
     * throw ClassCastException.
     */
    private static String field(String name) throws Exception {
        Field field = RHApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void aCrashIsWrittenToTheDaysLogThenTheAppRestartsAndTheProcessEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        // The shadow ActivityManager now reports exactly one task, and its top activity is
        // SplashActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is registered with the application so that the check at the end can see it
        // finished.
        RHApplication.getInstance().addActivity(screen);

        // The throw happens off the test thread, so the default uncaught-exception handler gets
        // it, not JUnit.
        Thread game = new Thread(() -> {
            throw new IllegalStateException("crash at level 7");
        });
        game.start();
        // The handler runs on the dying thread itself, so join returns only after it has finished.
        game.join();

        String name = field("LOG_NAME");
        // The name must begin with the current day as year-month-day joined by dashes.
        assertTrue(name, name.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())));
        String log = new String(Files.readAllBytes(new File(field("LOG_DIR"), name).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.IllegalStateException: crash at level 7"));
        assertNotNull(TestGame.started(SplashActivity.class));
        // ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(screen.isFinishing());
    }
}
