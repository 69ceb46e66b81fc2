package com.melsanor.app.pay.wx.net

import com.melsanor.app.business.login.config.MeListApi.Companion.BASE_URL
import com.melsanor.app.common.user.ActivityRecommend
import com.melsanor.app.lib.restful.HiCall
import com.melsanor.app.lib.restful.annotation.BaseUrl
import com.melsanor.app.lib.restful.annotation.Filed
import com.melsanor.app.lib.restful.annotation.POST
import com.melsanor.app.pay.wx.dto.OrderNum
import com.melsanor.app.pay.wx.dto.OrderPay

/**
 * Order creation and payment. Parameter names are part of the contract: WXPayManager calls these
 * methods with named arguments. Form POSTs against MeListApi.BASE_URL.
 */
interface PayApi {
    /**
     * 下单（原价）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/add", formPost = true)
    fun addOrder(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int
    ): HiCall<OrderNum>

    /**
     * 下单（使用优惠券）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/addCoupon", formPost = true)
    fun addOrderCoupon(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("user_coupon_id") user_coupon_id: String
    ): HiCall<OrderNum>

    /**
     * 下单（使用权益卡）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/addRights", formPost = true)
    fun addOrderRights(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("user_rights_id") user_rights_id: String
    ): HiCall<OrderNum>

    /**
     * 改签下单：goods_id 为新课程，appointment_id 为原预约
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/addRebook", formPost = true)
    fun addOrderApm(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("appointment_id") appointment_id: String
    ): HiCall<OrderNum>

    /**
     * 候补下单（原价），dead_time_level 为候补截止时间选项 id
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/addWaiting", formPost = true)
    fun addOrderWaiting(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("order_type") order_type: Int,
        @Filed("dead_time_level") dead_time_level: Int
    ): HiCall<OrderNum>

    /**
     * 候补下单（使用优惠券）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/addCouponWaiting", formPost = true)
    fun addOrderCouponWaiting(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("user_coupon_id") user_coupon_id: String,
        @Filed("order_type") order_type: Int,
        @Filed("dead_time_level") dead_time_level: Int
    ): HiCall<OrderNum>

    /**
     * 候补下单（使用权益卡）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/addRightsWaiting", formPost = true)
    fun addOrderRightsWaiting(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("user_rights_id") user_rights_id: String,
        @Filed("order_type") order_type: Int,
        @Filed("dead_time_level") dead_time_level: Int
    ): HiCall<OrderNum>

    /**
     * 支付：url 为微信预支付参数 JSON（appId、partnerId、prepayId、timeStamp、nonceStr、package、sign）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/pay", formPost = true)
    fun orderPay(
        @Filed("order_num") order_num: String,
        @Filed("pay_code") pay_code: String,
        @Filed("device") device: Int
    ): HiCall<OrderPay>

    /**
     * 猫村卡推荐，use_scene 1 线上 2 场馆
     */
    @BaseUrl(BASE_URL)
    @POST(value = "activity/recommend", formPost = true)
    fun activityRecommend(
        @Filed("use_scene") use_scene: Int
    ): HiCall<ActivityRecommend>

    /**
     * 训练包图片
     */
    @BaseUrl(BASE_URL)
    @POST(value = "activity/getImg", formPost = true)
    fun activityGetImg(): HiCall<ArrayList<String>>
}
