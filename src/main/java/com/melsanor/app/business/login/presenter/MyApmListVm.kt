/*
 * Loads one page of a list through MeListApi and posts it to myApmListData. Type 3 calls
 * requestMyWaitingList with only the page, and every other type calls requestMyApmList with type
 * and page. Both branches handle results the same way. Offline failures and errors carry the
 * localized net_fail text in place of the server message.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.MeListApi
import com.melsanor.app.business.login.entity.MyApmListEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

class MyApmListVm: BaseViewModel() {
    /**
     * Both branches of requestMyApmList post here, so a value does not show which endpoint
     * answered.
     */
    var myApmListData = StateLiveData<MyApmListEntity>()

    /**
     * Neither type nor page is checked before the request is sent.
     */
    fun requestMyApmList(type:Int, page:Int,){
        // 3 is the only type routed to requestMyWaitingList, which receives no type argument.
        if (type==3){
            //我的候补
            ApiFactory.create(MeListApi::class.java).requestMyWaitingList(page, ).enqueue(object:HiCallback<MyApmListEntity>{
                override fun onSuccess(response: HiResponse<MyApmListEntity>) {
                    // response.data is posted without a null check, so a success with null data
                    // reaches observers as a success.
                    myApmListData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    // This onFailed does not call super.onFailed, while onError below calls
                    // super.onError first.
                    if (!NetworkUtils.isConnected()){
                        // If AppGlobals.get() returns null, the posted message is null.
                        myApmListData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    }else{
                        myApmListData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()){
                        myApmListData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    }else{
                        myApmListData.postError(errorCode, errorMsg)
                    }
                }

            })
        }else{
            // Every type other than 3, including zero or negative values, is sent to
            // requestMyApmList as given.
            ApiFactory.create(MeListApi::class.java).requestMyApmList(type, page, ).enqueue(object:HiCallback<MyApmListEntity>{
                override fun onSuccess(response: HiResponse<MyApmListEntity>) {
                    // Posted as received, with the same lack of a null check as the waiting-list
                    // branch.
                    myApmListData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    if (!NetworkUtils.isConnected()){
                        myApmListData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    }else{
                        myApmListData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()){
                        myApmListData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                    }else{
                        myApmListData.postError(errorCode, errorMsg)
                    }
                }

            })
        }

    }
}
