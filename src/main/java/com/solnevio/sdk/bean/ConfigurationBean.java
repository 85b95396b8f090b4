/*
 * Gson target whose field names must match the configuration JSON keys: a title with image and
 * text, and a setting list.
 */
package com.solnevio.sdk.bean;

import java.util.ArrayList;

/**
 * 服务端下发的界面配置，由 Gson 解析
 */
public class ConfigurationBean {

    public Title title;

    public ArrayList<Setting> setting;

    public static class Title {
        public String img;
        public String text;
    }

    public static class Setting {
    }
}
