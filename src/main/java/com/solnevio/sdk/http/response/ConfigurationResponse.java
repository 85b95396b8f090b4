/*
 * Only the data key is mapped; Gson ignores any other keys in the reply.
 */
package com.solnevio.sdk.http.response;

import com.solnevio.sdk.bean.ConfigurationBean;

/**
 * 缓存的 "configuration" 应答，由 Gson 解析
 */
public class ConfigurationResponse {

    private ConfigurationBean data;

    public ConfigurationBean getData() {
        return data;
    }
}
