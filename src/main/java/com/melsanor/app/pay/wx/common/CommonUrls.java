/*
 * Holds the fixed WeChat Pay app id, merchant id, API key and the unified-order endpoint that
 * returns a prepay id.
 */
package com.melsanor.app.pay.wx.common;

public class CommonUrls {

    /**
     * APPID
     */
    public static final String APPID="YOUR_WX_APP_ID";
    /**
     * 商户号
     */
    public static final String MchId="YOUR_MCH_ID";
    /**
     * API密钥，在商户平台设置
     */
    public static final String APIKey = "YOUR_API_KEY";

    /**
     * 获取prepayId（预支付交易会话标识）
     */
    public static final String  GetPrepayIdUrl="https://api.mch.weixin.qq.com/pay/unifiedorder";

}
