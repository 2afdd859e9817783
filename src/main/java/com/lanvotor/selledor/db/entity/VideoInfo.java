/*
 * Maps one row of VIDEO_INFO through ORMLite, with a nullable path string, a Long lastPlayTime and
 * a playActivity string. Because useGetSet is true, each field is read and written through its
 * getter and setter.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VIDEO_INFO")
public class VideoInfo extends BaseEntity {

	public static final String PATH = "path";
	public static final String LAST_PLAYTIME = "last_playtime";
	public static final String PLAY_ACTIVITY = "play_activity";

	@DatabaseField(useGetSet = true, columnName = PATH, canBeNull = true, dataType = DataType.STRING)
	private String path;

	/**
	 * A Long object rather than long, so an unset value is stored and read back as null instead of
	 * zero.
	 */
	@DatabaseField(useGetSet = true, columnName = LAST_PLAYTIME, canBeNull = true, dataType = DataType.LONG_OBJ)
	private Long lastPlayTime;

	@DatabaseField(useGetSet = true, columnName = PLAY_ACTIVITY, canBeNull = true, dataType = DataType.STRING)
	private String playActivity;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(Long lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}

	public String getPlayActivity() {
		return playActivity;
	}

	public void setPlayActivity(String playActivity) {
		this.playActivity = playActivity;
	}

}
