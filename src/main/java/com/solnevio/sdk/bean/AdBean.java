/*
 * Holder for one ad's id, title and content, read only through getters; the class declares no
 * setters or constructor.
 */
package com.solnevio.sdk.bean;

/**
 * 登录后弹窗广告
 */
public class AdBean {

    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
