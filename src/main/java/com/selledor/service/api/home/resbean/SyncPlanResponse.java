/*
 * Read-only cycle from a plan sync: its start time, server number and plan list. Each is null when
 * unset, so check testPlan before iterating over it.
 */
package com.selledor.service.api.home.resbean;

import java.util.List;

/**
 * 同步的测试计划周期
 */
public class SyncPlanResponse {
    private String createTime;//周期开始时间
    private Integer num;//服务端编号
    private List<TestPlanResponse> testPlan;//测试计划

    public String getCreateTime() {
        return createTime;
    }

    public Integer getNum() {
        return num;
    }

    public List<TestPlanResponse> getTestPlan() {
        return testPlan;
    }
}
