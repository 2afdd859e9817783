/*
 * Maps one scheduled test run in TEST_PLAN_RESULT through ORMLite. It links by foreign keys to its
 * TestPlanStage, its BaseReagent and its TestImage, and holds a planned time, timeout, server
 * number, status code and ptype string. Each foreign column stores only the referenced row's id
 * and is auto-refreshed on read, so loading a result also loads the stage, reagent and image up to
 * ORMLite's refresh depth limit. The deprecated testImageSet is not annotated, so it lives only in
 * memory. Equality and hashing use only the inherited id.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

@DatabaseTable(tableName = "TEST_PLAN_RESULT")
public class TestPlanResult extends BaseEntity {

	/**
	 * 计划开始时间
	 */
	public static final String PLAN_TIME  = "plan_time";
	
	/**
	 * 任务超时时间
	 */
	public static final String TIME_OUT  = "time_out";
	
	/**
	 * 服务器推送过来的计划执行结果编号
	 */
	public static final String SERVER_NUM   = "server_num";
	
	/**
	 * 计划类型
	 */
	public static final String PTYPE = "ptype";
	
	/**
	 * 计划状态
	 */
	public static final String STATUS = "status";
	
	/**
	 * 计划状态字段信息
	 */
	public static final int PLAN_RESULT_UNTEST             = 0;            // 此计划尚未执行过
	public static final int PLAN_RESULT_TESTING            = 1;            // 此计划正在执行中
	public static final int PLAN_RESULT_FINISH             = 2;            // 此计划执行完所有内容
	/**
	 * RETEST (3) has no counterpart in TestPlanStage or TestPlanPeriod, whose status codes stop at
	 * 2.
	 */
	public static final int PLAN_RESULT_RETEST             = 3;            // 此计划执行需要重新测试
	
	/**
	 * 字段名
	 */
	public static final String PLAN_STAGE_ID                   = "plan_stage_id";
	public static final String REAGENT_ID                   = "reagent_id";
	public static final String IMAGE_ID                   = "image_id";
	
	/**
	 * 阶段内任务计划执行过程
	 */
	@DatabaseField(columnName = PLAN_STAGE_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
	private TestPlanStage testPlanStage;

	/**
	 * 计划测试试剂
	 */
	@DatabaseField(columnName = REAGENT_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
	private BaseReagent baseReagent;

	/**
	 * 图片
	 */
	@DatabaseField(columnName = IMAGE_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
	private TestImage testImage;

	/**
	 * 任务执行时间
	 */
	@DatabaseField(columnName = PLAN_TIME, canBeNull = true, useGetSet = true, dataType = DataType.TIME_STAMP)
	private Timestamp planTime;

	/**
	 * 任务超时时间
	 */
	@DatabaseField(columnName = TIME_OUT, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer timeOut;

	/**
	 * 服务器推送过来的计划执行结果编号
	 */
	@DatabaseField(columnName = SERVER_NUM, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer serverNum;

	/**
	 * 计划执行状态，0 - 未开始，1 - 正在测，2 - 已完成，3 - 需重新测试
	 */
	@DatabaseField(columnName = STATUS, canBeNull = true, useGetSet = true, dataType = DataType.INTEGER_OBJ)
	private Integer status;
	
	/**
	 * 计划任务类别，如normal, after
	 */
	@DatabaseField(columnName = PTYPE, canBeNull = true, useGetSet = true, dataType = DataType.STRING)
	private String ptype;
	
	public static final String FINISHED                   = "finished";
	
	/**
	 * 任务类型 - 常规计划
	 */
	public static final String PTYPE_NORMAL               = "normal";
	
	/**
	 * 任务类型 - 测绒后检测计划
	 */
	public static final String PTYPE_AFTER               = "after";
	
	/**
	 * A plain HashSet kept apart from the single persisted testImage link; nothing here copies
	 * between the two. A result read from the database therefore starts with an empty set,
	 * whatever images point back to it.
	 */
	@Deprecated
	private Set<TestImage> testImageSet = new HashSet<TestImage>();
	
	/**
	 * The foreign column is written from the referenced object's id at save time. This field has
	 * no foreignAutoCreate, so ORMLite does not insert that object for you.
	 */
	public void setBaseReagent(BaseReagent baseReagent) {
		this.baseReagent = baseReagent;
	}

	public BaseReagent getBaseReagent() {
		return baseReagent;
	}

	public void setPlanTime(Timestamp planTime) {
		this.planTime = planTime;
	}

	public Timestamp getPlanTime() {
		return planTime;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	public Integer getTimeOut() {
		return timeOut;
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

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public TestPlanStage getTestPlanStage() {
		return testPlanStage;
	}

	public void setTestPlanStage(TestPlanStage testPlanStage) {
		this.testPlanStage = testPlanStage;
	}
	
	@Deprecated
	public void setTestImageSet(Set<TestImage> testImageSet) {
		this.testImageSet = testImageSet;
	}
	
	@Deprecated
	public void addTestImage(TestImage info) {
		this.testImageSet.add(info);
	}
	
	@Deprecated
	public Set<TestImage> getTestImageSet() {
		return this.testImageSet;
	}
	
	public TestImage getTestImage() {
		return testImage;
	}

	public void setTestImage(TestImage testImage) {
		this.testImage = testImage;
	}


	/**
	 * Same id-based rule as the other entities: 31 plus id.hashCode(), or 31 when id is null.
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
		TestPlanResult other = (TestPlanResult) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}

	private static final long serialVersionUID = 1L;
}
