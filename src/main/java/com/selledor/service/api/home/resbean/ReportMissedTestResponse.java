/*
 * Bundles two lists, test results and test actions, into one response object. Each list is stored
 * and returned as the same reference the setter got, and either is null until set.
 */
package com.selledor.service.api.home.resbean;

import java.util.List;

public class ReportMissedTestResponse {
    private List<TestResultResponse> testResult;//	检测结果，使用regularTest.TestResultResponse中的字段，未补查的检测不需要返回
    private List<TestActionResponse> actions;//	检测action，使用regularTest.TestActionResponse中的字段，未补查的检测不需要返回

    public List<TestResultResponse> getTestResult() {
        return testResult;
    }

    public void setTestResult(List<TestResultResponse> testResult) {
        this.testResult = testResult;
    }

    public List<TestActionResponse> getActions() {
        return actions;
    }

    public void setActions(List<TestActionResponse> actions) {
        this.actions = actions;
    }
}
