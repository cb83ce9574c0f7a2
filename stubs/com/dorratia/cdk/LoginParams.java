/*
 * STAND-IN for the Dorratia SDK's login session (a sign-in service that is not rebuilt): the
 * fields of a signed-in session as the project reads them.
 */
package com.dorratia.cdk;

public class LoginParams {
    private final String snKey;
    private final String openId;
    private final String snOpenId;
    private final String snUserInfoJson;
    private final long timestamp;
    private final String sign;

    public LoginParams(String snKey, String openId, String snOpenId, String snUserInfoJson, long timestamp, String sign) {
        this.snKey = snKey;
        this.openId = openId;
        this.snOpenId = snOpenId;
        this.snUserInfoJson = snUserInfoJson;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getSnKey() {
        return snKey;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSnOpenId() {
        return snOpenId;
    }

    public String getSnUserInfoJson() {
        return snUserInfoJson;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
