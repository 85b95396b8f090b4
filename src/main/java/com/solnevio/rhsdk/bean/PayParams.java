/*
 * Carries one purchase request from the game to a pay plugin: product, price, role, server, two
 * order numbers and the channel's order data as JSON. Setters fill it one field at a time, and
 * info() joins the fields into multi-line text for display.
 */
package com.solnevio.rhsdk.bean;

import org.json.JSONObject;

/**
 * 支付参数。info() 给模拟支付对话框显示全部字段。
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * A float, so info() prints it with Java's float formatting; for example, a price of 6 shows
     * as 6.0.
     */
    private float price;
    private String roleId;
    private String roleName;
    /**
     * An int here, while UserExtraData keeps the role level as a string, so callers convert
     * between the two.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;
    /**
     * A string, printed straight after the VIP label in info() with no space between them.
     */
    private String vip;
    /**
     * One of the two order numbers the class keeps; info() prints cpOrderID and orderID on
     * separate lines.
     */
    private String cpOrderID;
    private String orderID;
    /**
     * Not part of info(), so this JSON never shows in the payment dialog text.
     */
    private JSONObject channelOrder;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public JSONObject getChannelOrder() {
        return channelOrder;
    }

    public void setChannelOrder(JSONObject channelOrder) {
        this.channelOrder = channelOrder;
    }

    /**
     * Fields that are null print as the text null. For example, role 1001 named Tom at level 5
     * with vip 2 gives the line 角色: 1001 Tom 等级5 VIP2.
     */
    public String info() {
        return "商品ID: " + productId + "\n商品名称: " + productName + "\n商品描述: " + productDesc
                + "\n价格: " + price + "\n服务器: " + serverId + " " + serverName
                + "\n角色: " + roleId + " " + roleName + " 等级" + roleLevel + " VIP" + vip
                + "\nCP订单号: " + cpOrderID + "\n订单号: " + orderID;
    }
}
