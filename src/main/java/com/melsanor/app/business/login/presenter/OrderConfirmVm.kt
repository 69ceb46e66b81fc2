/*
 * Runs the network calls behind order confirmation: an image list, a price calculation, the order
 * confirmation itself, and the coupon and rights lists for a purchase. Each public method enqueues
 * one request and reports its outcome only through its own StateLiveData, so callers trigger a
 * request and then observe the matching holder. requestOrderCalculate takes coupon and rights ids
 * as strings and maps empty ones to "0". The calculation and confirmation callbacks treat a
 * success with null data as a failure with code 0.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.ApmApi
import com.melsanor.app.business.login.config.MeListApi
import com.melsanor.app.business.login.entity.GoodsCouponListEntity
import com.melsanor.app.business.login.entity.LessonRightsListEntity
import com.melsanor.app.business.login.entity.OrderCalculateEntity
import com.melsanor.app.business.login.entity.OrderConfirmEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals
import com.melsanor.app.pay.wx.net.PayApi
import java.util.ArrayList

/**
 * Inherits from LessonConfigVm. The members declared here add only the order-related requests and
 * their result holders.
 */
class OrderConfirmVm : LessonConfigVm() {
    /**
     * Filled by activityGetImg with the list of strings returned by PayApi.
     */
    var activityGetImgData = StateLiveData<ArrayList<String>>()
    /**
     * Shared by both branches of requestOrderCalculate, so a value does not show which pricing
     * endpoint produced it.
     */
    var orderCalculateData = StateLiveData<OrderCalculateEntity>()
    /**
     * Shared by both branches of requestOrderConfirm, whether or not an appointId was sent.
     */
    var orderConfirmData = StateLiveData<OrderConfirmEntity>()
    var goodsCouponListData = StateLiveData<GoodsCouponListEntity>()
    var lessonRightsListData = StateLiveData<LessonRightsListEntity>()


