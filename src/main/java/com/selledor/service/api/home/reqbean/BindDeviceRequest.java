/*
 * Wraps the single device code sent when binding; it stays null until set.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 绑定设备请求
 */
public class BindDeviceRequest {
    private String deviceCode;//设备码

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
