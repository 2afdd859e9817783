/*
 * Serializable bundle of the inputs for a test run: result data and plan result lists, the
 * DeviceTestModel settings, the stage data and the test type. Setters keep the passed references
 * as they are, so the lists and the DeviceTestModel are shared with the caller.
 */
package com.lanvotor.selledor.entity.vo;

import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;

import java.io.Serializable;
import java.util.List;

public class TestingParamVo implements Serializable {

	/**
	 * Fixed serial version; DeviceTestModel is itself Serializable, so it is written out as part
	 * of this object.
	 */
	private static final long serialVersionUID = 1L;

	private List<TestDataResult> resultDatas;
	private List<TestPlanResult> resultPlans;
	private DeviceTestModel deviceTestModel;
	private TestDataStage stageData;
	private BaseTestType testType;

	public BaseTestType getTestType() {
		return testType;
	}

	public void setTestType(BaseTestType testType) {
		this.testType = testType;
	}

	public TestDataStage getStageData() {
		return stageData;
	}

	public void setStageData(TestDataStage stageData) {
		this.stageData = stageData;
	}

	public List<TestDataResult> getResultDatas() {
		return resultDatas;
	}

	public void setResultDatas(List<TestDataResult> resultDatas) {
		this.resultDatas = resultDatas;
	}

	public List<TestPlanResult> getResultPlans() {
		return resultPlans;
	}

	public void setResultPlans(List<TestPlanResult> resultPlans) {
		this.resultPlans = resultPlans;
	}

	public DeviceTestModel getDeviceTestModel() {
		return deviceTestModel;
	}

	public void setDeviceTestModel(DeviceTestModel deviceTestModel) {
		this.deviceTestModel = deviceTestModel;
	}
}
