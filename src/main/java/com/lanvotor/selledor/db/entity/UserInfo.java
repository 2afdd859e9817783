/*
 * Maps a user's profile row in USER_INFO through ORMLite. It holds a nickname, two birthday
 * values, several Long cycle and preferred-time settings, an sms string and the wxOpenId and
 * wxUnionId strings, all nullable, plus a foreign link to a User. Unlike the other entities,
 * equality and hashing come from the linked User, not the row's own id, so two UserInfo objects
 * for the same User compare equal even if their ids differ. Column names come from the public
 * constants, except the foreign key column, which is written out as USERID.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "USER_INFO")
public class UserInfo extends BaseEntity {

	/**
	 * If instances are serialized, changing this value makes previously serialized forms fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3248916907514535560L;

	/**
	 * 字段名定义
	 */
	public static final String NICKNAME = "nickname";
	public static final String GIRLEBIRTHDAY = "girl_birthday";
	public static final String BOYBIRTHDAY = "boy_birthday";
	public static final String CYCLE = "cycle";
	public static final String MINCYCLE = "min_cycle";
	public static final String MAXCYCLE = "max_cycle";
	/**
	 * Some column names differ from the field names: COMMONCYCLE maps to ofen_cycle and
	 * PREFERTESTTIME to test_time. Queries have to use these constants, not names built from the
	 * fields.
	 */
	public static final String COMMONCYCLE = "ofen_cycle";
	public static final String LASTCYCLE = "last_cycle";
	public static final String PREFERTESTTIME = "test_time";
	public static final String PREFERTESTTIMEAM = "test_time_am";
	public static final String SMS = "sms";
	public static final String WXOPENID = "open_id";
	public static final String WXUNIONID = "union_id";

	/**
	 * With foreignAutoCreate, creating this UserInfo also inserts the User first when that User's
	 * id is still unset. There is no foreignAutoRefresh, so a UserInfo read back has a User with
	 * only its id filled in.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, columnName = "USERID", canBeNull = true)
	private User user;

	/**
	 * 昵称
	 */
	@DatabaseField(useGetSet = true, columnName = NICKNAME, canBeNull = true, dataType = DataType.STRING)
	private String nickName;

	/**
	 * 女生生日
	 */
	@DatabaseField(useGetSet = true, columnName = GIRLEBIRTHDAY, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long girlBirthday;

	/**
	 * 男生生日
	 */
	@DatabaseField(useGetSet = true, columnName = BOYBIRTHDAY, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long boyBirthday;

	/**
	 * 设定的周期
	 */
	@DatabaseField(useGetSet = true, columnName = CYCLE, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long cycle;

	/**
	 * 最小排卵期【自动推荐天格式】
	 */
	@DatabaseField(useGetSet = true, columnName = MINCYCLE, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long minCycle;

	/**
	 * 最大排卵期【自动推荐天格式】
	 */
	@DatabaseField(useGetSet = true, columnName = MAXCYCLE, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long maxCycle;

	/**
	 * 常见周期【自动推荐天格式】
	 */
	@DatabaseField(useGetSet = true, columnName = COMMONCYCLE, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long ofenCycle;

	/**
	 * 最后一次日期
	 */
	@DatabaseField(useGetSet = true, columnName = LASTCYCLE, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long lastCycle;

	/**
	 * 首选排卵期开始时间
	 */
	@DatabaseField(useGetSet = true, columnName = PREFERTESTTIME, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long preferTestTime;
	
	/**
	 * 用户推送设定时间（上午）
	 */
	@DatabaseField(useGetSet = true, columnName = PREFERTESTTIMEAM, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long preferTestTimeAm;

	/**
	 * 用户获取手机短信内容
	 */
	@DatabaseField(useGetSet = true, columnName = SMS, canBeNull = true, dataType = DataType.STRING)
	private String sms;

	/**
	 * Plain nullable strings. Because useGetSet is true, ORMLite goes through their getters and
	 * setters, so renaming a field without renaming its accessors breaks the mapping.
	 */
	@DatabaseField(useGetSet = true, columnName = WXOPENID, canBeNull = true, dataType = DataType.STRING)
	private String wxOpenId;

	@DatabaseField(useGetSet = true, columnName = WXUNIONID, canBeNull = true, dataType = DataType.STRING)
	private String wxUnionId;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Long getGirlBirthday() {
		return girlBirthday;
	}

	public void setGirlBirthday(Long girlBirthday) {
		this.girlBirthday = girlBirthday;
	}

	public Long getBoyBirthday() {
		return boyBirthday;
	}

	public void setBoyBirthday(Long boyBirthday) {
		this.boyBirthday = boyBirthday;
	}

	public Long getCycle() {
		return cycle;
	}

	public void setCycle(Long cycle) {
		this.cycle = cycle;
	}

	public Long getMinCycle() {
		return minCycle;
	}

	public void setMinCycle(Long minCycle) {
		this.minCycle = minCycle;
	}

	public Long getMaxCycle() {
		return maxCycle;
	}

	public void setMaxCycle(Long maxCycle) {
		this.maxCycle = maxCycle;
	}

	public Long getOfenCycle() {
		return ofenCycle;
	}

	public void setOfenCycle(Long ofenCycle) {
		this.ofenCycle = ofenCycle;
	}

	public Long getLastCycle() {
		return lastCycle;
	}

	public void setLastCycle(Long lastCycle) {
		this.lastCycle = lastCycle;
	}

	public Long getPreferTestTime() {
		return preferTestTime;
	}

	public void setPreferTestTime(Long preferTestTime) {
		this.preferTestTime = preferTestTime;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	public String getWxUnionId() {
		return wxUnionId;
	}

	public void setWxUnionId(String wxUnionId) {
		this.wxUnionId = wxUnionId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 31 plus user.hashCode(), or 31 when no User is linked, so the result depends on User's own
	 * hashCode. Setting or replacing the user later changes the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + ((user == null) ? 0 : user.hashCode());
	}
	
	/**
	 * useGetSet on preferTestTimeAm needs this pair, and ORMLite finds them by name.
	 */
	public void setPreferTestTimeAm(Long preferTestTimeAm) {
		this.preferTestTimeAm = preferTestTimeAm;
	}

	public Long getPreferTestTimeAm() {
		return preferTestTimeAm;
	}

	/**
	 * Equal only for exactly the same class with both users null or user.equals(other.user) true.
	 * Other fields such as nickName and cycle are not compared, so two profiles with different
	 * data but the same User are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		
		if (getClass() != obj.getClass()) return false;
		UserInfo other = (UserInfo) obj;
		if (user == null) {
			if (other.user != null) return false;
		} else if (!user.equals(other.user)) return false;
		
		return true;
	}
}
