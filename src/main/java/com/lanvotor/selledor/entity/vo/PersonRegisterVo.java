/*
 * Holds a user's profile and account data as a Serializable bean: nickname, device code and name,
 * two birthdays, WeChat id and union id, four cycle values, phone, password, SMS code, token, BLE
 * password, preferred test time, activity name and a status int. Every value except the status is
 * kept as a String, so callers do any parsing or format checks themselves. Accessors only store
 * and return the field, with no checks or copies.
 */
package com.lanvotor.selledor.entity.vo;

import java.io.Serializable;

/**
 * Vo对象，用于存储用户部分信息
 */
public class PersonRegisterVo implements Serializable {

    /**
     * Fixed serial version keeps older serialized copies readable; a field added later reads as
     * null, or 0 for an int, when such a copy is loaded.
     */
    private static final long serialVersionUID = -4551364431418744471L;
    private String nickname;
    private String deviceCode;
    private String deviceName;
    private String boyBirthday;
    private String girlBirthday;
    private String wechat;
    /**
     * The four cycle fields are plain strings with no ordering kept between them; nothing here
     * checks that minCycle is below maxCycle.
     */
    private String lastCycle;
    private String previousCycle;
    private String maxCycle;
    private String minCycle;
    private String phone;
    private String password;
    private String sms;
    private String token;
    private String blePassword;
    private String preferTestTime;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    private String activityName;

    public String getOfenCycle() {
        return ofenCycle;
    }

    public void setOfenCycle(String ofenCycle) {
        this.ofenCycle = ofenCycle;
    }

    /**
     * Accessed through getOfenCycle and setOfenCycle, so callers must use that spelling.
     */
    private String ofenCycle;

    /**
     * Primitive int, so it reads 0 until setUserStatus is called, unlike the String fields, which
     * start as null.
     */
    private int userStatus;
    public String getMinCycle() {
        return minCycle;
    }

    public String getBlePassword() {
        return blePassword;
    }

    public String getPreferTestTime() {
        return preferTestTime;
    }

    public void setPreferTestTime(String preferTestTime) {
        this.preferTestTime = preferTestTime;
    }

    public void setBlePassword(String blePassword) {
        this.blePassword = blePassword;
    }

    public void setMinCycle(String minCycle) {
        this.minCycle = minCycle;
    }


    public String getMaxCycle() {
        return maxCycle;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }





    /**
     * Static accessor for the serial version constant; it returns the same value for every
     * instance and depends on no field.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMaxCycle(String maxCycle) {
        this.maxCycle = maxCycle;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGirlBirthday() {
        return girlBirthday;
    }

    public void setGirlBirthday(String girlBirthday) {
        this.girlBirthday = girlBirthday;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getBoyBirthday() {
        return boyBirthday;
    }

    public void setBoyBirthday(String boyBirthday) {
        this.boyBirthday = boyBirthday;
    }

    public String getLastCycle() {
        return lastCycle;
    }

    public void setLastCycle(String lastCycle) {
        this.lastCycle = lastCycle;
    }

    public String getPreviousCycle() {
        return previousCycle;
    }

    public void setPreviousCycle(String previousCycle) {
        this.previousCycle = previousCycle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Declared after the other fields but, like them, starts as null and is serialized with the
     * rest of the bean.
     */
    private String wechatUnionID;
    public String getWechatUnionID() {
        return wechatUnionID;
    }
    public void setWechatUnionID(String wechatUnionID) {
        this.wechatUnionID = wechatUnionID;
    }
}
