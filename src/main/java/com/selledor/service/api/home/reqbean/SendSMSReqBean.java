/*
 * Carries only the phone number that the verification SMS goes to.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 发送短信验证码请求
 */
public class SendSMSReqBean {
    private String username;//手机号

    public void setUsername(String username) {
        this.username = username;
    }
}
