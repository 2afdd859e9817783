/*
 * Maps one TEST_DATA_PERIOD row: start and end timestamps, a progress status, a result status with
 * its text, and a server number, all nullable and accessed through their getters and setters. The
 * stages of the period sit in an unannotated set that ORMLite neither saves nor fills. The stored
 * link runs the other way, through each stage's period_id column. Equality and hashing use only
 * the inherited id.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * 检测段结果
 * */
@DatabaseTable(tableName = "TEST_DATA_PERIOD")
public class TestDataPeriod extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	//状态值
	public static final int PERIOD_UNTEST = 0;
	/**
	 * These are the values for status: untested, in progress and finished. The field is a nullable
	 * Integer, and nothing here checks that it holds one of them.
	 */
	public static final int PERIOD_TESTING = 1;
	public static final int PERIOD_FINISH = 2;
	
	//字段名称
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String STATUS = "status";
	public static final String OVER_STATUS = "over_status";
	public static final String OVER_SUGGEST = "over_suggest";
	public static final String SERVER_NUM = "server_num";
	
	/*
	 * 属性
	 * */
	@DatabaseField(canBeNull=true,columnName=START_TIME,useGetSet=true,dataType=DataType.TIME_STAMP)
	private Timestamp startTime;

	/**
	 * Nothing here requires startTime to come before endTime, and either one may be null.
	 */
	@DatabaseField(canBeNull=true,columnName=END_TIME,useGetSet=true,dataType=DataType.TIME_STAMP)
	private Timestamp endTime;
	
	@DatabaseField(canBeNull=true,columnName=STATUS,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer status;
	
	@DatabaseField(canBeNull=true,columnName=OVER_STATUS,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer overStatus;
	
	@DatabaseField(canBeNull=true,columnName=OVER_SUGGEST,useGetSet=true,dataType=DataType.STRING)
	private String overSuggest;
	 
	@DatabaseField(canBeNull=true,columnName=SERVER_NUM,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer serverNum;
	
	private Set<TestDataStage> testDataStageSet = new HashSet<TestDataStage>();
	
	/**
	 * 设置检测段开始时间
	 * @param startTime 开始时间
	 */
	public void setStartTime(Timestamp startTime) {  
		this.startTime = startTime;
	}
	
	/**
	 * 获取检测段开始时间

	 * */
	public Timestamp getStartTime() {  
		return startTime;
	}
	
	/**
	 * 设置检测段结束时间

	 * */
	public void setEndTime(Timestamp endTime) {  
		this.endTime = endTime;
	}
	
	/**
	 * 获取检测段结束时间

	 * */
	public Timestamp getEndTime() {  
		return endTime;
	}
	
	/**
	 * 设置检测段状态值
	 * @param status 状态值
	 * */
	public void setStatus(Integer status) {  
		this.status = status;
	}
	
	/**
	 * 获取检测段状态值

	 * */
	public Integer getStatus() {  
		return this.status;
	}
	
	/**
	 * 设置检测结果
	 * @param overStatus 检测结果状态值
	 * */
	public void setOverStatus(Integer overStatus) {  
		this.overStatus = overStatus;
	}
	
	/**
	 * 获取检测节结果状态值
	 * */
	public Integer getOverStatus() {  
		return this.overStatus;
	}
	
	/**
	 * 设置检测节结果症状
	 * @param overSuggest 检测结果症状
	 * */
	public void setOverSuggest(String overSuggest) {  
		this.overSuggest = overSuggest;
	}
	
	/**
	 * 获取检测节结果症状
	 * */
	public String getOverSuggest() {  
		return this.overSuggest;
	}
	
	/**
	 * 设置服务器中本地序号
	 * @param serverNum 服务器中本地序号
	 * */
	public void setServerNum(Integer serverNum) {  
		this.serverNum = serverNum;
	}
	
	/**
	 * 获取服务器中本地序号
	 * */
	public Integer getServerNum() {  
		return this.serverNum;
	}
	
	/**
	 * 设置某检测段的检测阶段集合
	 * @param testDataStageSet 检测阶段集合
	 */
	public void setTestDataStageSet(Set<TestDataStage> testDataStageSet){
		// Keeps the caller's set reference, so a null argument makes addTestDataStage throw
		// NullPointerException.
		this.testDataStageSet = testDataStageSet;
	}
	
	/**
	 * 为某个检测段添加检测阶段
	 * @param testDataStage 检测阶段
	 */
	public void addTestDataStage(TestDataStage testDataStage){
		// This does not set the stage's period, which is the link that gets stored. Because stages
		// compare by id, a second stage with a null id is not added while one is already present.
		this.testDataStageSet.add(testDataStage);
	}
	
	/**
	 * 获取某个检测段的检测阶段集合
	 * @return 检测阶段集合
	 */
	public Set<TestDataStage> getTestDataStageSet(){
		// Returns the live set, not a copy.
		return this.testDataStageSet;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes to 31, and an id whose hashCode is 7 gives 38.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		
		if (obj == null){
			return false;
		}
		
		if (getClass() != obj.getClass()){
			return false;
		}
		
		TestDataPeriod other = (TestDataPeriod) obj;
		if (id == null) {
			if (other.id != null){
				return false;
			}
		} else if (!id.equals(other.id)){
			return false;
		}
		
		return true;
	} 
}
