package com.melsanor.app.business.login.config

import com.melsanor.app.business.login.config.MeListApi.Companion.BASE_URL
import com.melsanor.app.business.login.entity.ApmBannerBean
import com.melsanor.app.business.login.entity.ApmOnlineCenterEntity
import com.melsanor.app.business.login.entity.ApmTimeTableEntity
import com.melsanor.app.business.login.entity.ApmVenueCenterEntity
import com.melsanor.app.business.login.entity.CheckApmBean
import com.melsanor.app.business.login.entity.CheckRREntiy
import com.melsanor.app.business.login.entity.CourseDetailEntity
import com.melsanor.app.business.login.entity.OrderCalculateEntity
import com.melsanor.app.business.login.entity.OrderConfirmEntity
import com.melsanor.app.business.login.entity.OrderDetailEntity
import com.melsanor.app.business.login.entity.OrderSuccessDetailsEntity
import com.melsanor.app.business.login.entity.VenueCourseEntity
import com.melsanor.app.business.login.entity.VenueDetailBean
import com.melsanor.app.common.entity.VenueWaitingEntity
import com.melsanor.app.lib.commui.dialog.bottom.config.LessonConfigEntiy
import com.melsanor.app.lib.restful.HiCall
import com.melsanor.app.lib.restful.annotation.BaseUrl
import com.melsanor.app.lib.restful.annotation.Filed
import com.melsanor.app.lib.restful.annotation.POST

/**
 * Booking (约课) endpoints: the home schedule, venues, course detail, booking checks, order confirm
 * and calculate, order detail and cancel, appointment detail and cancel, and waitlists. Every call
 * is a form POST against MeListApi.BASE_URL.
 */
interface ApmApi {
    /**
     * 首页场馆轮播图
     */
    @BaseUrl(BASE_URL)
    @POST(value = "apm/banner", formPost = true)
    fun requestApmBanner(): HiCall<ArrayList<ApmBannerBean>>

    /**
     * 可约课日期范围（begin_date、end_date，yyyy-MM-dd）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "apm/timeTable", formPost = true)
    fun requestApmTimeTable(): HiCall<ApmTimeTableEntity>

    /**
     * 某天的线上课
     */
    @BaseUrl(BASE_URL)
    @POST(value = "apm/onlineCenter", formPost = true)
    fun requestApmOnlineCenterList(
        @Filed("ymd") ymd: String
    ): HiCall<ApmOnlineCenterEntity>

    /**
     * 改签时某天可选的线上课
     */
    @BaseUrl(BASE_URL)
    @POST(value = "apm/rebookOnlineCenter", formPost = true)
    fun requestRebookOnlineCenterList(
        @Filed("ymd") ymd: String,
        @Filed("appointment_id") appointment_id: String
    ): HiCall<ApmOnlineCenterEntity>

    /**
     * 某天的场馆及场馆课，按离 lng/lat 的距离排序
     */
    @BaseUrl(BASE_URL)
    @POST(value = "apm/offlineCenter", formPost = true)
    fun requestApmOfflineCenterList(
        @Filed("ymd") ymd: String,
        @Filed("lng") lng: Float,
        @Filed("lat") lat: Float
    ): HiCall<ApmVenueCenterEntity>

    /**
     * 改签时某天可选的场馆课
     */
    @BaseUrl(BASE_URL)
    @POST(value = "apm/rebookOfflineCenter", formPost = true)
    fun requestRebookOfflineCenter(
        @Filed("ymd") ymd: String,
        @Filed("appointment_id") appointment_id: String,
        @Filed("lng") lng: Float,
        @Filed("lat") lat: Float
    ): HiCall<ApmVenueCenterEntity>

    /**
     * 场馆详情
     */
    @BaseUrl(BASE_URL)
    @POST(value = "stadium/detail", formPost = true)
    fun stadiumDetail(
        @Filed("stadium_id") stadium_id: String
    ): HiCall<VenueDetailBean>

