/*
 * A mutable bean of seven string values whose getters and setters store and return them unchanged,
 * without checks, so null or empty values pass through as given.
 */
package com.melsanor.app.pay.wx.common;

/**
 * WeChat pay parameters as the server hands them over, copied field by field into a PayReq by
 * MyWeiXinUtils.
 */
public class WXAPIDto {
    private String appId;
    private String partnerid;
    private String prepayid;
    /**
     * The timestamp is held as text like the rest; no number conversion happens here.
     */
    private String timestamp;
    private String noncestr;
    private String packageValue;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Every one of the seven fields is listed, each value wrapped in single quotes.
     */
    @Override
    public String toString() {
        // A null field prints as the four letters null between the quotes, since string
        // concatenation turns null into that text, e.g. sign='null'.
        return "WXAPIDto{" +
                "appId='" + appId + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
