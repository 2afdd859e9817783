/*
 * Bundles a test image with its strip code, test type, times and transport and debug settings for
 * upload. The picture bytes are kept by reference, not copied, so changing the array after
 * setPicByte also changes what getPicByte returns.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 上传检测图片请求：图片作为multipart发送，其余字段拼进url
 */
public class UploadImageRequest {
    /**
     * transportType is the only field here with no getter.
     */
    private int transportType;//传输方式
    private byte[] picByte;//图片数据
    private String barCode;//试纸条码
    private String testType;//测试类型
    private String testTime;//测试时间（已编码）
    private String planTime;//计划时间（已编码），可为空
    /**
     * debug defaults to false, so server debug mode stays off unless it is set.
     */
    private boolean debug;//服务器调试模式

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public byte[] getPicByte() {
        return picByte;
    }

    public void setPicByte(byte[] picByte) {
        this.picByte = picByte;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
