/*
 * Requests activity recommendations and order payments through PayApi and publishes each outcome
 * into its own StateLiveData for observers to read. Each request is enqueued, so results arrive
 * later in callbacks and are posted rather than set. Success, failure and error each map to a
 * distinct post call, which keeps the two result streams independent of each other.
 */
package com.melsanor.app.pay.wx.net

import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.common.user.ActivityRecommend
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.pay.wx.dto.OrderPay

open class WXPayEntryViewModel : BaseViewModel() {
    var activityRecommendData = StateLiveData<ActivityRecommend>()
    var orderPayData = StateLiveData<OrderPay>()

    fun activityRecommend(
        use_scene: Int
    ) {
        // ApiFactory.create is called on every request, and use_scene is passed through unchanged.
        val request = ApiFactory.create(PayApi::class.java).activityRecommend(use_scene)
        request.enqueue(object : HiCallback<ActivityRecommend> {

            override fun onSuccess(response: HiResponse<ActivityRecommend>) {
                activityRecommendData.postSuccess(response.data)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                // The superclass handler runs first, and then the failure is posted so observers
                // still receive it.
                super.onFailed(errorCode, errorMsg)
                activityRecommendData.postFailure(errorCode, errorMsg)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                activityRecommendData.postError(errorCode, errorMsg)
            }
        })
    }


    fun orderPay(order_num: String, pay_code: String) {
        val request =
            ApiFactory.create(PayApi::class.java).orderPay(order_num, pay_code, 1)
        request.enqueue(object : HiCallback<OrderPay> {
            override fun onSuccess(response: HiResponse<OrderPay>) {
                orderPayData.postSuccess(response.data)
            }

            override fun onFailed(status: Int, errorMsg: String) {
                super.onFailed(status, errorMsg)
                orderPayData.postFailure(status, errorMsg)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                orderPayData.postError(errorCode, errorMsg)
            }
        })
    }
}
