/*
 * Android Application subclass that stores itself as the static instance during attachBaseContext,
 * installs MultiDex and forwards its attach, create and configuration callbacks to RHSDK. onCreate
 * installs a default uncaught-exception handler. On a crash, the handler appends the stack trace
 * to a daily file on external storage and tries to relaunch the launcher activity of the package
 * on top of the running task. It then finishes every activity registered through addActivity and
 * kills its own process.
 */
package com.solnevio.rhsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.solnevio.rhsdk.utils.RHLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RHApplication extends Application {
    /**
     * Assigned in attachBaseContext, so once the app is attached getInstance returns the live
     * Application object.
     */
    private static RHApplication instance;

    /**
     * If this is called before attachBaseContext has run, it creates a plain new RHApplication
     * instead of returning the framework-created one.
     */
    public static RHApplication getInstance() {
        if (instance == null) {
            instance = new RHApplication();
        }
        return instance;
    }
    /**
     * Filled by addActivity and emptied by removeActivity; exit calls finish on each entry still
     * held here.
     */
    private ArrayList<Activity> list = new ArrayList<Activity>();
    /**
     * Asks only for the single most recent task via getRunningTasks(1) and returns the package of
     * its top activity; returns null when that list is null or empty.
     */
    protected String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if(am.getRunningTasks(1) != null && !am.getRunningTasks(1).isEmpty()){
            return am.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        else{
            return null;
        }

    }
    /**
     * Resolves the package's launcher activity by querying ACTION_MAIN/CATEGORY_LAUNCHER
     * activities restricted to that package and starting the first match. If none match, nothing
     * is started. getPackageInfo throws NameNotFoundException when the package is not installed.
     */
    private  void openApp(String pkgName) throws PackageManager.NameNotFoundException {
        //package name 就是你要启动的app的包名
        PackageInfo pi = getPackageManager().getPackageInfo(pkgName,0);
        //创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null ) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            // Needed because startActivity is called on the Application context, which has no task
            // of its own to start into.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * The order is log, then relaunch, then exit. The stack trace reaches the file and the
     * relaunch intent is sent before exit kills the process.
     */
    Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            writeErrorLog(e);
            String pkg =  getTopActivity(getApplicationContext());
            if(pkg != null){
                // A missing package is ignored, so exit still runs and the process still ends.
                try {
                    openApp(pkg);
                } catch (PackageManager.NameNotFoundException e1) {
                }
            }

            exit();
        }
    };
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rhsdk/log/";
    /**
     * Computed once when the class is initialised, as the "yyyy-MM-dd" date plus "_immy.txt".
     * Every crash for the rest of that process's life appends to the same file, even past
     * midnight.
     */
    private static final String LOG_NAME = getCurrentDateString() + "_immy.txt";
    /**
     * Renders the stack trace into an in-memory PrintStream, sends it to RHLogger, then appends it
     * as bytes to LOG_NAME under LOG_DIR. File errors are printed, not rethrown, so the crash
     * handler continues.
     */
    protected void writeErrorLog(Throwable ex) {
        PrintStream printStream = null;
        String info = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            ex.printStackTrace(printStream);
            info = new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RHLogger.getInstance().d("崩溃信息:\n" + info);
        File dir = new File(LOG_DIR);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked, and a failure
            // shows up as the FileNotFoundException caught below.
            dir.mkdirs();
        }
        File file = new File(dir, LOG_NAME);
        try {
            // Opened in append mode, so several crashes on the same day accumulate in one file
            // instead of overwriting it.
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(info.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static String getCurrentDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date());
    }


    public void removeActivity(Activity activity) {
        list.remove(activity);
    }

    public void addActivity(Activity activity) {
        list.add(activity);
    }

    /**
     * Null entries are skipped. killProcess on the current pid ends the app, so nothing after
     * exit() runs in the caller.
     */
    public void exit() {
        for (Activity activity : list) {
            if (activity != null) {
                activity.finish();
            }
        }
        int pid = Process.myPid();
        Process.killProcess(pid);
    }



    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before MultiDex and RHSDK run, so code they trigger can already reach the real
        // instance through getInstance.
        instance = this;
        //增加分包支持
        MultiDex.install(this);

        RHSDK.getInstance().onAppAttachBaseContext(this, base);
        Log.d("PJJUHE", "RHApplication attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed after super.onCreate and before RHSDK.onAppCreate. It covers every thread that
        // has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        RHSDK.getInstance().onAppCreate(this);
        Log.d("PJJUHE", "RHApplication onCreate");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RHSDK.getInstance().onAppConfigurationChanged(this, newConfig);
        Log.d("PJJUHE", "RHApplication onConfigurationChanged");
    }

}
