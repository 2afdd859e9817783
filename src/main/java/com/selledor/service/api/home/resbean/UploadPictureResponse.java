/*
 * Carries three lists back to the caller: test results, test actions and startTestData entries.
 * The first two have the same element types as in ReportMissedTestResponse. Each setter stores the
 * reference it gets, and any list left unset stays null.
 */
package com.selledor.service.api.home.resbean;

import java.util.List;

public class UploadPictureResponse {
    private List<TestResultResponse> testResult;//检测结果，使用regularTest.TestResultResponse中的字段
    private List<TestActionResponse> actions;//检测action，使用regularTest.TestActionResponse中的字段
    private List<StartTestDataResponse> startTestData;//引力传感器的检测数据，使用startTestData.StartTestDataResponse中的字段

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

    public List<StartTestDataResponse> getStartTestData() {
        return startTestData;
    }

    public void setStartTestData(List<StartTestDataResponse> startTestData) {
        this.startTestData = startTestData;
    }
}
