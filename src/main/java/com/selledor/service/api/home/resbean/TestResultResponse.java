/*
 * Read-only bean for a single strip reading within a synced stage. All numeric fields are boxed,
 * so each can be null. Callers that decide on a retest compare code against the values listed on
 * that field, which means the null case has to be checked before unboxing.
 */
package com.selledor.service.api.home.resbean;

/**
 * 单次检测结果
 */
public class TestResultResponse {
    private String planTime;//计划时间
    private String testTime;//测试时间
    private Double god;//灰度值
    private Double value;//结果值
    private String comment;//评语
    private Integer code;//结果码，500/501/502/504/201需重测
    private Integer num;//服务端编号
    private String testPaper;//试纸类型

    public String getPlanTime() {
        return planTime;
    }

    public String getTestTime() {
        return testTime;
    }

    public Double getGod() {
        return god;
    }

    public Double getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getNum() {
        return num;
    }

    public String getTestPaper() {
        return testPaper;
    }
}
