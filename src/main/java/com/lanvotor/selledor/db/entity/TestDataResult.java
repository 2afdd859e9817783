/*
 * Maps one TEST_DATA_RESULT row: planned and actual test times, a progress status, a result status
 * and text, two numeric readings, two server numbers, and foreign links to a reagent and a stage.
 * Both links use foreignAutoRefresh, so reading a result also loads its reagent and stage. The
 * stage's own auto-refreshed links can in turn bring in its period and test type, within ORMLite's
 * auto-refresh depth. Unlike the reagent, test type, period and stage classes, this class defines
 * no equals or hashCode of its own.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

/**
 * 检测结果
 * */
@DatabaseTable(tableName = "TEST_DATA_RESULT")
public class TestDataResult extends BaseEntity {
	private static final long serialVersionUID = 1L;
	//状态值
	public static final int RESULT_UNTEST = 0;
	/**
	 * These are the values for status. The field is a nullable Integer, and nothing here limits it
	 * to them.
	 */
	public static final int RESULT_TESTING = 1;
	public static final int RESULT_FINISH = 2;
	
	//字段名称
	public static final String PLAN_TIME = "plan_time";
	public static final String TEST_TIME = "test_time";
	public static final String STATUS = "status";
	public static final String OVER_STATUS = "over_status";
	public static final String OVER_SUGGEST = "over_suggest";
	public static final String GOD = "god";
	public static final String VALUE = "value";
	public static final String SERVER_CODE = "server_code";
	public static final String SERVER_NUM = "server_num";
	public static final String REAGENT_ID = "reagent_id";
	public static final String STAGE_ID = "stage_id";
	public static final String TESTTYPE_ID = "testtype_id";
	
	/**
	 * 属性
	 * */
	@DatabaseField(canBeNull=true,columnName=PLAN_TIME,useGetSet=true,dataType=DataType.TIME_STAMP)
	private Timestamp planTime;
	
	@DatabaseField(canBeNull=true,columnName=TEST_TIME,useGetSet=true,dataType=DataType.TIME_STAMP)
	private Timestamp testTime;
	
	@DatabaseField(canBeNull=true,columnName=STATUS,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer status;
	
	@DatabaseField(canBeNull=true,columnName=OVER_STATUS,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer overStatus;
	
	@DatabaseField(canBeNull=true,columnName=OVER_SUGGEST,useGetSet=true,dataType=DataType.STRING)
	private String overSuggest;
	
	/**
	 * DOUBLE_OBJ reads an empty column back as null, so unboxing god or value without a null check
	 * throws NullPointerException.
	 */
	@DatabaseField(canBeNull=true,columnName=GOD,useGetSet=true,dataType=DataType.DOUBLE_OBJ)
	private Double god;
	
	@DatabaseField(canBeNull=true,columnName=VALUE,useGetSet=true,dataType=DataType.DOUBLE_OBJ)
	private Double value;
	
	@DatabaseField(canBeNull=true,columnName=SERVER_CODE,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer serverCode;
	
	@DatabaseField(canBeNull=true,columnName=SERVER_NUM,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer serverNum;
	
	/**
	 * 外键
	 * */
	@DatabaseField(canBeNull=true,columnName=REAGENT_ID,foreign=true,foreignAutoRefresh=true)
	private BaseReagent baseReagent ;
	
	/**
	 * The column stores only the linked stage's id. Neither foreign field sets useGetSet, so
	 * ORMLite assigns these fields directly and the accessor names below play no part in the
	 * mapping.
	 */
	@DatabaseField(canBeNull=true,columnName=STAGE_ID,foreign=true,foreignAutoRefresh=true)
	private TestDataStage testDataStage;
	  
	/**
	 * 设置检测阶段
	 * */
	public void setStorgeTestDataStage(TestDataStage testDataStage){
		// This sets only this side of the link. The stage's in-memory result set is not updated,
		// and the stage's id becomes the stored stage_id when this result is saved.
		this.testDataStage = testDataStage;
	}
	
	/**
	 * 获取检测阶段
	 * */
	public TestDataStage getStorgeTestDataStage(){
		return this.testDataStage;
	}
	
	/**
	 * 设置试剂
	 * */
	public void setReagentBaseReagent(BaseReagent baseReagent){
		// In the same way, this links the reagent without adding the result to the reagent's
		// result set.
		this.baseReagent = baseReagent;
	}
	
	/**
	 * 获取试剂
	 * */
	public BaseReagent getReagentBaseReagent(){
		return this.baseReagent;
	}
	
	/**
	 * 设置预计检测时间
	 * @param  planTime 预计检测时间
	 * */
	public void setPlanTime(Timestamp planTime) {  
		// planTime and testTime are separate nullable timestamps, and nothing here relates one to
		// the other.
		this.planTime = planTime;
	}
	
	/**
	 * 获取计划检测时间
	 */
	public Timestamp getPlanTime() {  
		return this.planTime;
	}
	
	/**
	 * 设置真实检测时间
	 * @param  testTime 真实检测时间
	 * */
	public void setTestTime(Timestamp testTime) {  
		this.testTime = testTime;
	}
	
	/**
	 * 获取真实检测时间
	 */
	public Timestamp getTestTime() {  
		return this.testTime;
	}
	
	/**
	 * 设置检测指标状态
	 * @param status 状态
	 * */
	public void setStatus(Integer status) {  
		this.status = status;
	}
	
	/**
	 * 获取检测指标状态
	 */
	public Integer getStatus() {  
		return this.status;
	}
	
	/**
	 * 设置结果的结果状态
	 * @param  overStatus 状态
	 * */
	public void setOverStatus(Integer overStatus) {  
		this.overStatus = overStatus;
	}
	
	/**
	 * 获取结果的结果状态
	 * */
	public Integer getOverStatus() {  
		return this.overStatus;
	}
	
	/**
	 * 设置结果的结果信息
	 * @param  overSuggest 结果信息
	 * */
	public void setOverSuggest(String overSuggest) {  
		this.overSuggest = overSuggest;
	}
	
	/**
	 * 获取结果的结果信息
	 */
	public String getOverSuggest() {  
		return this.overSuggest;
	}

	/**
	 * 设置环境温度
	 * @param  god 环境温度
	 * */
	public void setGod(Double god) {  
		this.god = god;
	}
	
	/**
	 * 获取环境温度
	 */
	public Double getGod() {  
		return this.god;
	}
	
	/**
	 * 设置测试结果值
	 * @param  value 测试结果值
	 * */
	public void setValue(Double value) {  
		this.value = value;
	}
	
	/**
	 * 获取测试结果值
	 */
	public Double getValue() {  
		return this.value;
	}
	
	/**
	 * 设置服务器中生成的流水号
	 * @param  serverCode 服务器中生成的流水号
	 * */
	public void setServerCode(Integer serverCode) {  
		this.serverCode = serverCode;
	}
	
	/**
	 * 获取服务器中生成的流水号
	 */
	public Integer getServerCode() {  
		return this.serverCode;
	}
	
	/**
	 * 设置服务器中生成的本地序号
	 * @param  serverNum 服务器序号
	 * */
	public void setServerNum(Integer serverNum) {  
		this.serverNum = serverNum;
	}
	
	/**
	 * 获取服务器中生成的本地序号
	 */
	public Integer getServerNum() {  
		return this.serverNum;
	} 
}
