/*
 * Holds the client profile sent back by the service: account links, child details, device data,
 * cycle figures and test-reminder hours. It is a plain bean whose getters return the stored value
 * unchanged and whose setters overwrite it. Unlike ChangeClientInfoReqBean, most numeric fields
 * here are primitive int, so a response that never sets them carries 0 instead of null. The cycle
 * and reminder fields also change type between the two beans.
 */
package com.selledor.service.api.home.resbean;

public class ClientInfoResponse {
    private String wechat;//	微信号
    private String nickname;//	小孩昵称
    private String boyBirthday;//	小男孩生日“2015-03-23”
    private String girlBirthday;//	小女孩生日“2015-03-23”
    private String wechatUnionid;//	微信unionid
    private String wechatUnionID;//	微信unionid
    private String username;//	用户名Eupregna用户名
    /**
     * deviceCode and deviceNo are separate fields with their own accessors; filling one leaves the
     * other null.
     */
    private String deviceCode;//	蓝牙排卵设备唯一码，
    /**
     * lastBleeding is passed through as text, and no date parsing happens in this bean.
     */
    private String lastBleeding;//	最近一次经期第一天2016-04-23
    private String blePassword;//	蓝牙密码
    private String duduToken;//		DudumoXTokenDeviceToken
    private String duduUsedCount;//		在嘟嘟医院兑换的测试码数量
    private String duduMaxCount;//		嘟嘟医院配置的兑换测试的码最大数量
    private String email;//	邮箱
    private String appVersion;//	最新版本号
    private String csoPassword;//	客服的环信密码
    private String csoUsername;//	客服环信账号
    private String phone;//	绑定手机号
    /**
     * Primitive int, so a response that skips the setter reports 0, which matches none of the hour
     * codes listed beside these fields.
     */
    private int preferTestTime;//	61=6点,62=7点,63=8点
    private int  preferTestTimeOther;//	61=6点,62=7点,63=8点
    private String doctor;//	医生账号
    private String address;//	地址
    private String nickname1;//	针对年轻用户。小孩昵称

    private String deviceNo;//	蓝牙排卵设备唯一码,
    /**
     * commonCycle is an int here but a String in ChangeClientInfoReqBean, so a value passed from
     * request to response must be parsed first.
     */
    private int commonCycle;
    private int cycle;//	周期160-1-23,2016-2-23
    /**
     * The four per-hour reminder fields and preferTestTimeAm are set independently, and none of
     * the setters touches another field.
     */
    private int preferTestTime64;//	64=9点,
    private int preferTestTime63;//	63=8点,
    private int preferTestTime62;//	62=7点,
    private int preferTestTime61;//	61=6点,
    private int preferTestTimeAm;//	63=8点,64=9点,
    /**
     * Nothing here checks that minCycle does not exceed maxCycle or that either lies in any range.
     */
    private int maxCycle;//	月经周期最大值,
    private int minCycle;//	月经周期最小值,

    /**
     * status is a String here, while PhoneNumberResponse keeps its status as an int code, so the
     * two are not interchangeable.
     */
    private String status;
    private String retailer;//	经销商代码,


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPreferTestTimeOther() {
        return preferTestTimeOther;
    }

    public void setPreferTestTimeOther(int preferTestTimeOther) {
        this.preferTestTimeOther = preferTestTimeOther;
    }

    public String getBlePassword() {
        return blePassword;
    }

    public void setBlePassword(String blePassword) {
        this.blePassword = blePassword;
    }

    public int getPreferTestTimeAm() {
        return preferTestTimeAm;
    }

    public String getLastBleeding() {
        return lastBleeding;
    }

    public void setLastBleeding(String lastBleeding) {
        this.lastBleeding = lastBleeding;
    }

    public void setPreferTestTimeAm(int preferTestTimeAm) {
        this.preferTestTimeAm = preferTestTimeAm;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getPreferTestTime64() {
        return preferTestTime64;
    }

    public void setPreferTestTime64(int preferTestTime64) {
        this.preferTestTime64 = preferTestTime64;
    }

    public int getPreferTestTime63() {
        return preferTestTime63;
    }

    public void setPreferTestTime63(int preferTestTime63) {
        this.preferTestTime63 = preferTestTime63;
    }

    public int getPreferTestTime62() {
        return preferTestTime62;
    }

    public void setPreferTestTime62(int preferTestTime62) {
        this.preferTestTime62 = preferTestTime62;
    }

    public int getPreferTestTime61() {
        return preferTestTime61;
    }

    public void setPreferTestTime61(int preferTestTime61) {
        this.preferTestTime61 = preferTestTime61;
    }

    public int getPreferTestTime() {
        return preferTestTime;
    }

    public void setPreferTestTime(int preferTestTime) {
        this.preferTestTime = preferTestTime;
    }

    public String getBoyBirthday() {
        return boyBirthday;
    }

    public void setBoyBirthday(String boyBirthday) {
        this.boyBirthday = boyBirthday;
    }

    public String getGirlBirthday() {
        return girlBirthday;
    }

    public void setGirlBirthday(String girlBirthday) {
        this.girlBirthday = girlBirthday;
    }

    /**
     * Returns null when no status was set, since the field is a String.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    /**
     * getMaxCycle and getMinCycle return 0 for an unset value, so a caller cannot tell "not set"
     * from zero.
     */
    public int getMaxCycle() {
        return maxCycle;
    }

    public void setMaxCycle(int maxCycle) {
        this.maxCycle = maxCycle;
    }

    public int getMinCycle() {
        return minCycle;
    }

    public void setMinCycle(int minCycle) {
        this.minCycle = minCycle;
    }

    public String getWechatUnionid() {
        return wechatUnionid;
    }

    public void setWechatUnionid(String wechatUnionid) {
        this.wechatUnionid = wechatUnionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCommonCycle() {
        return commonCycle;
    }

    public void setCommonCycle(int commonCycle) {
        this.commonCycle = commonCycle;
    }
}
