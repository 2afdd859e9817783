/*
 * Read-only bean for an instruction the server returns after a check. The action text chooses what
 * follows, with a result code, a comment and a replacement list of TestPlanResponse items.
 */
package com.selledor.service.api.home.resbean;

import java.util.List;

/**
 * 检测action："end_test"结束阶段，"change_plan"更换计划
 */
public class TestActionResponse {
    private String action;//action名称
    private String comment;//评语
    private Integer code;//结果码
    private List<TestPlanResponse> testPlan;//新的测试计划

    public String getAction() {
        return action;
    }

    public String getComment() {
        return comment;
    }

    public Integer getCode() {
        return code;
    }

    public List<TestPlanResponse> getTestPlan() {
        return testPlan;
    }
}
