/*
 * Adds a stadium detail request on top of LessonConfigVm. stadiumDetail enqueues an ApmApi call
 * and posts its outcome to stadiumDetailData, which a screen observes; the method itself returns
 * nothing.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.ApmApi
import com.melsanor.app.business.login.entity.VenueDetailBean
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

class VenueDetailVm : LessonConfigVm() {
    /**
     * Holds the latest stadium detail state, and each call to stadiumDetail posts a new one here.
     */
    public var stadiumDetailData: StateLiveData<VenueDetailBean> = StateLiveData()

    public fun stadiumDetail(stadium_id: String) {
        ApiFactory.create(ApmApi::class.java).stadiumDetail(stadium_id)
            .enqueue(object : HiCallback<VenueDetailBean> {
                override fun onSuccess(response: HiResponse<VenueDetailBean>) {
                    // A missing body is sent through this object's onFailed as code 0. Observers
                    // then see failure (0, "error data") online or the net_fail text offline,
                    // never a null success.
                    if (response.data == null) {
                        onFailed(0, "error data")
                        return
                    }
                    stadiumDetailData.postSuccess(response.data)

                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        stadiumDetailData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        stadiumDetailData.postFailure(errorCode, errorMsg)
                    }
                }

                // Errors follow the failure path: offline picks the localized net_fail string.
                // Otherwise the nullable errorMsg is forwarded as is and may be null.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        stadiumDetailData.postError(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        stadiumDetailData.postError(errorCode, errorMsg)
                    }
                }
            })
    }
}
