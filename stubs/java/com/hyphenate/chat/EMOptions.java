// Stand-in for the Hyphenate (Easemob) chat SDK, which no registry serves: only the members this app calls.
package com.hyphenate.chat;

/** Chat SDK settings passed to EaseUI.init. */
public class EMOptions {
    private String appKey;
    private String huaweiPushAppId;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setHuaweiPushAppId(String appId) {
        this.huaweiPushAppId = appId;
    }
}