    /**
     * Unlike the order calls, these callbacks forward the server message unchanged even when
     * offline. On success the data is posted even when it is null.
     */
    fun activityGetImg() {
        ApiFactory.create(PayApi::class.java)
            .activityGetImg()
            .enqueue(object : HiCallback<ArrayList<String>> {
                override fun onSuccess(response: HiResponse<ArrayList<String>>) {
                    activityGetImgData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    super.onFailed(errorCode, errorMsg)
                    activityGetImgData.postFailure(errorCode, errorMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    activityGetImgData.postError(errorCode, errorMsg)
                }
            })
    }

    /**
     * Prices an order through ApmApi. When isChangApmNum is true, only goods_id, goods_num and
     * order_type go to requestChangeApmNumOrderCalculate, and the coupon and rights ids are
     * ignored. Otherwise all five values go to requestOrderCalculate.
     */
    fun requestOrderCalculate(
        goods_id: String,
        goods_num: Int,
        user_coupon_id: String,
        user_rights_id: String,
        order_type: Int,
        isChangApmNum: Boolean
    ) {
        if (isChangApmNum) {
            ApiFactory.create(ApmApi::class.java)
                .requestChangeApmNumOrderCalculate(goods_id, goods_num, order_type)
                .enqueue(object : HiCallback<OrderCalculateEntity> {
                    override fun onSuccess(response: HiResponse<OrderCalculateEntity?>) {
                        // A success without data is turned into onFailed(0, "error data"), so
                        // observers get a failure with code 0 instead of a null success. The
                        // return also keeps postSuccess from running.
                        if (response.data == null) return onFailed(0, "error data")
                        orderCalculateData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String?) {
                        super.onFailed(errorCode, errorMsg)
                        orderCalculateData.postFailure(errorCode, errorMsg)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        orderCalculateData.postError(errorCode, errorMsg)
                    }
                })
        } else {
            // Empty ids are replaced by "0" before sending. Example: user_coupon_id "" and
            // user_rights_id "42" send coupon_id "0" and rights_id "42". A non-empty id passes
            // through unchanged.
            val coupon_id = if (user_coupon_id.isEmpty()) "0" else user_coupon_id
            val rights_id = if (user_rights_id.isEmpty()) "0" else user_rights_id
            ApiFactory.create(ApmApi::class.java)
                .requestOrderCalculate(goods_id, goods_num, coupon_id, rights_id, order_type)
                .enqueue(object : HiCallback<OrderCalculateEntity> {
                    override fun onSuccess(response: HiResponse<OrderCalculateEntity?>) {
                        // Uses the same null-data guard as the isChangApmNum branch.
                        if (response.data == null) return onFailed(0, "error data")
                        orderCalculateData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String?) {
                        super.onFailed(errorCode, errorMsg)
                        orderCalculateData.postFailure(errorCode, errorMsg)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        orderCalculateData.postError(errorCode, errorMsg)
                    }
                })
        }
    }

    /**
     * Chooses the ApmApi overload by appointId. A non-empty appointId is sent with goods_id, the
     * constant 1 and orderType, while an empty one uses the overload without it. Both branches
     * post to orderConfirmData with the same handling.
     */
    fun requestOrderConfirm(goods_id: String, appointId: String, orderType: Int) {
        if (appointId.isNotEmpty()) {
            ApiFactory.create(ApmApi::class.java)
                .requestOrderConfirm(goods_id, appointId, 1, orderType)
                .enqueue(object : HiCallback<OrderConfirmEntity> {
                    override fun onSuccess(response: HiResponse<OrderConfirmEntity?>) {
                        // Null data becomes a failure with code 0 and message "error data".
                        // Because onFailed here is this callback's own override, that path also
                        // runs the offline check, so offline the message becomes net_fail.
                        if (response.data == null) return onFailed(0, "error data")
                        orderConfirmData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String?) {
                        super.onFailed(errorCode, errorMsg)
                        // When offline, the net_fail resource string replaces errorMsg. Because of
                        // the safe call, it is null if AppGlobals.get() returns null.
                        if (!NetworkUtils.isConnected()) {
                            orderConfirmData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            orderConfirmData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            orderConfirmData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            orderConfirmData.postError(errorCode, errorMsg)
                        }
                    }
                })
        } else {
            // Reached when appointId is empty. Apart from the missing appointId, the request and
            // handling match the branch above.
            ApiFactory.create(ApmApi::class.java)
                .requestOrderConfirm(goods_id, 1, orderType)
                .enqueue(object : HiCallback<OrderConfirmEntity> {
                    override fun onSuccess(response: HiResponse<OrderConfirmEntity?>) {
                        if (response.data == null) return onFailed(0, "error data")
                        orderConfirmData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String?) {
                        super.onFailed(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            orderConfirmData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            orderConfirmData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            orderConfirmData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            orderConfirmData.postError(errorCode, errorMsg)
                        }
                    }
                })
        }
    }

    /**
     * Fetches the coupons available for goods_id at quantity goods_num. There is no null-data
     * guard here, so a success with null data is passed to postSuccess as null. Failures keep the
     * server message even when offline.
     */
    fun requestGoodsCouponList(goods_id: String, goods_num: Int) {
        ApiFactory.create(MeListApi::class.java)
            .requestGoodsCouponList(goods_id, goods_num)
            .enqueue(object : HiCallback<GoodsCouponListEntity> {
                override fun onSuccess(response: HiResponse<GoodsCouponListEntity?>) {
                    goodsCouponListData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    goodsCouponListData.postFailure(errorCode, errorMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    goodsCouponListData.postError(errorCode, errorMsg)
                }
            })
    }

    /**
     * Fetches the rights usable for lesson_id with book_num. It is handled like
     * requestGoodsCouponList, including passing null data on success and keeping the server
     * message when offline.
     */
    fun requestLessonRightsList(lesson_id: String, book_num: Int) {
        ApiFactory.create(MeListApi::class.java)
            .requestLessonRightsList(lesson_id, book_num)
            .enqueue(object : HiCallback<LessonRightsListEntity> {
                override fun onSuccess(response: HiResponse<LessonRightsListEntity?>) {
                    lessonRightsListData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    lessonRightsListData.postFailure(errorCode, errorMsg)
                }

                // Calls the base HiCallback onError before posting the error.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    lessonRightsListData.postError(errorCode, errorMsg)
                }
            })
    }
}
