/*
 * Carries the phone-number username and the new password. Set the old password only for a change;
 * leaving it unset keeps it null for the forgotten-password case.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 修改密码请求；忘记密码时不带oldPassword
 */
public class ChangePassWordReqBean {
    private String username;//用户名（手机号）
    private String password;//新密码
    private String oldPassword;//原密码

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
