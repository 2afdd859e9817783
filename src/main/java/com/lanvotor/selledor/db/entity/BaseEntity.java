package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 实体基类: id, 创建时间, 更新时间, 删除标记. ORMLite reads these superclass fields into every
 * table. No field has an initial value, because queryForMatching turns every non-null field into a
 * condition.
 */
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ID = "id";
	public static final String CREATE_TIME = "create_time";
	public static final String UPDATE_TIME = "update_time";
	public static final String DEL_FLAG = "del_flag";

	@DatabaseField(generatedId = true, columnName = ID)
	protected Integer id;

	@DatabaseField(canBeNull = true, columnName = CREATE_TIME, dataType = DataType.TIME_STAMP)
	private Timestamp createTime;

	@DatabaseField(canBeNull = true, columnName = UPDATE_TIME, dataType = DataType.TIME_STAMP)
	private Timestamp updateTime;

	@DatabaseField(canBeNull = true, columnName = DEL_FLAG, dataType = DataType.INTEGER_OBJ)
	private Integer delFlag;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public Integer getDelFlag() {
		return delFlag;
	}
}
