/*
 * Read-only plan item for one day. num and finished are boxed, so an unset value is null rather
 * than 0 or false. An unset timeout reads as 0.
 */
package com.selledor.service.api.home.resbean;

/**
 * 每天的检测计划项
 */
public class SchedulePlanResponse {
    private String planTime;//计划时间
    private String testPaper;//试纸类型
    private int timeout;//超时时间
    private Integer num;//服务端编号
    private String ptype;//计划类型
    private Boolean finished;//是否已完成

    public String getPlanTime() {
        return planTime;
    }

    public String getTestPaper() {
        return testPaper;
    }

    public int getTimeout() {
        return timeout;
    }

    public Integer getNum() {
        return num;
    }

    public String getPtype() {
        return ptype;
    }

    public Boolean getFinished() {
        return finished;
    }
}
