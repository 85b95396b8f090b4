/*
 * Stand-in for the ByteDance union SDK's GBCommonSDK (no registry serves that SDK).
 * getService hands out a union service whose risk-control info describes this device.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.os.Build;

import com.bytedance.ttgame.tob.optional.union.api.IUnionService;

public class GBCommonSDK {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == IUnionService.class) {
            IUnionService service = () -> "{\"device\":\"" + Build.MODEL + "\",\"os\":\"" + Build.VERSION.RELEASE + "\"}";
            return (T) service;
        }
        return null;
    }
}
