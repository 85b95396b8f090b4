package com.ralvarex.game.plugins;

import android.app.Application;
import android.content.Intent;

import java.util.Vector;

/**
 * A plugin PluginManager loads by name (com.ralvarex.game.plugins.<name>, no-arg constructor).
 * init is called once with the application; the other hooks do nothing unless a plugin needs
 * them.
 */
public abstract class Plugin {
    public abstract void init(Application application);

    public void execute(String methodName, Vector args) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
