/*
 * Maps a row of TEST_PLAN_PERIOD through ORMLite, with a nullable server number, start timestamp
 * and Integer status, plus an in-memory set of TestPlanStage objects. The set has no
 * @DatabaseField annotation, so ORMLite never stores or loads it. The persisted link runs the
 * other way, through each TestPlanStage's plan_period_id column. Equality and hashing use only the
 * inherited id.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * 本地保存具体计划期内的各个阶段计划
 */
@DatabaseTable(tableName = "TEST_PLAN_PERIOD")
public class TestPlanPeriod extends BaseEntity {
	
	/**
	 * 服务器推送过来的计划编号
	 */
	public static final String SERVER_NUM = "server_num";
	
	/**
	 * 计划开始时间
	 */
	public static final String START_TIME = "start_time";
	
	/**
	 * 状态
	 */
	public static final String STATUS = "status";
	
	/**
	 * 定义TestPlanPeriod的status字段状态
	 */
	public static final int PLAN_PERIOD_UNTEST             = 0;            // 此计划期尚未开始测试
	public static final int PLAN_PERIOD_TESTING            = 1;            // 此计划期正在进行测试
	public static final int PLAN_PERIOD_FINISH             = 2;            // 此计划期测试已完成
	
	@DatabaseField(columnName = SERVER_NUM, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer serverNum;
	
	@DatabaseField(columnName = START_TIME, canBeNull = true, useGetSet = true, dataType = DataType.TIME_STAMP)
	private Timestamp startTime;

	/**
	 * The column is nullable and the field is an Integer, so a row with no status reads back as
	 * null, not PLAN_PERIOD_UNTEST. Callers comparing against the int constants must handle null
	 * before unboxing.
	 */
	@DatabaseField(columnName = STATUS, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer status;
	
	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public void setServerNum(Integer serverNum) {
		this.serverNum = serverNum;
	}

	public Integer getServerNum() {
		return serverNum;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Starts empty for each new instance, including one built by ORMLite on read. Because equals
	 * uses the id, the set keeps one element per distinct id, so stages whose ids are still null
	 * collapse into a single entry. setTestPlanStageSet swaps in the caller's own set, which
	 * addTestPlanStage then mutates.
	 */
	private Set<TestPlanStage> testPlanStageSet = new HashSet<TestPlanStage>();
	
	public void setTestPlanStageSet(Set<TestPlanStage> testPlanStageSet) {
		this.testPlanStageSet = testPlanStageSet;
	}
	
	public void addTestPlanStage(TestPlanStage info) {
		this.testPlanStageSet.add(info);
	}
	
	public Set<TestPlanStage> getTestPlanStageSet() {
		return this.testPlanStageSet;
	}
	
	/**
	 * 31 plus id.hashCode(), or 31 for a null id, consistent with the id-only equals below.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		TestPlanPeriod other = (TestPlanPeriod) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}

	private static final long serialVersionUID = 1L;
}
