/*
 * Lazy singleton around an IShare plugin taken from PluginFactory with type code 4. Until init
 * leaves a non-null plugin, isSupport returns false and share does nothing.
 */
package com.solnevio.rhsdk.plugin;

import com.solnevio.rhsdk.bean.ShareParams;
import com.solnevio.rhsdk.interfaces.IShare;
import com.solnevio.rhsdk.utils.PluginFactory;

public class SharePlugin {
    private static SharePlugin instance = null;
    private IShare sharePlugin;

    private SharePlugin() {
    }

    public static SharePlugin getInstance() {
        if (instance == null) {
            instance = new SharePlugin();
        }
        return instance;
    }

    public void init() {
        // Calling init again replaces the plugin with the factory's result, even when that result
        // is null.
        this.sharePlugin = (IShare) PluginFactory.getInstance().initPlugin(4);
    }

    public boolean isSupport(String methodName) {
        if (isPluginInited()) {
            return this.sharePlugin.isSupportMethod(methodName);
        }
        return false;
    }

    public void share(ShareParams params) {
        if (isPluginInited()) {
            this.sharePlugin.share(params);
        }
    }

    private boolean isPluginInited() {
        return this.sharePlugin != null;
    }
}
