/*
 * Runs the wait-detail and wait-cancel requests for an online course and publishes each outcome as
 * a StateData through two StateLiveData fields that the screen observes. Each request method gets
 * a StudyCenterApi proxy from ApiFactory, enqueues one call, and maps the callback onto success,
 * failure (a server code other than success) or error (a transport or parse problem). Connectivity
 * is checked when the answer arrives. When the device is offline, the localized net_fail text
 * replaces the server or exception message, and the code is kept.
 */
package com.melsanor.app.business.study.study

import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.entity.VenueWaitingEntity
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

/**
 * 线上课候补：候补详情、取消候补（PlanWaitingActivity）。
 * Same shape as the waiting part of VenueCourseVm, over StudyCenterApi. Offline, every failure or
 * error message is replaced by the localized net_fail text.
 */
class StudyCenterVM : BaseViewModel() {
    /**
     * Detail of one wait. Observers get SUCCESS with the entity, or FAILURE or ERROR with a code
     * and a message.
     */
    val venueWaitingDetailData = StateLiveData<VenueWaitingEntity>()

    /**
     * Typed Any: the un-waiting answer carries no entity, so a success may hold null data.
     */
    val venueUnWaitingData = StateLiveData<Any>()

    /**
     * 候补详情. A success without a body is turned into a failure with code 0.
     */
    fun requestVenueWaitingDetail(waitingId: String) {
        ApiFactory.create(StudyCenterApi::class.java).requestWaitingDetail(waitingId)
            .enqueue(object : HiCallback<VenueWaitingEntity> {
                override fun onSuccess(response: HiResponse<VenueWaitingEntity>) {
                    // A missing body goes through this callback's own onFailed, so it gets the
                    // same offline text replacement. Online, observers see FAILURE with code 0 and
                    // "error data".
                    if (response.data == null) {
                        onFailed(0, "error data")
                        return
                    }
                    venueWaitingDetailData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
                    // AppGlobals.get() may return null. In that case the posted message is null
                    // rather than the net_fail text.
                    if (!NetworkUtils.isConnected()) {
                        venueWaitingDetailData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        venueWaitingDetailData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        venueWaitingDetailData.postError(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        venueWaitingDetailData.postError(errorCode, errorMsg)
                    }
                }
            })
    }

    /**
     * 取消候补. Reaching onSuccess means the server accepted it, whatever the body.
     */
    fun requestVenueUnWaiting(waitingId: String) {
        ApiFactory.create(StudyCenterApi::class.java).requestUnWaiting(waitingId)
            .enqueue(object : HiCallback<Any> {
                override fun onSuccess(response: HiResponse<Any>) {
                    // response.data may be null here, so observers should treat the SUCCESS status
                    // itself as the result.
                    venueUnWaitingData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        venueUnWaitingData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        venueUnWaitingData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    // Same offline rule as onFailed, but posted as ERROR. This path covers
                    // transport and parse problems, which arrive with code -1.
                    if (!NetworkUtils.isConnected()) {
                        venueUnWaitingData.postError(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        venueUnWaitingData.postError(errorCode, errorMsg)
                    }
                }
            })
    }
}
