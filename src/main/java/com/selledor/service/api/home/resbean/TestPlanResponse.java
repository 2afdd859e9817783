package com.selledor.service.api.home.resbean;

import com.bramefen.generalutil.TimeUtil;

import java.util.List;

/**
 * sid is an int and reads 0 when unset. num is an Integer and reads null when unset.
 */
public class TestPlanResponse {
    //	检测
    private int sid;//			计划的id
    private String  startDate;//			计划启动的时间，格式：YYYY-MM-DD
    private String  expectedEndDate;//			计划理论上的结束时间，格式：YYYY-MM-DD
    private Integer num;//			检测计划的天数
    /**
     * testType is a one-letter code. Only "N", "E" and "T" are described.
     */
    private String testType;//检测类型（N、E、T），"N"表示补查、"E"表示早知道结节测查、"T"表示孕前备孕结节测查

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public List<SchedulePlanResponse> getSchedule() {
        return schedule;
    }

    public void setSchedule(List<SchedulePlanResponse> schedule) {
        this.schedule = schedule;
    }

    private List<SchedulePlanResponse> schedule;//schedule	每天的检测计划安排，具体字段看看schedule中的字段。仅在检测回复的时候需要回传这个，用来存储TestSchedule。

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getStartDate() {
        // The getter converts the stored value on each call. The field keeps what setStartDate
        // stored.
        return TimeUtil.toNativeZone(startDate);
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpectedEndDate() {
        // This behaves like getStartDate: the field keeps the value that was set and is
        // converted on every call.
        return TimeUtil.toNativeZone(expectedEndDate);
    }

    public void setExpectedEndDate(String expectedEndDate) {
        this.expectedEndDate = expectedEndDate;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
