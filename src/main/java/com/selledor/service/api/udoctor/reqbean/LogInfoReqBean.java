/*
 * Write-only request bean for a log upload with setters and no getters. It carries the log type,
 * the text and the PhoneInfoReqBean of the reporting phone.
 */
package com.selledor.service.api.udoctor.reqbean;

/**
 * 日志上报
 */
public class LogInfoReqBean {
    private String type;//日志类型，如"error"
    private String content;//日志内容
    /**
     * Nests the full phone description so that a log entry identifies its source phone.
     */
    private PhoneInfoReqBean phoneInfo;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhoneInfo(PhoneInfoReqBean phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
