/*
 * Runs the payment screen's network calls and publishes each result through a StateLiveData that
 * observers watch. Every method builds a PayApi client with ApiFactory and enqueues one request.
 * Its callback runs the HiCallback default handling first and then posts success with the response
 * data, or failure or error with the code and message. addOrder picks one of four order endpoints
 * according to which optional id is filled. orderPay then submits an order number with a pay code.
 */
package com.melsanor.app.wxapi

import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.common.user.ActivityRecommend
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.wxapi.dto.OrderNum
import com.melsanor.app.wxapi.dto.OrderPay

open class WXPayEntryViewModel : BaseViewModel() {
    /**
     * All four addOrder branches post here, so an observer sees one stream whichever endpoint ran;
     * when requests overlap, the last result posted is the one that stays.
     */
    var addOrderData: StateLiveData<OrderNum> = StateLiveData()
    /**
     * Holds the outcome of orderPay.
     */
    var orderPayData: StateLiveData<OrderPay> = StateLiveData()
    /**
     * Holds the list of strings returned by activityGetImg.
     */
    var activityGetImgData: StateLiveData<ArrayList<String>> = StateLiveData()
    /**
     * Holds the latest activityRecommend outcome.
     */
    var activityRecommendData: StateLiveData<ActivityRecommend> = StateLiveData()


    fun activityGetImg() {
        // A fresh PayApi is built on each call, as in every method of this class.
        ApiFactory.create(PayApi::class.java).activityGetImg().enqueue(object : HiCallback<ArrayList<String>> {
            override fun onSuccess(response: HiResponse<ArrayList<String>>) {
                activityGetImgData.postSuccess(response.data)
            }
            // onFailed and onError call the HiCallback defaults before posting, so any shared
            // handling there runs first; the two outcomes stay separate as postFailure and
            // postError.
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
    fun activityRecommend(use_scene: Int) {
        ApiFactory.create(PayApi::class.java).activityRecommend(use_scene).enqueue(object : HiCallback<ActivityRecommend> {
            override fun onSuccess(response: HiResponse<ActivityRecommend>) {
                activityRecommendData.postSuccess(response.data)
            }
            override fun onFailed(errorCode: Int, errorMsg: String?) {
                super.onFailed(errorCode, errorMsg)
                activityRecommendData.postFailure(errorCode, errorMsg)
            }
            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                activityRecommendData.postError(errorCode, errorMsg)
            }
        })
    }

    fun addOrder(goods_id: String, goods_num: Int, user_coupon_id: String, user_rights_id: String, appointment_id: String) {
        // Only the first non-empty id is used, checked in the order coupon, rights, appointment;
        // for example, an empty coupon with rights "r1" and appointment "a1" calls addOrderRights
        // and sends no appointment id.
        if (user_coupon_id.isNotEmpty()) {
            ApiFactory.create(PayApi::class.java).addOrderCoupon(goods_id, goods_num, user_coupon_id).enqueue(object : HiCallback<OrderNum> {
                override fun onSuccess(response: HiResponse<OrderNum>) {
                    addOrderData.postSuccess(response.data)
                }

                // The failure code arrives here as status and is posted as the error code.
                override fun onFailed(status: Int, errorMsg: String?) {
                    super.onFailed(status, errorMsg)
                    addOrderData.postFailure(status, errorMsg)
                }
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    addOrderData.postError(errorCode, errorMsg)
                }
            })
        } else if (user_rights_id.isNotEmpty()) {
            ApiFactory.create(PayApi::class.java).addOrderRights(goods_id, goods_num, user_rights_id).enqueue(object : HiCallback<OrderNum> {
                override fun onSuccess(response: HiResponse<OrderNum>) {
                    addOrderData.postSuccess(response.data)
                }

                override fun onFailed(status: Int, errorMsg: String?) {
                    super.onFailed(status, errorMsg)
                    addOrderData.postFailure(status, errorMsg)
                }
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    addOrderData.postError(errorCode, errorMsg)
                }
            })
        } else if (appointment_id.isNotEmpty()) {
            ApiFactory.create(PayApi::class.java).addOrderApm(goods_id, goods_num, appointment_id).enqueue(object : HiCallback<OrderNum> {
                override fun onSuccess(response: HiResponse<OrderNum>) {
                    addOrderData.postSuccess(response.data)
                }

                override fun onFailed(status: Int, errorMsg: String?) {
                    super.onFailed(status, errorMsg)
                    addOrderData.postFailure(status, errorMsg)
                }
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    addOrderData.postError(errorCode, errorMsg)
                }
            })
        } else {
            // With all three ids empty, the plain endpoint gets only the goods id and count.
            ApiFactory.create(PayApi::class.java).addOrder(goods_id, goods_num).enqueue(object : HiCallback<OrderNum> {
                override fun onSuccess(response: HiResponse<OrderNum>) {
                    addOrderData.postSuccess(response.data)
                }

                override fun onFailed(status: Int, errorMsg: String?) {
                    super.onFailed(status, errorMsg)
                    addOrderData.postFailure(status, errorMsg)
                }
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    addOrderData.postError(errorCode, errorMsg)
                }
            })
        }
    }
    fun orderPay(order_num: String, pay_code: String) {
        // The third argument is fixed at 1 for every payment request.
        ApiFactory.create(PayApi::class.java).orderPay(order_num, pay_code, 1).enqueue(object : HiCallback<OrderPay> {
            override fun onSuccess(response: HiResponse<OrderPay>) {
                orderPayData.postSuccess(response.data)
            }

            override fun onFailed(status: Int, errorMsg: String?) {
                super.onFailed(status, errorMsg)
                orderPayData.postFailure(status, errorMsg)
            }
            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                orderPayData.postError(errorCode, errorMsg)
            }
        })
    }
}
