package com.solnevio.rhsdk.bean;

/**
 * 分享参数；分享插件自行读取所需内容，聚合层只负责传递。
 */
public class ShareParams {
}
