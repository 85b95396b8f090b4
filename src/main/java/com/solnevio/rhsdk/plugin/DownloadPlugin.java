/*
 * Lazy singleton that wraps an IDownload implementation obtained from PluginFactory with type code
 * 6. Until init leaves a non-null plugin, isSupport returns false and download silently does
 * nothing.
 */
package com.solnevio.rhsdk.plugin;

import com.solnevio.rhsdk.interfaces.IDownload;
import com.solnevio.rhsdk.utils.PluginFactory;

public class DownloadPlugin {
    private static DownloadPlugin instance = null;
    private IDownload downloadPlugin;

    private DownloadPlugin() {
    }

    public static DownloadPlugin getInstance() {
        if (instance == null) {
            instance = new DownloadPlugin();
        }
        return instance;
    }

    public void init() {
        // Calling init again replaces the plugin with whatever the factory returns, including
        // null.
        this.downloadPlugin = (IDownload) PluginFactory.getInstance().initPlugin(6);
    }

    public boolean isSupport(String methodName) {
        if (isPluginInited()) {
            return this.downloadPlugin.isSupportMethod(methodName);
        }
        return false;
    }

    public void download(String url, boolean background, boolean install) {
        if (isPluginInited()) {
            this.downloadPlugin.download(url, background, install);
        }
    }

    private boolean isPluginInited() {
        return this.downloadPlugin != null;
    }
}
