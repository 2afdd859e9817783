/*
 * Collects what a new account sends: phone-number username, password, cycle lengths, the first day
 * of the latest period, and optionally the WeChat ids. Every value is a String, so the cycle
 * numbers go as text with no range check here. Any field left unset stays null.
 */
package com.selledor.service.api.home.reqbean;

/**
 * 注册请求
 */
public class RegisterReqBean {
    private String username;//用户名（手机号）
    private String password;//密码
    private String minCycle;//月经周期最小值
    private String maxCycle;//月经周期最大值
    private String commonCycle;//常用周期
    private String cycle;//上次周期
    private String lastBleeding;//最近一次经期第一天
    private String wechat;//微信openid
    private String wechatUnionID;//微信unionid

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMinCycle(String minCycle) {
        this.minCycle = minCycle;
    }

    public void setMaxCycle(String maxCycle) {
        this.maxCycle = maxCycle;
    }

    public void setCommonCycle(String commonCycle) {
        this.commonCycle = commonCycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setLastBleeding(String lastBleeding) {
        this.lastBleeding = lastBleeding;
    }

    /**
     * The openid and unionid come from the broadcast that WxFactory.login receives; the unionid
     * there can be null.
     */
    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setWechatUnionID(String wechatUnionID) {
        this.wechatUnionID = wechatUnionID;
    }
}
