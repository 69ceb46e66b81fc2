/*
 * Loads a page of the user's orders and sends every outcome to the single myOrderListData holder.
 * requestMyOrderList chooses between two MeListApi endpoints by orderStatus. Status 1 uses
 * requestMyOrderListAll, which takes only the page, and every other status is passed through to
 * requestMyOrderList. Both branches attach callbacks with identical handling, so observers see the
 * same success, failure and error shape whichever endpoint answered.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.MeListApi
import com.melsanor.app.business.login.entity.MyOrderListEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals
import com.melsanor.app.pay.wx.net.WXPayEntryViewModel

class MyOrderListVm : WXPayEntryViewModel() {
    /**
     * Shared by both endpoints, so a posted result carries no mark of which status or page was
     * requested.
     */
    var myOrderListData = StateLiveData<MyOrderListEntity>()

    fun requestMyOrderList(orderStatus:Int,page:Int){
        // Example: orderStatus 1 with page 3 calls requestMyOrderListAll(3), and orderStatus 2
        // with page 3 calls requestMyOrderList(2, 3).
        if (orderStatus == 1){
            ApiFactory.create(MeListApi::class.java)
                .requestMyOrderListAll(page)
                .enqueue(object :HiCallback<MyOrderListEntity>{
                    override fun onSuccess(response: HiResponse<MyOrderListEntity>) {
                        myOrderListData.postSuccess(response.data)
                    }

                    // Offline failures carry the net_fail resource string instead of the server
                    // message. Because of the safe call, that string is null if AppGlobals.get()
                    // returns null.
                    override fun onFailed(errorCode: Int, errorMsg: String?) {
                        if (!NetworkUtils.isConnected()) {
                            myOrderListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myOrderListData.postFailure(errorCode, errorMsg)
                        }
                    }

                    // Calls the base HiCallback onError first. It then posts an error rather than
                    // a failure, with the same offline message substitution.
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            myOrderListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myOrderListData.postError(errorCode, errorMsg)
                        }
                    }
                })
        }else{
            // Any status other than 1, including 0 or negative values, is sent to the server
            // unchanged, together with the page.
            ApiFactory.create(MeListApi::class.java)
                .requestMyOrderList(orderStatus,page)
                .enqueue(object :HiCallback<MyOrderListEntity>{
                    override fun onSuccess(response: HiResponse<MyOrderListEntity>) {
                        myOrderListData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String?) {
                        if (!NetworkUtils.isConnected()) {
                            myOrderListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myOrderListData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            myOrderListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myOrderListData.postError(errorCode, errorMsg)
                        }
                    }
                })
        }
    }
}
