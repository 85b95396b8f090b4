/*
 * Hosts the Unity player and passes input, activity results and every lifecycle callback to
 * SDKManager; activity results also go to PluginManager. Key and touch events reach the SDK first
 * and reach Unity only when the SDK does not consume them. onCreate stores the running instance in
 * a static field, sets up the window, registers PlatformHandler for events and then starts the
 * SDK. Callbacks that save or restore state or report a change run the SDK before super, while
 * start, resume, pause, stop and restart run super first.
 */
package com.ralvarex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ralvarex.game.PluginManager;
import com.ralvarex.game.SDKManager;
import com.unity3d.player.UnityPlayerActivity;

public class AppActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and read by PlatformHandler.exit(). It is null until the first onCreate and
     * is never cleared, so it still holds the activity after onDestroy.
     */
    public static AppActivity mInstance;

    public static AppActivity getInstance() {
        return mInstance;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true return means the SDK consumed the key, so Unity never sees it.
        if (SDKManager.getInstance().dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (SDKManager.getInstance().dispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // PluginManager always receives the result, but the Unity base class gets it only when
        // SDKManager returns true.
        if (SDKManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // Display cutout mode exists from API 28. Short-edges mode lets the game draw into a notch
        // on the short sides of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Keeps the display awake while this activity's window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The PlatformHandler listener is registered before the SDK starts. Any event the
        // dispatcher delivers during SDKManager.onCreate therefore already reaches Unity.
        PlatformHandler.getInstance().init(this);
        SDKManager.getInstance().onCreate(this);
    }

    @Override
    protected void onDestroy() {
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Prints "enter" on every change, whether the activity enters or leaves multi-window mode.
        System.out.println("enter");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKManager.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKManager.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }
}
