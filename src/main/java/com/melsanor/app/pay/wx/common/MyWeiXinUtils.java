/*
 * Parses a JSON string of payment parameters into a WXAPIDto, then copies those values into an
 * OpenSDK PayReq and sends it through the given IWXAPI on a newly started thread. The JSON keys
 * must match the exact names read here, such as appId, prepayId, timeStamp and package. Fastjson's
 * getString yields null for a missing key, and that field of the request is then left null.
 */
package com.melsanor.app.pay.wx.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 描述：微信支付
 *
 */
public class MyWeiXinUtils {

    /**
     *@useage 微信支付
     *@param api    微信接口
     * @param wxData 支付参数JSON
     */
    public void pay(IWXAPI api, String wxData) {
        JSONObject json=JSON.parseObject(wxData);
        final WXAPIDto dto = new WXAPIDto();
        dto.setAppId(json.getString("appId"));
        dto.setPartnerid(json.getString("partnerId"));
        dto.setPrepayid(json.getString("prepayId"));
        dto.setTimestamp(json.getString("timeStamp"));
        dto.setNoncestr(json.getString("nonceStr"));
        dto.setPackageValue(json.getString("package"));
        dto.setSign(json.getString("sign"));
        System.out.println(">>>wx dot："+dto.toString());

        //调用微信接口支付
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId=dto.getAppId();
                req.partnerId=dto.getPartnerid();
                req.prepayId=dto.getPrepayid();
                req.packageValue=dto.getPackageValue();
                req.nonceStr=dto.getNoncestr();
                req.timeStamp=dto.getTimestamp();
                req.sign=dto.getSign();
                api.sendReq(req);
            }
        };

        // 在新线程中调用客户端支付接口
        Thread payThread = new Thread(payRunnable);
        // pay returns right after starting the thread, so the caller never sees the boolean that
        // sendReq returns.
        payThread.start();
    }
}
