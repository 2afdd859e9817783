/*
 * Holds app configuration returned to the client: five string settings prefixed cso and the useHx
 * switch. Each has a plain getter and setter that store and return the reference as given.
 */
package com.selledor.service.api.home.resbean;

public class AppConfigResponse {
    private String csoAppKey; //        环信信息
    private String csoCert; //         环信信息
    private String csoName; //       环信信息
    private String csoUsername; //       环信信息
    private String csoPassword; //       环信信息
    /**
     * A Boolean wrapper, so an unset value stays null. Unboxing it where a boolean is expected
     * throws NullPointerException rather than reading as false.
     */
    private Boolean useHx; //      是否打开环信维护窗口

    public String getCsoAppKey() {
        return csoAppKey;
    }

    public void setCsoAppKey(String csoAppKey) {
        this.csoAppKey = csoAppKey;
    }

    public String getCsoCert() {
        return csoCert;
    }

    public void setCsoCert(String csoCert) {
        this.csoCert = csoCert;
    }

    public String getCsoName() {
        return csoName;
    }

    public void setCsoName(String csoName) {
        this.csoName = csoName;
    }

    public Boolean getUseHx() {
        return useHx;
    }

    public void setUseHx(Boolean useHx) {
        this.useHx = useHx;
    }

    public String getCsoUsername() {

        return csoUsername;
    }

    public void setCsoUsername(String csoUsername) {
        this.csoUsername = csoUsername;
    }

    public String getCsoPassword() {
        return csoPassword;
    }

    public void setCsoPassword(String csoPassword) {
        this.csoPassword = csoPassword;
    }
}
