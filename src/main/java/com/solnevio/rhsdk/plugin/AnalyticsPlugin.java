/*
 * A lazily created singleton; init asks PluginFactory for the type-5 plugin and keeps the result,
 * which stays null if no plugin is configured or the build fails.
 */
package com.solnevio.rhsdk.plugin;

import com.solnevio.rhsdk.utils.PluginFactory;

/**
 * 统计插件（插件类型5）。没有配置统计插件时保持为空。
 */
public class AnalyticsPlugin {
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static AnalyticsPlugin instance = null;
    private Object analyticsPlugin;

    private AnalyticsPlugin() {
    }

    public static AnalyticsPlugin getInstance() {
        if (instance == null) {
            instance = new AnalyticsPlugin();
        }
        return instance;
    }

    public void init() {
        this.analyticsPlugin = PluginFactory.getInstance().initPlugin(5);
    }
}
