/*
 * Holds named Plugin instances, created from a colon-separated list in BuildConfig.PLUGINS and
 * kept in a map keyed by name. init must run first: it creates each class by reflection and then
 * calls init on every loaded plugin with the Application. After that, the lifecycle methods
 * forward each callback to all plugins, and executePluginMethod forwards a named call to one. Map
 * iteration order is not defined, so plugins are called in no fixed order.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvarex.game.game2.BuildConfig;
import com.ralvarex.game.plugins.Plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public class PluginManager {
    /**
     * Created lazily by getInstance. The field is public, so outside code can replace it.
     */
    public static PluginManager instance = null;
    public static final String PACKAGE_NAME = "com.ralvarex.game.plugins.";
    public HashMap<String, Plugin> mPluginMap = new HashMap<>();

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void executePluginMethod(String pluginName, String methodName, Vector args) {
        // An unknown plugin name gives null from the map, so execute throws NullPointerException.
        getPlugin(pluginName).execute(methodName, args);
    }

    public Plugin getPlugin(String pluginName) {
        return this.mPluginMap.get(pluginName);
    }

    public void init(Activity activity) {
        // An empty PLUGINS string loads nothing and skips plugin init entirely.
        if (!Objects.equals(BuildConfig.PLUGINS, "")) {
            try {
                // Names are colon-separated. Each becomes a class under PACKAGE_NAME, so "Bugly"
                // loads com.ralvarex.game.plugins.Bugly through its no-arg constructor. A repeated
                // name replaces the earlier instance.
                for (String pluginName : BuildConfig.PLUGINS.split(":")) {
                    this.mPluginMap.put(pluginName, (Plugin) Class.forName(PACKAGE_NAME + pluginName).newInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Application application = activity.getApplication();
            // Runs after loading, so every loaded plugin is initialised with the Application
            // rather than the activity.
            for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
                entry.getValue().init(application);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onCreate(Activity activity) {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onCreate();
        }
    }

    public void onDestroy() {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onNewIntent(intent);
        }
    }

    public void onPause() {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onPause();
        }
    }

    public void onRestart() {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onRestart();
        }
    }

    public void onResume() {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onResume();
        }
    }

    public void onStart() {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onStart();
        }
    }

    public void onStop() {
        for (Map.Entry<String, Plugin> entry : this.mPluginMap.entrySet()) {
            entry.getValue().onStop();
        }
    }
}
