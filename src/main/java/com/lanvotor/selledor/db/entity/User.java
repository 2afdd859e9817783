/*
 * Maps the USER table's username, password and token on top of BaseEntity's id, timestamps and
 * delete flag. Every column is nullable and has no initial value, so a User with only username set
 * works as a BaseDao.queryForMatching probe that filters on username alone.
 */
package com.lanvotor.selledor.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户: 登录手机号, 密码, 令牌. The table holds the one logged-in account.
 */
@DatabaseTable(tableName = "USER")
public class User extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String TOKEN = "token";

	/**
	 * useGetSet makes ORMLite read and write these columns through the getters and setters below
	 * instead of the fields.
	 */
	@DatabaseField(canBeNull = true, columnName = USERNAME, useGetSet = true, dataType = DataType.STRING)
	private String username;

	@DatabaseField(canBeNull = true, columnName = PASSWORD, useGetSet = true, dataType = DataType.STRING)
	private String password;

	@DatabaseField(canBeNull = true, columnName = TOKEN, useGetSet = true, dataType = DataType.STRING)
	private String token;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
