/*
 * Describes one cycle event with its time and test types. eventId "2" covers both havingsex and
 * pregnant, so only eventName tells those two apart. The testTypes array is kept by reference, not
 * copied.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 事件请求（经期、同房、怀孕）
 */
public class EventRequest {
    private String eventId;//事件id，"1"经期，"2"同房/怀孕
    private String eventName;//事件名称，bleeding、havingsex、pregnant
    private String createTime;//事件时间
    private String[] testTypes;//测试类型

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setTestTypes(String[] testTypes) {
        this.testTypes = testTypes;
    }
}
