/*
 * Maps one stage of a plan period to TEST_PLAN_STAGE through ORMLite. A stage holds start and end
 * timestamps, a server sid and number, an Integer status using the PLAN_STAGE_* codes, and foreign
 * links to its BaseTestType and owning TestPlanPeriod. The plan_period_id column is what ties
 * stages to a period in the database, since TestPlanPeriod's own stage set lives only in memory.
 * TestPlanResult rows point at a stage through their plan_stage_id column. Equality and hashing
 * depend only on the inherited id.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

/**
 * 本地保存具体计划内的各个阶段计划
 */
@DatabaseTable(tableName = "TEST_PLAN_STAGE")
public class TestPlanStage extends BaseEntity {

	/**
	 * 阶段计划开始时间
	 */
	public static final String PLAN_START_TIME         = "plan_start_time";
	
	/**
	 * 阶段计划结束时间
	 */
	public static final String PLAN_END_TIME           = "plan_end_time";

	/**
	 * 服务器返回的计划Sid
	 */
	public static final String SERVER_SID              = "server_sid";
	
	/**
	 * 服务器推送过来的计划编号
	 */
	public static final String SERVER_NUM                     = "server_num";
	
	/**
	 * 计划状态字段
	 */
	public static final String STATUS                         = "status";
	
	/**
	 * 测试阶段所属具体计划期的外键字段
	 */
	public static final String PLAN_PERIOD_ID                 = "plan_period_id";
	
	/**
	 * 测试类型字段
	 */
	public static final String TESTTYPE_ID                 = "testtype_id";

	/**
	 * 定义TestPlanStage的status字段状态
	 */
	public static final int PLAN_STAGE_UNTEST             = 0;            // 此计划阶段尚未开始测试
	public static final int PLAN_STAGE_TESTING            = 1;            // 此计划阶段正在进行测试
	public static final int PLAN_STAGE_FINISH             = 2;            // 此计划阶段测试已完成

	@DatabaseField(columnName = TESTTYPE_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
	private BaseTestType baseTestType;
	
	/**
	 * Auto-refresh fills the period's columns on read. The period's testPlanStageSet is not loaded
	 * from the database, so a period reached through this field starts with an empty set.
	 */
	@DatabaseField(columnName = PLAN_PERIOD_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
	private TestPlanPeriod testPlanPeriod;
	
	/**
	 * Both times are java.sql.Timestamp values in TIME_STAMP columns, and each may be null on its
	 * own.
	 */
	@DatabaseField(columnName = PLAN_START_TIME, canBeNull = true, useGetSet = true, dataType = DataType.TIME_STAMP)
	private Timestamp planStartTime;
	
	@DatabaseField(columnName = PLAN_END_TIME, canBeNull = true, useGetSet = true, dataType = DataType.TIME_STAMP)
	private Timestamp planEndTime;
	
	@DatabaseField(columnName = SERVER_SID, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer serverSid;
	
	@DatabaseField(columnName = SERVER_NUM, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer serverNum;
	
	/**
	 * The column is nullable and the field is an Integer, so null is possible and is distinct from
	 * PLAN_STAGE_UNTEST.
	 */
	@DatabaseField(columnName = STATUS, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer status;

	public void setPlanStartTime(Timestamp planStartTime) {
		this.planStartTime = planStartTime;
	}

	public Timestamp getPlanStartTime() {
		return planStartTime;
	}

	public void setPlanEndTime(Timestamp planEndTime) {
		this.planEndTime = planEndTime;
	}

	public Timestamp getPlanEndTime() {
		return planEndTime;
	}

	public void setServerSid(Integer serverSid) {
		this.serverSid = serverSid;
	}

	public Integer getServerSid() {
		return serverSid;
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
	
	public void setTestPlanPeriod(TestPlanPeriod testPlanPeriod) {
		this.testPlanPeriod = testPlanPeriod;
	}

	public TestPlanPeriod getTestPlanPeriod() {
		return this.testPlanPeriod;
	}

	public BaseTestType getBaseTestType() {
		return baseTestType;
	}

	public void setBaseTestType(BaseTestType baseTestType) {
		this.baseTestType = baseTestType;
	}

	/**
	 * 31 plus id.hashCode(), or 31 for a null id, consistent with equals, which matches on exact
	 * class and id.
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
		TestPlanStage other = (TestPlanStage) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}
	
	private static final long serialVersionUID = 1L;
}
