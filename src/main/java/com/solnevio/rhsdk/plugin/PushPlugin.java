/*
 * A lazily created singleton; init asks PluginFactory for the type-3 plugin and keeps it, or null
 * when none is configured or the build fails.
 */
package com.solnevio.rhsdk.plugin;

import com.solnevio.rhsdk.utils.PluginFactory;

/**
 * 推送插件（插件类型3）。没有配置推送插件时保持为空。
 */
public class PushPlugin {
    private static PushPlugin instance = null;
    private Object pushPlugin;

    private PushPlugin() {
    }

    public static PushPlugin getInstance() {
        if (instance == null) {
            instance = new PushPlugin();
        }
        return instance;
    }

    public void init() {
        this.pushPlugin = PluginFactory.getInstance().initPlugin(3);
    }
}
