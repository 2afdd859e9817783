/*
 * Write-only request bean describing this phone. ApiRest.phoneInfoUpload sends it on its own, and
 * LogInfoReqBean embeds it in each log upload. Each field has a plain setter, and systemInfo nests
 * a SystemInfoReqBean.
 */
package com.selledor.service.api.udoctor.reqbean;

/**
 * 手机信息；id由服务端上报成功后返回
 */
public class PhoneInfoReqBean {
    /**
     * Boxed Long, so it stays null until setId is called with the id that the server returned from
     * an earlier upload.
     */
    private Long id;
    private String uniqueId;//设备唯一id
    private String imei;
    private String wlanMac;
    private String btMac;
    private String phoneBrand;
    private String phoneModel;
    private String osVersion;
    private String phoneNumber;//用户手机号
    /**
     * Nested bean whose id is a primitive long, so it holds 0 unless it is set.
     */
    private SystemInfoReqBean systemInfo;

    public void setId(Long id) {
        this.id = id;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setWlanMac(String wlanMac) {
        this.wlanMac = wlanMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSystemInfo(SystemInfoReqBean systemInfo) {
        this.systemInfo = systemInfo;
    }
}
