/*
 * Read-only bean for one stage of a synced cycle, sitting between SyncResultResponse and the
 * per-strip results in paperData. It has getters only, and code and num are boxed Integers, so
 * either may be null when the value is absent.
 */
package com.selledor.service.api.home.resbean;

import java.util.List;

/**
 * 同步的测试阶段数据
 */
public class TestDataResponse {
    private String createTime;//阶段开始时间
    private Integer code;//阶段结果码，大于0表示已完成
    private String comment;//阶段评语
    private Integer num;//服务端编号
    private String testType;//测试类型英文名
    private List<TestResultResponse> paperData;//测试结果

    public String getCreateTime() {
        return createTime;
    }

    public Integer getCode() {
        return code;
    }

    public String getComment() {
        return comment;
    }

    public Integer getNum() {
        return num;
    }

    public String getTestType() {
        return testType;
    }

    public List<TestResultResponse> getPaperData() {
        return paperData;
    }
}
