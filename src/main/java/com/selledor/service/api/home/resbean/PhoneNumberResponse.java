/*
 * Returns a username with a numeric status. It also defines four message strings, each paired with
 * the int code it goes with, such as NORMAL_VALUE_120 matching NORMAL_120.
 */
package com.selledor.service.api.home.resbean;

public class PhoneNumberResponse {

    // 用户不存在
    public final static String NORMAL_110 = "用户不存在";
    public final static int NORMAL_VALUE_110 = 110;

    // 用户已被创建
    public final static String NORMAL_120 = "用户已被创建";
    public final static int NORMAL_VALUE_120 = 120;

    // 用户已被绑定
    public final static String NORMAL_130 = "用户已被绑定";
    public final static int NORMAL_VALUE_130 = 130;

    // 用户已被注册
    public final static String NORMAL_140 = "用户已被注册";
    public final static int NORMAL_VALUE_140 = 140;

    public String username; // 用户名Eupregna用户名
    /**
     * Nothing ties status to the constants; left unset it is 0, which is none of the four codes.
     */
    public int status; // 状态：110：用户不存在,120：用户已被创建，130：用户已被绑定，140：用户已被注册register

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
