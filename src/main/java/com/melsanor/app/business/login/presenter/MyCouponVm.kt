/*
 * Fetches one page of coupons through MeListApi.getCouponsList and posts the result to one of two
 * StateLiveData fields, chosen by type. Each callback uses the captured type to pick the field: 1
 * goes to myAvaCouponsListData and 2 to myUnavaCouponsListData. Because of this, both lists can
 * load side by side without overwriting each other. Offline failures and errors carry the
 * localized net_fail text instead of the server message.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.MeListApi
import com.melsanor.app.business.login.entity.MyCouponsListEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

class MyCouponVm:BaseViewModel() {
    /**
     * Receives only results of requests made with type 1.
     */
    var myAvaCouponsListData = StateLiveData<MyCouponsListEntity>()
    /**
     * Receives only results of requests made with type 2.
     */
    var myUnavaCouponsListData = StateLiveData<MyCouponsListEntity>()

    /* type 优惠类型 1-可用优惠券  2-不可用优惠券  */
    fun getCouponsList(type:Int, page:Int, ){
        // The request is sent for any type. When type is neither 1 nor 2, the when blocks below
        // match nothing, so the result is dropped and neither field changes.
        ApiFactory.create(MeListApi::class.java).getCouponsList(type, page, ).enqueue(object:HiCallback<MyCouponsListEntity>{
            override fun onSuccess(response: HiResponse<MyCouponsListEntity>) {
                // response.data is posted without a null check, so null data arrives as a success.
                when(type){
                    1->myAvaCouponsListData.postSuccess(response.data)
                    2 -> myUnavaCouponsListData.postSuccess(response.data)
                }

            }

            // No super.onFailed call here, while onError below calls super.onError before posting.
            override fun onFailed(errorCode: Int, errorMsg: String?) {
                when(type){
                    1->{
                        // Offline, the message becomes the localized net_fail string; if
                        // AppGlobals.get() returns null, the posted message is null.
                        if (!NetworkUtils.isConnected()){
                            myAvaCouponsListData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        }else{
                            myAvaCouponsListData.postFailure(errorCode, errorMsg)
                        }
                    }
                    2->{
                        if (!NetworkUtils.isConnected()){
                            myUnavaCouponsListData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        }else{
                            myUnavaCouponsListData.postFailure(errorCode, errorMsg)
                        }
                    }
                }

            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                // Same routing by type as onFailed, but posted as an error state on the matching
                // field.
                when(type){
                    1 ->{
                        if (!NetworkUtils.isConnected()){
                            myAvaCouponsListData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        }else{
                            myAvaCouponsListData.postError(errorCode, errorMsg)
                        }
                    }

                    2->{
                        if (!NetworkUtils.isConnected()){
                            myUnavaCouponsListData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        }else{
                            myUnavaCouponsListData.postError(errorCode, errorMsg)
                        }
                    }
                }

            }

        })
    }
}
