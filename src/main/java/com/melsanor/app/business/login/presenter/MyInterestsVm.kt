/*
 * Fetches a user's rights list from MeListApi and reports the outcome through two StateLiveData
 * holders, one per list type. getUserRightsList picks the holder by its type argument on success,
 * failure and error alike, so the valid and invalid lists can be loaded and observed
 * independently. The failure and error callbacks swap the server message for the net_fail string
 * resource when NetworkUtils.isConnected() returns false.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.MeListApi
import com.melsanor.app.business.login.entity.MyRightsListEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

class MyInterestsVm : BaseViewModel() {
    /**
     * Receives results only for requests made with type 1.
     */
    var myValidRightsListData = StateLiveData<MyRightsListEntity>()
    /**
     * Receives results only for requests made with type 2.
     */
    var myInvalidRightsListData = StateLiveData<MyRightsListEntity>()

    /**
     * 请求我的权益列表
     */
    fun getUserRightsList(type: Int, page: Int) {
        // The call is enqueued, so this method returns at once and the holders change later from
        // the callback. The captured type value decides which holder is updated. Any type other
        // than 1 or 2 still sends the request, but no holder is updated for it.
        ApiFactory.create(
            MeListApi::class.java
        )
            .getUserRightsList(type,page)
            .enqueue(object : HiCallback<MyRightsListEntity> {
                override fun onSuccess(response: HiResponse<MyRightsListEntity?>) {
                    if (type == 1){
                        myValidRightsListData.postSuccess(response.data)
                    }else if (type == 2){
                        myInvalidRightsListData.postSuccess(response.data)
                    }
                }

                // Example: type 2 while offline goes to myInvalidRightsListData.postFailure with
                // the errorCode and the net_fail text. Because of the safe call, that text is null
                // if AppGlobals.get() returns null.
                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    if (type == 1){
                        if (!NetworkUtils.isConnected()) {
                            myValidRightsListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myValidRightsListData.postFailure(errorCode, errorMsg)
                        }
                    }else if (type == 2){
                        if (!NetworkUtils.isConnected()) {
                            myInvalidRightsListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myInvalidRightsListData.postFailure(errorCode, errorMsg)
                        }
                    }
                }

                // Routes by type the same way as onFailed, but through postError, and only after
                // the base HiCallback onError has run.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (type == 1){
                        if (!NetworkUtils.isConnected()) {
                            myValidRightsListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myValidRightsListData.postError(errorCode, errorMsg)
                        }
                    }else if (type == 2){
                        if (!NetworkUtils.isConnected()) {
                            myInvalidRightsListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            myInvalidRightsListData.postError(errorCode, errorMsg)
                        }
                    }
                }
            })
    }

}
