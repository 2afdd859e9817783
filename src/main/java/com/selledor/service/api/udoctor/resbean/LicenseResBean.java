/*
 * Holds a license response whose license field is Base64 AES text. getLicenseJson decrypts that
 * text with a password from the caller through AESUtils, parses the JSON with Gson into the inner
 * LicenseJson, and caches the result in licenseJson. setLicense drops that cache, so a new license
 * text is decoded on the next call.
 */
package com.selledor.service.api.udoctor.resbean;

import com.selledor.service.crypto.AESUtils;
import com.selledor.service.utils.LogUtil;
import com.google.gson.Gson;

public class LicenseResBean {
    private boolean isFirstRequest;
    private String serverTime;
    private boolean ignoreCheck;
    private String license;
    private String key;
    /**
     * Cache of the decoded license; null means it has not been decoded yet, setLicense has reset
     * it, or the last decode failed.
     */
    private LicenseJson licenseJson;


    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        // Clearing the cache first keeps getLicenseJson from returning the object decoded from the
        // previous license text.
        licenseJson = null;
        this.license = license;
    }

    public boolean isFirstRequest() {
        return isFirstRequest;
    }

    public void setFirstRequest(boolean firstRequest) {
        isFirstRequest = firstRequest;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isIgnoreCheck() {
        return ignoreCheck;
    }

    public void setIgnoreCheck(boolean ignoreCheck) {
        this.ignoreCheck = ignoreCheck;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The password is only used when the cache is empty: once an object is cached, later calls
     * return it even with a different password. A failed decode returns null and leaves the cache
     * null, so each later call tries again.
     */
    public LicenseJson getLicenseJson(String password) {
        if(licenseJson==null) {
            licenseJson = encodeAESLicense(password);
        }
        return licenseJson;
    }

    private LicenseJson encodeAESLicense(String password) {
        String licenseStr = "";
        try {
            licenseStr = AESUtils.decryptBase64(license, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();

        LogUtil.e("licenseJSON", licenseStr);
        LicenseJson json = null;
        // Gson fills the LicenseJson fields whose names match the JSON keys and ignores keys with
        // no matching field; malformed JSON is not caught here, so Gson's exception reaches the
        // caller.
        if(!licenseStr.equals("")) {
            json = gson.fromJson(licenseStr, LicenseJson.class);
        }
         return json;
    }

    /**
     * Decoded license fields. maxCount is a primitive int, so a missing key leaves 0, while the
     * boxed updateInterval stays null.
     */
    public class LicenseJson {
        private String appId;
        private String issueDate;
        private int maxCount;
        private String deadDate;
        private Float updateInterval;
        private String applyDevice;
        private String vendor;
        private String username;
        private String extra;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getIssueDate() {
            return issueDate;
        }

        public void setIssueDate(String issueDate) {
            this.issueDate = issueDate;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public String getDeadDate() {
            return deadDate;
        }

        public void setDeadDate(String deadDate) {
            this.deadDate = deadDate;
        }

        public Float getUpdateInterval() {
            return updateInterval;
        }

        public void setUpdateInterval(Float updateInterval) {
            this.updateInterval = updateInterval;
        }

        public String getApplyDevice() {
            return applyDevice;
        }

        public void setApplyDevice(String applyDevice) {
            this.applyDevice = applyDevice;
        }

        public String getVendor() {
            return vendor;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
