/*
 * Background service that turns a start intent carrying Title, Content and Key extras into a
 * system notification, but only while the app's process is not in the foreground. Key doubles as
 * the notification id, and tapping the notification opens the app's launcher activity. The service
 * cannot be bound and keeps no state besides its own context.
 */
package com.ralvarex.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class PushService extends Service {
    /**
     * Set to this service in onCreate. It is used for the builder, the foreground check and the
     * PendingIntent.
     */
    private Context mContext = null;

    private boolean isRunningForeground(Context context) {
        // The app counts as foreground when its own process is shown to the user. The task list
        // can't tell: it holds only the app's own tasks.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && TextUtils.equals(process.processName, getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * From API 26 a notification without a channel is dropped, so it goes to the "push" channel.
     */
    private Notification.Builder newBuilder() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(this.mContext);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        // Creating a channel that already exists still leaves a single "push" channel, which is
        // why this can run for every notification.
        return new Notification.Builder(this.mContext, "push");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.mContext = this;
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("PushService", "onStart!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("PushService", "onStartCommand");
        // A null intent, which the system passes when it restarts the service, posts nothing.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // All three extras are required; if any is missing, the intent is ignored.
        if (intent.hasExtra("Title") && intent.hasExtra("Content") && intent.hasExtra("Key")) {
            // Only notify while the app is in the background
            if (!isRunningForeground(this.mContext)) {
                Log.e("PushService", "i am coming!");
                String title = intent.getStringExtra("Title");
                String content = intent.getStringExtra("Content");
                String key = intent.getStringExtra("Key");
                // Looked up by name; it is 0 if the package has no mipmap named ic_launcher.
                int iconId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
                // Key must be an int string. For example, "7" gives id 7, and a later push with
                // the same Key replaces that notification. A non-numeric Key throws
                // NumberFormatException.
                int notificationId = Integer.parseInt(key);
                // Tapping the notification opens the app as its launcher icon would, and
                // setAutoCancel removes the notification on tap.
                Intent activityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // Default sound, vibration and lights.
                Notification notification = newBuilder().setContentTitle(title).setContentText(content).setSmallIcon(iconId).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this.mContext, 0, activityIntent, 0)).build();
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
