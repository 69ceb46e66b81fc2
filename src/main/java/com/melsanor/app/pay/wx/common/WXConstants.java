/*
 * Keeps one shared, mutable static mWXPayType that starts at -1, a value that matches none of the
 * WXPayType codes 0 through 6.
 */
package com.melsanor.app.pay.wx.common;

/**
 * 描述：微信支付常量类
 *
 */
public class WXConstants {

    public static int mWXPayType = -1;

    // 微信返回的支付结果回调
    public static class WXPayType {

        public static final int CONFIRM_ORDER = 0;
        public static final int ORDER_DETAIL = 1;
        public static final int MY_ORDER = 2;
        public static final int REBOOK_ORDER = 3;
        public static final int ME_ORDER = 4;
        public static final int APM_SUCCESS = 5;
        public static final int VENUE_BANNER1 = 6;


    }

}
