/*
 * Declares form-encoded POST endpoints for the center, order, coupon and rights lists, all
 * resolved against the single BASE_URL constant. Each method only describes a request. Its @Filed
 * parameters become form fields, and it returns a HiCall typed to the entity the response is
 * parsed into. Paged lists take a page number plus an optional type or status filter. The
 * goods-coupon and lesson-rights lookups take an id and a quantity instead.
 */
package com.melsanor.app.business.login.config

import com.melsanor.app.business.login.entity.GoodsCouponListEntity
import com.melsanor.app.business.login.entity.LessonRightsListEntity
import com.melsanor.app.business.login.entity.MyApmListEntity
import com.melsanor.app.business.login.entity.MyCouponsListEntity
import com.melsanor.app.business.login.entity.MyOrderListEntity
import com.melsanor.app.business.login.entity.MyRightsListEntity
import com.melsanor.app.lib.restful.HiCall
import com.melsanor.app.lib.restful.annotation.BaseUrl
import com.melsanor.app.lib.restful.annotation.Filed
import com.melsanor.app.lib.restful.annotation.POST

interface MeListApi {
    /**
     * Sends both type and page as form fields. requestMyWaitingList below also parses its response
     * into MyApmListEntity, so the two lists share one response shape.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/myApm", formPost = true)
    fun requestMyApmList(
        @Filed("type") type: Int,
        @Filed("page") page: Int
    ): HiCall<MyApmListEntity>

    /**
     * 候补课程
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/myWaiting", formPost = true)
    fun requestMyWaitingList(
        @Filed("page") page: Int
    ): HiCall<MyApmListEntity>

    /**
     * 我的订单
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/myOrder", formPost = true)
    fun requestMyOrderList(
        @Filed("status") status: Int,
        @Filed("page") page: Int
    ): HiCall<MyOrderListEntity>
    /**
     * Posts to the same order/myOrder path as requestMyOrderList but sends no status field, so
     * this is the only order request without that filter.
     */
    @BaseUrl(BASE_URL)
    @POST(value = "order/myOrder", formPost = true)
    fun requestMyOrderListAll(
        @Filed("page") page: Int
    ): HiCall<MyOrderListEntity>

    /**
     * 购买商品时的优惠券列表
     */
    @BaseUrl(BASE_URL)
    @POST(value = "coupon/goodsCouponList", formPost = true)
    fun requestGoodsCouponList(
        @Filed("goods_id") goods_id: String,
        @Filed("goods_num") goods_num: Int
    ): HiCall<GoodsCouponListEntity>

    /**
     * 我的优惠券
     */
    @BaseUrl(BASE_URL)
    @POST(value = "coupon/myList", formPost = true)
    fun getCouponsList(
        @Filed("type") type: Int,
        @Filed("page") page: Int
    ): HiCall<MyCouponsListEntity>

    /**
     * 通过课程包id获取权益
     */
    @BaseUrl(BASE_URL)
    @POST(value = "rights/getLessonRightsList", formPost = true)
    fun requestLessonRightsList(
        @Filed("lesson_id") lesson_id: String,
        @Filed("book_num") book_num: Int
    ): HiCall<LessonRightsListEntity>

    /**
     * 我的权益
     */
    @BaseUrl(BASE_URL)
    @POST(value = "rights/getUserRightsList", formPost = true)
    fun getUserRightsList(
        @Filed("type") type: Int,
        @Filed("page") page: Int
    ): HiCall<MyRightsListEntity>

    companion object {
        const val BASE_URL = "https://shop.example/api/"
    }
}
