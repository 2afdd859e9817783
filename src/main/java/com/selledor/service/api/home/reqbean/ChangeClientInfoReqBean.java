/*
 * Carries the fields a client sends to change its profile, cycle and test-reminder settings, as a
 * plain mutable bean with one getter and setter per field and no logic between them. Every field
 * is a String or Integer wrapper, so a value the request leaves out stays null and can be told
 * apart from zero or an empty string. Dates and cycle values arrive as text, and nothing here
 * parses or checks them; that falls to whatever code reads the bean.
 */
package com.selledor.service.api.home.reqbean;

public class ChangeClientInfoReqBean {
    private String nickname;//	小孩昵称
    private String boyBirthday;//	小男孩生日“2015-03-23”
    private String girlBirthday;//	小女孩生日“2015-03-23”
    private String username;

    private String lastBleeding;//	最近一次经期第一天2016-04-23
    private String blePassword;//	蓝牙密码
    /**
     * Both reminder fields hold an hour code as an Integer. Nothing here limits them to the codes
     * listed in the comments, so any integer or null passes through unchanged.
     */
    private Integer preferTestTimeOther;//	61=6点,62=7点,63=8点
    private Integer preferTestTime;//测试时间，"61"表示6点"62"表示7点1,	节点测试提醒时间

    /**
     * Kept as raw text. The one-or-two-element rule in the comment depends on a caller splitting
     * this string, which this class never does.
     */
    private String cycle;//	周期160-1-23,2016-2-23(如果只有1个元素，说明第一次更新可以保存到ovulationcycle表中，如果由2个元素就需要更新ovulationcycle表)
    private String commonCycle;//	修改测试结束周期
    /**
     * minCycle and maxCycle are Strings here but ints in ClientInfoResponse, so copying between
     * the two beans needs a parse that can fail on non-numeric text or null.
     */
    private String minCycle;//	月经周期最小值,
    private String maxCycle;//	月经周期最大值,
    private Integer preferTestTimeAm;//	63=8点,64=9点,
    private String deviceNo;//	蓝牙排卵设备唯一码,

    /**
     * The four per-hour fields are independent of preferTestTime and preferTestTimeAm. Setting one
     * does not update the others, so a caller that needs them to agree must set each one.
     */
    private Integer preferTestTime64;//	64=9点,
    private Integer preferTestTime63;//	63=8点,
    private Integer preferTestTime62;//	62=7点,
    private Integer preferTestTime61;//	61=6点,

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getPreferTestTimeOther() {
        return preferTestTimeOther;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMinCycle() {
        return minCycle;
    }

    public void setMinCycle(String minCycle) {
        this.minCycle = minCycle;
    }

    public String getMaxCycle() {
        return maxCycle;
    }

    public void setMaxCycle(String maxCycle) {
        this.maxCycle = maxCycle;
    }

    public void setPreferTestTimeOther(Integer preferTestTimeOther) {
        this.preferTestTimeOther = preferTestTimeOther;
    }

    public String getBlePassword() {
        return blePassword;
    }

    public void setBlePassword(String blePassword) {
        this.blePassword = blePassword;
    }

    public Integer getPreferTestTimeAm() {
        return preferTestTimeAm;
    }

    public void setPreferTestTimeAm(Integer preferTestTimeAm) {
        this.preferTestTimeAm = preferTestTimeAm;
    }

    public String getCommonCycle() {
        return commonCycle;
    }

    public void setCommonCycle(String commonCycle) {
        this.commonCycle = commonCycle;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public Integer getPreferTestTime64() {
        return preferTestTime64;
    }

    public void setPreferTestTime64(Integer preferTestTime64) {
        this.preferTestTime64 = preferTestTime64;
    }

    public Integer getPreferTestTime63() {
        return preferTestTime63;
    }

    public void setPreferTestTime63(Integer preferTestTime63) {
        this.preferTestTime63 = preferTestTime63;
    }

    public Integer getPreferTestTime62() {
        return preferTestTime62;
    }

    public void setPreferTestTime62(Integer preferTestTime62) {
        this.preferTestTime62 = preferTestTime62;
    }

    public Integer getPreferTestTime61() {
        return preferTestTime61;
    }

    public void setPreferTestTime61(Integer preferTestTime61) {
        this.preferTestTime61 = preferTestTime61;
    }

    public Integer getPreferTestTime() {
        return preferTestTime;
    }

    public void setPreferTestTime(Integer preferTestTime) {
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

    public String getLastBleeding() {
        return lastBleeding;
    }

    public void setLastBleeding(String lastBleeding) {
        this.lastBleeding = lastBleeding;
    }
}
