/*
 * Request bean holding a single id, nested in PhoneInfoReqBean. As a primitive long it defaults to
 * 0.
 */
package com.selledor.service.api.udoctor.reqbean;

/**
 * 系统信息：标准版为2，其它为3
 */
public class SystemInfoReqBean {
    private long id;

    public void setId(long id) {
        this.id = id;
    }
}
