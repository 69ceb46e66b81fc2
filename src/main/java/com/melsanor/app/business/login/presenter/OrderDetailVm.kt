/*
 * Loads one order's detail and cancels an order, each through an ApmApi service built by
 * ApiFactory and run with enqueue. Neither method returns a result: the outcome arrives later in a
 * callback. Detail outcomes go to orderDetailData and cancel outcomes go to cancelOrderData. Each
 * field has its own request, so both calls may be in flight at once.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.ApmApi
import com.melsanor.app.business.login.entity.OrderDetailEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals
import com.melsanor.app.pay.wx.net.WXPayEntryViewModel

class OrderDetailVm : WXPayEntryViewModel() {

    public var orderDetailData: StateLiveData<OrderDetailEntity> = StateLiveData()
    public var cancelOrderData: StateLiveData<Void> = StateLiveData()

    public fun requestOrderDetail(order_num: String) {
        ApiFactory.create(ApmApi::class.java).requestOrderDetail(order_num)
            .enqueue(object : HiCallback<OrderDetailEntity> {
                override fun onSuccess(response: HiResponse<OrderDetailEntity>) {
                    // A response with no body is treated as failure code 0 by calling this
                    // callback's own onFailed, so it goes through the same offline check. With the
                    // network up, observers receive failure (0, "error data").
                    if (response.data == null) {
                        onFailed(0, "error data")
                        return
                    }
                    orderDetailData.postSuccess(response.data)

                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
                    // Connectivity is read when the callback runs, not when the request was sent.
                    // Offline, the message is replaced by the localized net_fail string, and a
                    // null AppGlobals.get() makes that message null.
                    if (!NetworkUtils.isConnected()) {
                        orderDetailData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        orderDetailData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        orderDetailData.postError(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        orderDetailData.postError(errorCode, errorMsg)
                    }
                }
            })
    }
    public fun requestCancelOrder(order_num: String) {
        ApiFactory.create(ApmApi::class.java).requestCancelOrder(order_num)
            .enqueue(object : HiCallback<Void> {
                override fun onSuccess(response: HiResponse<Void>) {
                    // Success is posted with null whatever the body holds. The branches below
                    // forward the server's code and message without the offline substitution that
                    // the detail request uses.
                    cancelOrderData.postSuccess(null)

                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
                    cancelOrderData.postFailure(errorCode,errorMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    cancelOrderData.postError(errorCode,errorMsg)
                }
            })
    }
}
