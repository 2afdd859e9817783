/*
 * Maps one BASE_TESTTYPE row through ORMLite: two nullable string columns, each accessed through
 * its getter and setter. An unannotated set of stages lives only in memory and is never saved or
 * loaded. Equality and hashing use only the inherited id.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashSet;
import java.util.Set;

/**
 *检测段_基础信息
 *
 *
 * */
@DatabaseTable(tableName = "BASE_TESTTYPE")
public class BaseTestType extends BaseEntity {
	private static final long serialVersionUID = 1L;
	//字段名称
	public static final String TESTTYPE_NAME = "test_type_name";
	public static final String TESTTYPE_ENNAME = "test_type_enname";
	 
	//属性
	@DatabaseField(canBeNull=true,columnName=TESTTYPE_NAME,useGetSet=true,dataType=DataType.STRING)
	private String testTypeName;
	
	@DatabaseField(canBeNull=true,columnName=TESTTYPE_ENNAME,useGetSet=true,dataType=DataType.STRING)
	private String testTypeEnName;
	
	//对象
	private Set<TestDataStage> testDataStageSet=new HashSet<TestDataStage>();
	
	/**
	 * 设置检测段名称
	 * */
	public void setTestTypeName(String testTypeName){
		this.testTypeName = testTypeName;
	}
	
	/**
	 * 获取检测段名称
	 * */
	public String getTestTypeName(){
		return this.testTypeName;
	}
	
	/**
	 * 设置检测段缩写名称
	 * */
	public void setTestTypeEnName(String testTypeEnName){
		this.testTypeEnName = testTypeEnName;
	}
	
	/**
	 * 获取检测段缩写名称
	 * */
	public String getTestTypeEnName(){
		return this.testTypeEnName;
	}
	
	/**
	 * 设置检测阶段集合
	 * @param testDataStageSet 检测阶段集合
	 * */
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
		// Stages compare by id, so while the set holds a stage with a null id, another stage with
		// a null id is treated as a duplicate and not added. This call also leaves the stage's own
		// testtype_id link untouched.
		this.testDataStageSet.add(testDataStage);
	}
	
	/**
	 * 获取某个检测段的检测阶段集合
	 * @return 检测阶段集合
	 */
	public Set<TestDataStage> getTestDataStageSet(){
		return this.testDataStageSet;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes to 31, which agrees with equals treating two null ids as equal.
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
		
		BaseTestType other = (BaseTestType) obj;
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
