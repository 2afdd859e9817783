/*
 * Read-only view of a device's state: its code, Bluetooth name and password, and two status
 * values. useStatus is a primitive, so when it is left unset it reads as 0, which the listed codes
 * treat as unavailable.
 */
package com.selledor.service.api.home.resbean;

/**
 * 设备状态
 */
public class DeviceStatusResponse {
    private String deviceCode;//设备码
    private String deviceNo;//蓝牙名称
    private String blePassword;//蓝牙密码
    private int useStatus;//200、1、2、3可用，0不可用
    private int status;//20使用中

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getBlePassword() {
        return blePassword;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public int getStatus() {
        return status;
    }
}
