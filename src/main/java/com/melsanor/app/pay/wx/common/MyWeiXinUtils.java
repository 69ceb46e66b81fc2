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
        // Keys are case-sensitive: appId, partnerId, prepayId, timeStamp, nonceStr, package, sign.
        // A missing key leaves that field null.
        JSONObject obj=JSON.parseObject(wxData);
        // Declared final so the anonymous Runnable below can capture it.
        final WXAPIDto dot = new WXAPIDto();
        dot.setAppId(obj.getString("appId"));
        dot.setPartnerid(obj.getString("partnerId"));
        dot.setPrepayid(obj.getString("prepayId"));
        dot.setTimestamp(obj.getString("timeStamp"));
        dot.setNoncestr(obj.getString("nonceStr"));
        dot.setPackageValue(obj.getString("package"));
        dot.setSign(obj.getString("sign"));
        System.out.println(">>>wx dot："+dot.toString());

        //调用微信接口支付
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId=dot.getAppId();
                req.partnerId=dot.getPartnerid();
                req.prepayId=dot.getPrepayid();
                req.packageValue=dot.getPackageValue();
                req.nonceStr=dot.getNoncestr();
                req.timeStamp=dot.getTimestamp();
                req.sign=dot.getSign();
                api.sendReq(req);
            }
        };

        // 在新线程中调用客户端支付接口
        Thread payThread = new Thread(payRunnable);
        // pay returns as soon as the thread starts. The boolean from sendReq is discarded, so
        // callers get no send result.
        payThread.start();
    }
}
