/*
 * Holds the phone-number username and password for a login; both stay null until set.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 登录请求
 */
public class LoginReqBean {
    private String username;//用户名（手机号）
    private String password;//密码

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
