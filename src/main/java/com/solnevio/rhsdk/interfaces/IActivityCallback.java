/*
 * Lists the activity events a plugin can receive: lifecycle, permission results, keys, activity
 * results, saved state and configuration changes. ActivityCallbackAdapter implements all of them
 * as no-ops.
 */
package com.solnevio.rhsdk.interfaces;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 游戏Activity生命周期回调，由RHSDK转发给渠道插件。
 */
public interface IActivityCallback {
    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStop();

    void onDestroy();

    void onRestart();

    void onBackPressed();

    /**
     * Returns whether the key event was consumed, the same contract as Activity.onKeyDown.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);
}
