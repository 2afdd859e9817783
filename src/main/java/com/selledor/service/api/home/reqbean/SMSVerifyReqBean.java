package com.selledor.service.api.home.reqbean;

/**
 * 校验短信验证码请求
 */
public class SMSVerifyReqBean {
}
