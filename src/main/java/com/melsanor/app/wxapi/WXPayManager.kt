/*
 * Creates an order on the server, requests payment details for it, and then either reports a free
 * order or starts a WeChat payment. The flow runs addOrder, then addOrderSuccess, then orderPay,
 * then paySuccess, and ends in pay. One shared instance keeps the current listener and the WeChat
 * API handle. Each addOrder or orderPay call replaces the listener, so a later caller takes over
 * the callbacks of an earlier one.
 */
package com.melsanor.app.wxapi

import android.content.Context
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.AppGlobals
import com.melsanor.app.pay.wx.MyWeiXinUtils
import com.melsanor.app.wxapi.dto.OrderNum
import com.melsanor.app.wxapi.dto.OrderPay
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class WXPayManager {
    /**
     * Set again by every addOrder and orderPay call. addOrderFail, paySuccess and pay read this
     * field, while the request callbacks use the listener passed into their own call.
     */
    private var lis: OnWXPayManagerLis? = null

    private lateinit var api: IWXAPI
    /**
     * pay() reads api. addOrderSuccess sets it before orderPay; pay() sets it from the application
     * when orderPay is called for an existing order.
     */
    private fun initWX(ctx: WeakReference<Context>) {
        api = WXAPIFactory.createWXAPI(ctx.get(), "YOUR_WECHAT_APP_ID")
    }

    companion object {
        @JvmStatic
        val instance: WXPayManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WXPayManager()
        }
    }

    /**
     * Chooses one endpoint from the first non-empty id, checked in the order coupon, rights,
     * appointment. For example, an empty coupon, rights "r1" and appointment "a1" call only
     * addOrderRights, and the appointment id is ignored. If all three ids are empty, it creates a
     * plain order.
     */
    fun addOrder(goods_id: String, goods_num: Int, user_coupon_id: String, user_rights_id: String,
                 appointment_id: String, ctx: WeakReference<Context>, lis: OnWXPayManagerLis?) {
        this.lis = lis
        if (user_coupon_id.isNotEmpty()) { //优惠券
            ApiFactory.create(PayApi::class.java).addOrderCoupon(goods_id, goods_num, user_coupon_id)
                .enqueue(object : HiCallback<OrderNum> {
                    override fun onSuccess(response: HiResponse<OrderNum>) {
                        // If the response data is null, addOrderSuccess does nothing, so no
                        // listener callback fires.
                        addOrderSuccess(response.data, ctx, lis)
                    }

                    // Failures and errors both go through addOrderFail, which reports to the
                    // stored listener.
                    override fun onFailed(status: Int, errorMsg: String?) {
                        super.onFailed(status, errorMsg)
                        addOrderFail(status, errorMsg)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        addOrderFail(errorCode, errorMsg)
                    }
                })
        } else if (user_rights_id.isNotEmpty()) {  //权益卡
            ApiFactory.create(PayApi::class.java).addOrderRights(goods_id, goods_num, user_rights_id)
                .enqueue(object : HiCallback<OrderNum> {
                    override fun onSuccess(response: HiResponse<OrderNum>) {
                        addOrderSuccess(response.data, ctx, lis)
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
        } else if (appointment_id.isNotEmpty()) {   //预约券
            ApiFactory.create(PayApi::class.java).addOrderApm(goods_id, goods_num, appointment_id)
                .enqueue(object : HiCallback<OrderNum> {
                    override fun onSuccess(response: HiResponse<OrderNum>) {
                        addOrderSuccess(response.data, ctx, lis)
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
        } else {  //普通
            ApiFactory.create(PayApi::class.java).addOrder(goods_id, goods_num)
                .enqueue(object : HiCallback<OrderNum> {
                    override fun onSuccess(response: HiResponse<OrderNum>) {
                        addOrderSuccess(response.data, ctx, lis)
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

    /**
     * Sends the order number, the pay code and a fixed 1. On success it notifies the listener
     * before paySuccess decides between a free order and WeChat payment.
     */
    fun orderPay(order_num: String, pay_code: String, lis: OnWXPayManagerLis?) {
        this.lis = lis
        ApiFactory.create(PayApi::class.java).orderPay(order_num, pay_code, 1)
            .enqueue(object : HiCallback<OrderPay> {
                override fun onSuccess(response: HiResponse<OrderPay>) {
                    // This fires even when the order turns out to be free or has no payment URL.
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

    /**
     * Creates the API from the caller's context before orderPay, so pay uses that context rather
     * than the application. A null bean ends the flow silently.
     */
    fun addOrderSuccess(bean: OrderNum?, ctx: WeakReference<Context>, lis: OnWXPayManagerLis?) {
        bean?.let {
            initWX(ctx)
            lis?.addOrderDataSuccess(bean)
            // Always pays with this fixed code, whatever the caller's order type.
            orderPay(bean.orderNum, "100003", lis)
        }
    }

    fun addOrderFail(status: Int, errorMsg: String?) {
        this.lis?.addOrderDataFail(status, errorMsg)
    }

    /**
     * If the price converts to 0, for example "0" or "0.00", the listener gets
     * isFreeJumpApmSuccess and no payment starts. A missing price, or any nonzero price, goes on
     * to pay.
     */
    private fun paySuccess(bean: OrderPay?) {
        bean?.let {  //有值
            it.price?.let {  //如果有价格信息
                if (it.toFloat() == 0f) {  //且价格为0
                    lis?.isFreeJumpApmSuccess()
                    return
                }
            }
        }
        // A null bean or null url becomes an empty string, and pay answers that with a toast.
        pay(bean?.url ?: "")
    }

    private fun pay(order: String) {
        println(">>>wx pay order:" + order)
        if (order.isEmpty()) {
            ToastUtils.showCenterShort("获取到的订单为空")
            return
        }
        // Covers orderPay being called directly without addOrder, where initWX has not run yet.
        if (!::api.isInitialized) initWX(WeakReference(AppGlobals.get()))
        // If WeChat is not installed, only a toast is shown and no listener callback fires.
        if (api.isWXAppInstalled) {
            lis?.beginWxPay()
            MyWeiXinUtils().pay(api, order)
        } else {
            ToastUtils.showCenterShort("请先安装微信客户端")
        }
    }

    /**
     * On full success the callbacks arrive as addOrderDataSuccess, then orderPaySuccess, then
     * either isFreeJumpApmSuccess or beginWxPay.
     */
    interface OnWXPayManagerLis {
        fun addOrderDataSuccess(bean: OrderNum?)
        fun addOrderDataFail(status: Int, errorMsg: String?)
        fun orderPaySuccess()
        fun orderPayFail(status: Int, errorMsg: String?)
        fun isFreeJumpApmSuccess()  //价格为0，无需支付
        fun beginWxPay()    //开启微信支付
    }
}
