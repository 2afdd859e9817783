package com.selledor.service.api.udoctor.reqbean;

/**
 * 检测设备信息
 */
public class DeviceInfoReqBean {
}
