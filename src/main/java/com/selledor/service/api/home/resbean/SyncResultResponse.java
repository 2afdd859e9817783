/*
 * Read-only bean for one synced test cycle with getters only. It nests its stages as
 * TestDataResponse entries, and each stage nests its per-strip TestResultResponse results.
 */
package com.selledor.service.api.home.resbean;

import java.util.List;

/**
 * 同步的测试周期数据
 */
public class SyncResultResponse {
    private String createTime;//周期开始时间
    private Integer num;//服务端编号
    private Boolean finished;//是否已完成
    private List<TestDataResponse> testData;//各阶段测试数据

    public String getCreateTime() {
        return createTime;
    }

    public Integer getNum() {
        return num;
    }

    public Boolean getFinished() {
        return finished;
    }

    public List<TestDataResponse> getTestData() {
        return testData;
    }
}
