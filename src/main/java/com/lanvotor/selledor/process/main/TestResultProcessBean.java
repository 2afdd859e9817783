/*
 * Serializable holder pairing a list of test data results with a list of test plan results, both
 * set and read through plain accessors with no copying or checks.
 */
package com.lanvotor.selledor.process.main;

import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestPlanResult;

import java.io.Serializable;
import java.util.List;

public class TestResultProcessBean  implements Serializable{

	/**
	 * The explicit version id keeps the serialized identifier fixed instead of letting the JVM
	 * compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private List<TestDataResult> testDataResultList;
	private List<TestPlanResult> testPlanResultList;
	
	public List<TestDataResult> getTestDataResultList() {
		return testDataResultList;
	}
	public void setTestDataResultList(List<TestDataResult> testDataResultList) {
		this.testDataResultList = testDataResultList;
	}
	public List<TestPlanResult> getTestPlanResultList() {
		return testPlanResultList;
	}
	public void setTestPlanResultList(List<TestPlanResult> testPlanResultList) {
		this.testPlanResultList = testPlanResultList;
	}
	
	
	

}
