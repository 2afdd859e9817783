/*
 * Reports a device's state by its Bluetooth name, with the phone's identifier and an update time.
 * status is a primitive int, so if it is never set it reads as 0, not one of the listed codes.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 设备状态上报请求
 */
public class DeviceStatusRequest {
    private int status;//20使用中，40已关闭
    private String deviceNo;//蓝牙名称
    private String updateDate;//更新时间
    private String cellId;//手机标识

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }
}
