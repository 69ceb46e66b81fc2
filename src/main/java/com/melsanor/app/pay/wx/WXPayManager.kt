/*
 * Creates an order on the server, immediately requests payment for the returned order number, and
 * hands the payment data to WeChat. addOrder chooses a PayApi endpoint by checking, in order,
 * whether the coupon id, rights id or appointment id is non-empty, and whether order_type is 4.
 * Every branch ends in addOrderSuccess or addOrderFail. addOrderSuccess chains into orderPay, and
 * orderPay's success runs paySuccess and then pay. The listener passed in is both stored in the
 * lis field and captured by each callback, so the later private steps report to whichever listener
 * was stored most recently.
 */
package com.melsanor.app.pay.wx

import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.pay.wx.common.MyWeiXinUtils
import com.melsanor.app.pay.wx.dto.OrderNum
import com.melsanor.app.pay.wx.dto.OrderPay
import com.melsanor.app.pay.wx.net.PayApi
import com.melsanor.app.wxapi.WeChatManager

/**
 * One shared object serves every caller through instance, and it holds a single listener at a
 * time, so each new addOrder or orderPay call replaces the listener that paySuccess, pay and
 * addOrderFail report to.
 */
class WXPayManager {

    companion object {

        @JvmStatic
        val instance: WXPayManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WXPayManager()
        }

    }

    /**
     * addOrder and orderPay write this field, and paySuccess, pay and addOrderFail read it. The
     * server callbacks instead use the listener they captured when the request was made.
     */
    private var lis: OnWXPayManagerLis? = null

    /**
     * order_type and dead_time_level default to -1 and are sent only by the order_type 4
     * endpoints. The appointment endpoint never sends them.
     */
    fun addOrder(
        goods_id: String,
        goods_num: Int,
        user_coupon_id: String,
        user_rights_id: String,
        appointment_id: String,
        lis: OnWXPayManagerLis?,
        order_type: Int = -1,
        dead_time_level: Int = -1,
    ) {
        this.lis = lis
        // Branches are tried top to bottom and only the first match runs. For example, an empty
        // coupon id with rights id "r1" and appointment id "a1" uses the rights endpoints and
        // ignores the appointment id.
        when {
            //优惠券减免
            (user_coupon_id?.length ?: 0) > 0 -> {
                // Only order_type 4 uses the Waiting variant, which additionally sends order_type
                // and dead_time_level. Any other value, including the default -1, uses the plain
                // coupon endpoint.
                if (order_type == 4) {
                    ApiFactory.create<PayApi>().addOrderCouponWaiting(
                        goods_id = goods_id,
                        goods_num = goods_num,
                        user_coupon_id = user_coupon_id,
                        order_type = order_type,
                        dead_time_level = dead_time_level
                    ).enqueue(object : HiCallback<OrderNum> {
                        // response.data may be null. In that case addOrderSuccess does nothing, so
                        // the listener receives neither a success nor a failure call and no
                        // payment is requested.
                        override fun onSuccess(response: HiResponse<OrderNum>) {
                            addOrderSuccess(
                                response.data,
                                lis
                            )
                        }

                        override fun onFailed(status: Int, errorMsg: String?) {
                            // Both server-side failures (onFailed) and transport errors (onError)
                            // end in addOrderDataFail, carrying the status or error code and the
                            // message.
                            super.onFailed(status, errorMsg)
                            addOrderFail(status, errorMsg)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            super.onError(errorCode, errorMsg)
                            addOrderFail(errorCode, errorMsg)
                        }
                    })
                } else {
                    ApiFactory.create<PayApi>().addOrderCoupon(
                        goods_id = goods_id,
                        goods_num = goods_num,
                        user_coupon_id = user_coupon_id
                    ).enqueue(object : HiCallback<OrderNum> {
                        override fun onSuccess(response: HiResponse<OrderNum>) {
                            addOrderSuccess(
                                response.data,
                                lis
                            )
                        }

                        override fun onFailed(status: Int, errorMsg: String?) {
                            super.onFailed(status, errorMsg)
                            addOrderFail(status, errorMsg)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            super.onError(errorCode, errorMsg)
                            addOrderFail(errorCode, errorMsg)
                        }
                    })
                }
            }
            //权益减免
            (user_rights_id?.length ?: 0) > 0 -> {
                // This is the same order_type 4 split as the coupon branch, but here the rights id
                // is sent instead of the coupon id.
                if (order_type == 4) {
                    ApiFactory.create<PayApi>().addOrderRightsWaiting(
                        goods_id = goods_id,
                        goods_num = goods_num,
                        user_rights_id = user_rights_id,
                        order_type = order_type,
                        dead_time_level = dead_time_level
                    ).enqueue(object : HiCallback<OrderNum?> {
                        override fun onSuccess(response: HiResponse<OrderNum?>) {
                            addOrderSuccess(
                                response.data,
                                lis
                            )
                        }

                        override fun onFailed(status: Int, errorMsg: String?) {
                            super.onFailed(status, errorMsg)
                            addOrderFail(status, errorMsg)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            super.onError(errorCode, errorMsg)
                            addOrderFail(errorCode, errorMsg)
                        }
                    })
                } else {
                    ApiFactory.create<PayApi>().addOrderRights(
                        goods_id = goods_id,
                        goods_num = goods_num,
                        user_rights_id = user_rights_id
                    ).enqueue(object : HiCallback<OrderNum?> {
                        override fun onSuccess(response: HiResponse<OrderNum?>) {
                            addOrderSuccess(
                                response.data,
                                lis
                            )
                        }

                        override fun onFailed(status: Int, errorMsg: String?) {
                            super.onFailed(status, errorMsg)
                            addOrderFail(status, errorMsg)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            super.onError(errorCode, errorMsg)
                            addOrderFail(errorCode, errorMsg)
                        }
                    })
                }
            }


            //陪练师预约
            (appointment_id?.length ?: 0) > 0 -> {
                // Appointment orders have no order_type 4 variant, so only goods, quantity and
                // appointment id are sent.
                ApiFactory.create<PayApi>().addOrderApm(
                    goods_id = goods_id,
                    goods_num = goods_num,
                    appointment_id = appointment_id
                ).enqueue(object : HiCallback<OrderNum?> {
                    override fun onSuccess(response: HiResponse<OrderNum?>) {
                        addOrderSuccess(
                            response.data,
                            lis
                        )
                    }

                    override fun onFailed(status: Int, errorMsg: String?) {
                        super.onFailed(status, errorMsg)
                        addOrderFail(status, errorMsg)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        addOrderFail(errorCode, errorMsg)
                    }
                })
            }


            //正常金额
            else -> {
                // This branch runs when the coupon, rights and appointment ids are all empty. It
                // still splits on order_type 4.
                if (order_type == 4) {
                    ApiFactory.create<PayApi>().addOrderWaiting(
                        goods_id = goods_id,
                        goods_num = goods_num,
                        order_type = order_type,
                        dead_time_level = dead_time_level
                    ).enqueue(object : HiCallback<OrderNum?> {
                        override fun onSuccess(response: HiResponse<OrderNum?>) {
                            addOrderSuccess(
                                response.data,
                                lis
                            )
                        }

                        override fun onFailed(status: Int, errorMsg: String?) {
                            super.onFailed(status, errorMsg)
                            addOrderFail(status, errorMsg)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            super.onError(errorCode, errorMsg)
                            addOrderFail(errorCode, errorMsg)
                        }
                    })
                } else {
                    ApiFactory.create<PayApi>().addOrder(
                        goods_id = goods_id,
                        goods_num = goods_num
                    ).enqueue(object : HiCallback<OrderNum> {
                        override fun onSuccess(response: HiResponse<OrderNum>) {
                            addOrderSuccess(
                                response.data,
                                lis
                            )
                        }

                        override fun onFailed(status: Int, errorMsg: String?) {
                            super.onFailed(status, errorMsg)
                            addOrderFail(status, errorMsg)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            super.onError(errorCode, errorMsg)
                            addOrderFail(errorCode, errorMsg)
                        }
                    })
                }
            }
        }
    }

    /**
     * Payment is requested with the fixed device value 1. Failures go to orderPayFail, not
     * addOrderDataFail, so a listener can tell which of the two requests failed.
     */
    fun orderPay(order_num: String, pay_code: String, lis: OnWXPayManagerLis?) {
        this.lis = lis
        ApiFactory.create<PayApi>().orderPay(
            order_num = order_num,
            pay_code = pay_code,
            device = 1
        ).enqueue(object : HiCallback<OrderPay> {
            override fun onSuccess(response: HiResponse<OrderPay>) {
                // The listener hears orderPaySuccess before paySuccess decides between the free
                // path and launching WeChat.
                lis?.orderPaySuccess()
                paySuccess(response.data)
            }

            override fun onFailed(status: Int, errorMsg: String?) {
                super.onFailed(status, errorMsg)
                lis?.orderPayFail(status, errorMsg)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                lis?.orderPayFail(errorCode, errorMsg)
            }
        })
    }

    private fun paySuccess(bean: OrderPay?) {
        // The price string is parsed as a float, so "0" and "0.00" both give 0f. That result skips
        // WeChat and calls isFreeJumpApmSuccess instead. A null bean or null price makes the
        // comparison false and falls through to the else branch. A price that does not parse as a
        // number makes toFloat throw.
        if (bean?.price?.toFloat() == 0.00f) {
            lis?.isFreeJumpApmSuccess()
        } else {
            // A null bean or null url becomes an empty string, which pay then rejects with a
            // toast.
            val url = bean?.url ?: ""
            println(">>>wx url:$url")
            pay(order = url)
        }
    }

    private fun pay(order: String?) {
        // An empty payment string only shows a toast. No listener method is called, so the
        // listener is not told that the flow stopped.
        if (order.isNullOrEmpty()) {
            ToastUtils.showCenterShort("获取到的订单为空")
            return
        }
        val wxManager = WeChatManager.instance
        // beginWxPay fires before the payment data is handed to MyWeiXinUtils. When WeChat is not
        // installed, the user sees a toast and the listener gets no callback.
        if (wxManager.isWeChatAppInstalled()) {
            lis?.beginWxPay()
            MyWeiXinUtils().pay(wxManager.api, order)
        } else {
            ToastUtils.showCenterShort("请先安装微信客户端")
        }
    }

    /**
     * Each addOrder callback calls this with the listener it captured. It reports
     * addOrderDataSuccess, then immediately requests payment for orderNum using the fixed pay code
     * "100003". A null bean ends the flow silently.
     */
    fun addOrderSuccess(bean: OrderNum?, lis: OnWXPayManagerLis?) {
        bean?.apply {
            lis?.addOrderDataSuccess(bean)
            orderPay(orderNum, "100003", lis)
        }
    }

    /**
     * This reports to the stored field rather than to a captured listener, so it reaches whichever
     * listener the most recent addOrder or orderPay call set.
     */
    fun addOrderFail(status: Int, errorMsg: String?) {
        lis?.addOrderDataFail(status, errorMsg)
    }

    /**
     * On success the calls arrive in this order: addOrderDataSuccess, then orderPaySuccess, then
     * either beginWxPay or isFreeJumpApmSuccess. Any failure callback ends the chain.
     */
    interface OnWXPayManagerLis {
        fun addOrderDataSuccess(bean: OrderNum?)
        fun addOrderDataFail(status: Int, errorMsg: String?)
        fun orderPaySuccess()
        fun orderPayFail(status: Int, errorMsg: String?)
        fun beginWxPay()
        fun isFreeJumpApmSuccess()
    }

}
