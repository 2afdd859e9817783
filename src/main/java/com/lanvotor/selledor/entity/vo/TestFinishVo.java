/*
 * Serializable holder for what one finished test produces: two lists of TestDataResult, the plan
 * results with the next plan, the stage data, the test type and an int state. Setters store the
 * given references without copying, so a list its owner changes after being set is changed here
 * too.
 */
package com.lanvotor.selledor.entity.vo;

import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;

import java.io.Serializable;
import java.util.List;

/**
 * 用于存储一次测试的结果
 */
public class TestFinishVo implements Serializable {
    private List<TestDataResult> resultDataList;
    /**
     * Capitalized field names here and on CurrentResultDataList are why their setters assign
     * without this; the parameter names differ only in case, so there is no shadowing.
     */
    private List<TestPlanResult> ResultPlanList;
    private List<TestDataResult> CurrentResultDataList;
    private TestDataStage stageData;
    private BaseTestType testType;
    private TestPlanResult nextResultPlan;


    /**
     * Defaults to 0 until setTestState is called; this class gives the values no meaning of its
     * own.
     */
    private int testState;

    public TestDataStage getStageData() {
		return stageData;
	}
	public void setStageData(TestDataStage stageData) {
		this.stageData = stageData;
	}
	public BaseTestType getTestType() {
		return testType;
	}
	public void setTestType(BaseTestType testType) {
		this.testType = testType;
	}
    public List<TestDataResult> getResultDataList() {
        return resultDataList;
    }

    public void setResultDataList(List<TestDataResult> resultDataList) {
        this.resultDataList = resultDataList;
    }

    public List<TestPlanResult> getResultPlanList() {
        return ResultPlanList;
    }

    public void setResultPlanList(List<TestPlanResult> resultPlanList) {
        ResultPlanList = resultPlanList;
    }

    public List<TestDataResult> getCurrentResultDataList() {
        return CurrentResultDataList;
    }

    public void setCurrentResultDataList(List<TestDataResult> currentResultDataList) {
        CurrentResultDataList = currentResultDataList;
    }

    public TestPlanResult getNextResultPlan() {
        return nextResultPlan;
    }

    public void setNextResultPlan(TestPlanResult nextResultPlan) {
        this.nextResultPlan = nextResultPlan;
    }

    public int getTestState() {
        return testState;
    }

    public void setTestState(int testState) {
        this.testState = testState;
    }
}