    /**
     * 课程详情（改签时带原预约id）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/detail", formPost = true)
    fun requestApmCourseDetail(
        @Filed("lesson_id") lesson_id: String,
        @Filed("appointment_id") appointment_id: String
    ): HiCall<CourseDetailEntity>

    /**
     * Posts to the same lesson/detail path as the overload above, without appointment_id.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/detail", formPost = true)
    fun requestApmCourseDetail(
        @Filed("lesson_id") lesson_id: String
    ): HiCall<CourseDetailEntity>

    /**
     * 下单前检查：剩余可约人数和提示
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/checkApm", formPost = true)
    fun checkApm(
        @Filed("lesson_id") lesson_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("order_type") order_type: Int
    ): HiCall<CheckApmBean>

    /**
     * 是否可退课/改签（使用权益并改签）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/checkRR", formPost = true)
    fun checkRR(
        @Filed("lesson_id") lesson_id: String,
        @Filed("user_rights_id") user_rights_id: String,
        @Filed("appointment_id") appointment_id: String
    ): HiCall<CheckRREntiy>

    /**
     * Same lesson/checkRR path, without appointment_id.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/checkRR", formPost = true)
    fun checkRR(
        @Filed("lesson_id") lesson_id: String,
        @Filed("user_rights_id") user_rights_id: String
    ): HiCall<CheckRREntiy>

    /**
     * Same lesson/checkRR path, with lesson_id alone.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/checkRR", formPost = true)
    fun checkRR(
        @Filed("lesson_id") lesson_id: String
    ): HiCall<CheckRREntiy>

    /**
     * 改签到 lesson_id 后是否还可退课/改签
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/checkApmRR", formPost = true)
    fun checkApmRR(
        @Filed("lesson_id") lesson_id: String,
        @Filed("appointment_id") appointment_id: String
    ): HiCall<CheckRREntiy>

    /**
     * 退改规则说明，type 6..11（见 LessonConfigType）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/config", formPost = true)
    fun getLessonConfig(
        @Filed("type") type: Int
    ): HiCall<LessonConfigEntiy>

    /**
     * 候补详情
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/waitingDetail", formPost = true)
    fun requestWaitingDetail(
        @Filed("waiting_id") waiting_id: String
    ): HiCall<VenueWaitingEntity>

    /**
     * 取消候补
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/unWaiting", formPost = true)
    fun requestUnWaiting(
        @Filed("waiting_id") waiting_id: String
    ): HiCall<Any>

    /**
     * 预约详情（场馆课）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/apmDetail", formPost = true)
    fun requestVenueCourseDetail(
        @Filed("appointment_id") appointment_id: String
    ): HiCall<VenueCourseEntity>

    /**
     * 退课（取消预约）。The server answers data null.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/cancelApm", formPost = true)
    fun requestCancelApm(
        @Filed("appointment_id") appointment_id: String
    ): HiCall<Void>

    /**
     * 预约/候补成功页
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/successDetails", formPost = true)
    fun orderSuccessDetails(
        @Filed("order_num") order_num: String
    ): HiCall<OrderSuccessDetailsEntity>

    /**
     * 改签确认订单：goods_id 为新课程，appointment_id 为原预约
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/confirm", formPost = true)
    fun requestOrderConfirm(
        @Filed("goods_id") goods_id: String,
        @Filed("appointment_id") appointment_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("order_type") order_type: Int
    ): HiCall<OrderConfirmEntity>

    /**
     * Same order/confirm path, without appointment_id: a new booking.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/confirm", formPost = true)
    fun requestOrderConfirm(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("order_type") order_type: Int
    ): HiCall<OrderConfirmEntity>

    /**
     * 选券/选权益后重新计算；"0" 表示不使用
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/calculate", formPost = true)
    fun requestOrderCalculate(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("user_coupon_id") user_coupon_id: String,
        @Filed("user_rights_id") user_rights_id: String,
        @Filed("order_type") order_type: Int
    ): HiCall<OrderCalculateEntity>

    /**
     * 修改预约人数后重新计算，服务端重新推荐券/权益
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/numCalculate", formPost = true)
    fun requestChangeApmNumOrderCalculate(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int,
        @Filed("order_type") order_type: Int
    ): HiCall<OrderCalculateEntity>

    /**
     * 订单详情
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/detail", formPost = true)
    fun requestOrderDetail(
        @Filed("order_num") order_num: String
    ): HiCall<OrderDetailEntity>

    /**
     * 取消待支付订单。The server answers data null.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/cancel", formPost = true)
    fun requestCancelOrder(
        @Filed("order_num") order_num: String
    ): HiCall<Void>
}
