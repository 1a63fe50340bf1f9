/*
 * Stand-in for the channel SDK's pay request (sign-in and billing are not rebuilt).
 */
package com.qm.proxy.framework.bean;

public class WDPayParam {
    private String cpBill, productId, productName, productDesc, serverId, serverName, roleId, roleName,
            roleLevel, vip, price, extension, payNotifyUrl;

    public void setCpBill(String cpBill) { this.cpBill = cpBill; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setVip(String vip) { this.vip = vip; }
    public void setPrice(String price) { this.price = price; }
    public void setExtension(String extension) { this.extension = extension; }
    public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }

    @Override
    public String toString() {
        return "cpBill=" + cpBill + " productId=" + productId + " productName=" + productName
                + " productDesc=" + productDesc + " serverId=" + serverId + " serverName=" + serverName
                + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " vip=" + vip
                + " price=" + price + " extension=" + extension + " payNotifyUrl=" + payNotifyUrl;
    }
}
