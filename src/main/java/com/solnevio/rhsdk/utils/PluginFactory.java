package com.solnevio.rhsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.bean.SDKParams;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the plugin list and the developer parameters from the assets and builds the plugins.
 * Plugin types: 1 user, 2 pay, 3 push, 4 share, 5 analytics, 6 download.
 */
public class PluginFactory {
    /** One line a plugin: type=class name. */
    private static final String PLUGIN_CONFIG = "plugin_config.properties";
    private static final String DEVELOPER_CONFIG = "developer_config.properties";
    private static final String YH_DEVELOPER_CONFIG = "developer_configs.properties";

    private static PluginFactory instance;
    private final Map<Integer, String> plugins = new HashMap<Integer, String>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /** Replaces the plugin list with the one in the assets; without that file no plugin is configured. */
    public void loadPluginInfo(Context context) {
        plugins.clear();
        Properties list = load(context, PLUGIN_CONFIG);
        if (list == null) {
            return;
        }
        for (String type : list.stringPropertyNames()) {
            try {
                plugins.put(Integer.valueOf(type.trim()), list.getProperty(type).trim());
            } catch (NumberFormatException e) {
                RHLogger.getInstance().e("插件类型错误: " + type);
            }
        }
    }

    public SDKParams getSDKParams(Context context) {
        return toParams(load(context, DEVELOPER_CONFIG));
    }

    public SDKParams getYHSDKParams(Context context) {
        return toParams(load(context, YH_DEVELOPER_CONFIG));
    }

    /** The application meta-data, or null when it cannot be read. */
    public Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            RHLogger.getInstance().e("getMetaData: " + e);
            return null;
        }
    }

    /**
     * Builds the plugin of the type through its (Activity) constructor with RHSDK's activity.
     * Null when no plugin is configured for the type or it fails to build.
     */
    public Object initPlugin(int type) {
        String className = plugins.get(type);
        if (className == null) {
            RHLogger.getInstance().d("没有配置插件类型: " + type);
            return null;
        }
        try {
            return Class.forName(className).getDeclaredConstructor(Activity.class).newInstance(RHSDK.getInstance().getContext());
        } catch (Throwable e) {
            RHLogger.getInstance().e("插件初始化失败: " + className + " " + e);
            return null;
        }
    }

    private static Properties load(Context context, String fileName) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            return properties;
        } catch (Exception e) {
            RHLogger.getInstance().d("读取 " + fileName + " 失败: " + e);
            return null;
        }
    }

    private static SDKParams toParams(Properties properties) {
        if (properties == null) {
            return null;
        }
        SDKParams params = new SDKParams();
        for (String key : properties.stringPropertyNames()) {
            params.put(key, properties.getProperty(key).trim());
        }
        return params;
    }
}
