/*
 * Holds the app version, phone brand, OS version, platform and model for the app-info report. It
 * has only setters, so none of its own methods read the values back, and any field left unset
 * stays null.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 上报app信息请求
 */
public class AppInfoRequest {
    private String appVersion;//app版本
    private String cellInfo;//手机品牌
    private String osVersion;//系统版本
    private String platform;//平台
    private String deviceVersion;//手机型号

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCellInfo(String cellInfo) {
        this.cellInfo = cellInfo;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
