/*
 * Maps one TEST_DATA_STAGE row that sits between a period and its results. The stored period_id
 * and testtype_id columns link the stage to a TestDataPeriod and a BaseTestType, and
 * TestDataResult rows point back to it through their own stage_id. Both foreign links
 * auto-refresh, so a stage read from the database arrives with its period and test type loaded.
 * Its result set has no annotation and lives only in memory. Equality and hashing use the
 * inherited id alone, which also decides how stages behave inside the period's and test type's
 * hash sets.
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
 * 检测阶段结果
 * */
@DatabaseTable(tableName = "TEST_DATA_STAGE")
public class TestDataStage extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	//状态值
	public static final int STAGE_UNTEST = 0;
	/**
	 * These values are for status. overStatus uses the separate 1 to 3 values below, so the two
	 * ranges overlap and must not be mixed up: 1 means in progress for status but normal for
	 * overStatus.
	 */
	public static final int STAGE_TESTING = 1;
	public static final int STAGE_FINISH = 2;
	
	//阶段的结果状态值,普通(1)，异常(2)，漏检(3)
	public static final int STAGE_OVER_NORMAL = 1;
	public static final int STAGE_OVER_ABNORMAL = 2;
	public static final int STAGE_OVER_UNDETECTED = 3;
	
	//字段名称
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String STATUS = "status";
	public static final String OVER_STATUS = "over_status";
	public static final String OVER_SUGGEST = "over_suggest";
	public static final String SERVER_CODE = "server_code";
	public static final String SERVER_NUM = "server_num";
	public static final String TESTTYPE_ID = "testtype_id";
	public static final String PERIOD_ID = "period_id";
	
	/*
	 * 属性
	 * */
	@DatabaseField(canBeNull=true,columnName=START_TIME,useGetSet=true,dataType=DataType.TIME_STAMP)
	private Timestamp startTime;

	@DatabaseField(canBeNull=true,columnName=END_TIME,useGetSet=true,dataType=DataType.TIME_STAMP)
	private Timestamp endTime;
	
	@DatabaseField(canBeNull=true,columnName=STATUS,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer status;
	
	@DatabaseField(canBeNull=true,columnName=OVER_STATUS,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer overStatus;
	
	@DatabaseField(canBeNull=true,columnName=OVER_SUGGEST,useGetSet=true,dataType=DataType.STRING)
	private String overSuggest;

	@DatabaseField(canBeNull=true,columnName=SERVER_CODE,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer serverCode;
	
	@DatabaseField(canBeNull=true,columnName=SERVER_NUM,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer serverNum;
	
	/**
	 * Neither foreign field sets useGetSet, so ORMLite assigns them directly and the accessors
	 * below take no part in the mapping.
	 */
	@DatabaseField(canBeNull=true,columnName=TESTTYPE_ID,foreign=true,foreignAutoRefresh=true)
	private BaseTestType baseTestType ;
	
	@DatabaseField(canBeNull=true,columnName=PERIOD_ID,foreign=true,foreignAutoRefresh=true)
	private TestDataPeriod testDataPeriod;
	
	private Set<TestDataResult> testDataResultSet=new HashSet<TestDataResult>();
	
	/**
	 * This sets only the stored link and leaves the period's in-memory stage set unchanged.
	 */
	public void setProTestDataPeriod(TestDataPeriod testDataPeriod){
		this.testDataPeriod = testDataPeriod;
	}
	
	public TestDataPeriod getProTestDataPeriod(){
		return this.testDataPeriod;
	}
	
	public void setBaseTestType(BaseTestType baseTestType){
		this.baseTestType = baseTestType;
	}
	
	public BaseTestType getBaseTestType(){
		return this.baseTestType;
	}
	/**
	 * 设置检测阶段开始时间
	 * @param startTime 开始时间
	 * */
	public void setStartTime(Timestamp startTime) {  
		this.startTime = startTime;
	}
	
	/**
	 * 获取检测阶段开始时间

	 * */
	public Timestamp getStartTime() {  
		return this.startTime;
	}
	
	/**
	 * 设置检测阶段结束时间

	 * */
	public void setEndTime(Timestamp endTime) {  
		this.endTime = endTime;
	}
	
	/**
	 * 获取检测阶段结束时间

	 * */
	public Timestamp getEndTime() {  
		return this.endTime;
	}
	
	/**
	 * 设置检测阶段状态值
	 * @param status 状态值
	 * */
	public void setStatus(Integer status) {  
		this.status = status;
	}
	
	/**
	 * 获取检测阶段状态值

	 * */
	public Integer getStatus() {  
		return this.status;
	}
	
	/**
	 * 设置检测阶段结果状态
	 * @param overStatus 状态值
	 * */
	public void setOverStatus(Integer overStatus) {  
		this.overStatus = overStatus;
	}
	
	/**
	 * 获取检测阶段结果状态

	 * */
	public Integer getOverStatus() {  
		return this.overStatus;
	}
	
	/**
	 * 设置检测阶段结果症状
	 * @param overSuggest 结果症状
	 * */
	public void setOverSuggest(String overSuggest) {  
		this.overSuggest = overSuggest;
	}
	
	/**
	 * 获取检测阶段结果症状

	 * */
	public String getOverSuggest() {  
		return this.overSuggest;
	}
	
	/**
	 * 设置服务器中生成的流水号

	 * */
	public void setServerCode(Integer serverCode) {  
		this.serverCode = serverCode;
	}
	
	/**
	 * 获取服务器中生成的流水号

	 * */
	public Integer getServerCode() {  
		return this.serverCode;
	}
	
	/**
	 * 设置服务器中生成的本地序号

	 * */
	public void setServerNum(Integer serverNum) {  
		this.serverNum = serverNum;
	}
	
	/**
	 * 获取服务器中生成的本地序号

	 * */
	public Integer getServerNum() {  
		return this.serverNum;
	}
	
	/**
	 * 设置某检测阶段下的测试数据结果集合
	 * @param testDataResultSet 测试数据结果集合
	 */
	public void setTestDataResultSet(Set<TestDataResult> testDataResultSet){
		// Keeps the caller's set reference, so a null argument makes addTestDataResult throw
		// NullPointerException.
		this.testDataResultSet = testDataResultSet;
	}
	
	/**
	 * 为某个检测阶段添加一条测试数据结果
	 * @param testDataResult 测试数据结果
	 */
	public void addTestDataResult(TestDataResult testDataResult){
		// The result is added as given, without setting its stage link. Whether a duplicate is
		// dropped depends on the equals and hashCode that TestDataResult inherits, since this code
		// defines none for it.
		this.testDataResultSet.add(testDataResult);
	}
	
	/**
	 * 获取某个检测阶段的测试数据结果集合
	 * @return 某个检测阶段的测试数据结果集合
	 */
	public Set<TestDataResult> getTestDataResultSet(){
		// Returns the live set, so changes made through it affect this stage.
		return this.testDataResultSet;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes to 31. All stages with a null id therefore share one bucket and, by
		// equals, count as the same element.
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
		
		// Comparing with getClass means a subclass instance never equals a TestDataStage, even
		// when both have the same id.
		if (getClass() != obj.getClass()){
			return false;
		}
		
		TestDataStage other = (TestDataStage) obj;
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
