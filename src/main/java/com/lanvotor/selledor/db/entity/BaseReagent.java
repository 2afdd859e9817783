/*
 * Maps one BASE_REAGENT row through ORMLite. Each annotated field is a nullable column named by
 * the matching constant, and useGetSet=true makes ORMLite read and write it through the getter and
 * setter pairs below. The two sets carry no annotation, so ORMLite neither saves nor loads them;
 * they only hold objects a caller attaches in memory. Hashing and equality rest on the inherited
 * id alone.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashSet;
import java.util.Set;

/**
 * 试剂
 * */
@DatabaseTable(tableName = "BASE_REAGENT")
public class BaseReagent extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	//字段名称
	public static final String REAGENT_NAME = "reagent_name";
	/**
	 * These strings are the column names the annotations use, so a query that names a column can
	 * use the same constant instead of repeating the text.
	 */
	public static final String REAGENT_ENNAME = "reagent_enname";
	public static final String REAGENT_TITLE = "reagent_title";
	public static final String REAGENT_UNIT = "reagent_unit";
	public static final String REAGENT_BARCODE = "reagent_barcode";
	public static final String TEST_DURATION = "test_duration";
	public static final String REFERENCE_VALUE = "reference_value";
	public static final String RANGE_BEGIN = "range_begin";
	public static final String RANGE_END = "range_end";
	public static final String IS_QUALITATIVE = "is_qualitative";
 	
	//属性
	@DatabaseField(canBeNull=true,columnName=REAGENT_NAME,useGetSet=true,dataType=DataType.STRING)
	private String reagentName;
	
	/**
	 * With useGetSet=true ORMLite finds the accessors from the field name (getReagentEnName and
	 * setReagentEnName here), so renaming a field without its getter and setter, or the reverse,
	 * breaks the mapping.
	 */
	@DatabaseField(canBeNull=true,columnName=REAGENT_ENNAME,useGetSet=true,dataType=DataType.STRING)
	private String reagentEnName;
	
	@DatabaseField(canBeNull=true,columnName=REAGENT_TITLE,useGetSet=true,dataType=DataType.STRING)
	private String reagentTitle;
	
	@DatabaseField(canBeNull=true,columnName=REAGENT_UNIT,useGetSet=true,dataType=DataType.STRING)
	private String reagentUnit;
	
	@DatabaseField(canBeNull=true,columnName=REAGENT_BARCODE,useGetSet=true,dataType=DataType.STRING)
	private String reagentBarcode;
	
	/**
	 * DOUBLE_OBJ reads SQL NULL back as a null Double, so unboxing testDuration, referenceValue,
	 * rangeBegin or rangeEnd into a double without a null check throws NullPointerException.
	 */
	@DatabaseField(canBeNull=true,columnName=TEST_DURATION,useGetSet=true,dataType=DataType.DOUBLE_OBJ)
	private Double testDuration;

	@DatabaseField(canBeNull=true,columnName=REFERENCE_VALUE,useGetSet=true,dataType=DataType.DOUBLE_OBJ)
	private Double referenceValue;
	
	@DatabaseField(canBeNull=true,columnName=RANGE_BEGIN,useGetSet=true,dataType=DataType.DOUBLE_OBJ)
	private Double rangeBegin;
	
	@DatabaseField(canBeNull=true,columnName=RANGE_END,useGetSet=true,dataType=DataType.DOUBLE_OBJ)
	private Double rangeEnd;
	
	/**
	 * This is a nullable Integer rather than a boolean, and nothing in the class limits which
	 * values it may hold.
	 */
	@DatabaseField(canBeNull=true,columnName=IS_QUALITATIVE,useGetSet=true,dataType=DataType.INTEGER_OBJ)
	private Integer isQualitative;
	
	//对象
	private Set<TestDataResult> testDataResultSet = new HashSet<TestDataResult>();
	/**
	 * Neither set is annotated, so a reagent loaded from the database always starts with both sets
	 * empty.
	 */
	private Set<TestPlanResult> testPlanResultSet = new HashSet<TestPlanResult>();
	
	/**
	 * 设置试剂名称
	 * */
	public void setReagentName(String reagentName){
		this.reagentName = reagentName;
	}
	
	/**
	 * 获取试剂名称
	 * */
	public String getReagentName(){
		return this.reagentName;
	}
	
	/**
	 * 设置试剂缩写名称
	 * */
	public void setReagentEnName(String reagentEnName){
		this.reagentEnName = reagentEnName;
	}
	
	/**
	 * 获取试剂缩写名称
	 * */
	public String getReagentEnName(){
		return this.reagentEnName;
	}
	/**
	 * 获取试剂title
	 * */
	public String getReagentTitle() {
		return reagentTitle;
	}
	/**
	 * 设置试剂title
	 * */
	public void setReagentTitle(String reagentTitle) {
		this.reagentTitle = reagentTitle;
	}
	
	/**
	 * 设置试剂条码  
	 * @param reagentBarcode 试剂条码 
	 */
	public void setReagentBarcode(String reagentBarcode){
		this.reagentBarcode = reagentBarcode;
	}
	
	/**
	 * 获取试剂条码  
	 */
	public String getReagentBarcode(){
		return this.reagentBarcode;
	}
	
	/**
	 * 设置检测时长  
	 * @param testDuration 检测时长 
	 */
	public void setTestDuration(Double testDuration){
		this.testDuration = testDuration;
	}
	
	/**
	 * 获取检测时长  
	 */
	public Double getTestDuration(){
		return this.testDuration;
	}
	
	/**
	 * 设置检测单位  
	 * @param reagentUnit 检测单位 
	 */
	public void setReagentUnit(String reagentUnit){
		this.reagentUnit = reagentUnit;
	}
	
	/**
	 * 获取检测单位  
	 */
	public String getReagentUnit(){
		return this.reagentUnit;
	}
	
	/**
	 * 设置参考值 
	 * @param referenceValue 参考值 
	 */
	public void setReferenceValue(Double referenceValue){
		this.referenceValue = referenceValue;
	}
	
	/**
	 * 获取参考值  
	 */
	public Double getReferenceValue(){
		return this.referenceValue;
	}
	
	/**
	 * 设置开始值 
	 * @param rangeBegin 开始值 
	 */
	public void setRangeBegin(Double rangeBegin){
		this.rangeBegin = rangeBegin;
	}
	
	/**
	 * 获取开始值  
	 */
	public Double getRangeBegin(){
		return this.rangeBegin;
	}
	
	/**
	 * 设置结束值 
	 * @param rangeEnd 结束值 
	 */
	public void setRangeEnd(Double rangeEnd){
		this.rangeEnd = rangeEnd;
	}
	
	/**
	 * 获取结束值  
	 */
	public Double getRangeEnd(){
		return this.rangeEnd;
	}
	
	/**
	 * 设置是否是定性值
	 * @param isQualitative 是否是定性
	 */
	public void setIsQualitative(Integer isQualitative){
		this.isQualitative = isQualitative;
	}
	
	/**
	 * 获取是否是定性值
	 * */
	public Integer getIsQualitative(){
		return this.isQualitative;
	}
	
	/**
	 * 设置测试数据结果集合
	 * @param testDataResultSet 测试数据结果集合
	 */
	public void setTestDataResultSet(Set<TestDataResult> testDataResultSet){
		// This stores the caller's set itself, not a copy. Passing null makes a later
		// addTestDataResult throw NullPointerException.
		this.testDataResultSet = testDataResultSet;
	}
	
	/**
	 * 为测试数据结果集合添加一条测试数据结果
	 * @param testDataResult 测试数据结果
	 */
	public void addTestDataResult(TestDataResult testDataResult){
		// Adding a result here does not set that result's reagent link, and that link is the
		// column actually stored.
		this.testDataResultSet.add(testDataResult);
	}
	
	/**
	 * 获取测试数据结果集合
	 * */
	public Set<TestDataResult> getTestDataResultSet(){
		// Returns the live set, so anything a caller adds or removes changes this reagent's
		// collection.
		return this.testDataResultSet;
	}
	
	/**
	 * 设置测试计划结果集合
	 * @param testPlanResultSet 测试计划结果集合
	 */
	public void setTestPlanResultSet(Set<TestPlanResult> testPlanResultSet){
		this.testPlanResultSet = testPlanResultSet;
	}
	
	/**
	 * 为测试计划结果集合添加一条测试计划结果
	 * @param testPlanResult 测试计划结果
	 */
	public void addTestPlanResult(TestPlanResult testPlanResult){
		this.testPlanResultSet.add(testPlanResult);
	}
	
	/**
	 * 获取测试计划结果集合
	 * */
	public Set<TestPlanResult> getTestPlanResultSet(){
		return this.testPlanResultSet;
	}
	
	@Override
	public int hashCode() {
		// Only id feeds the hash. A null id gives 31, and an id whose hashCode is 5 gives 31 * 1 +
		// 5 = 36.
		final int prime = 31;
		int result = 1;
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
		
		BaseReagent other = (BaseReagent) obj;
		// Two reagents whose ids are both null compare equal, so a hash set keeps only the first
		// of several such reagents.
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
