/*
 * Keeps one StateLiveData field per venue request: leaving a waiting list, waiting detail, lesson
 * config, course detail, appointment cancellation and order success detail. Each method builds its
 * service through ApiFactory, enqueues the call and returns at once. The callback later posts a
 * success, failure or error state to the matching field. Fields are not shared between requests,
 * so a screen observes only the ones for calls it makes. Calling a method again posts a new state
 * to the same field.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.ApmApi
import com.melsanor.app.business.login.entity.OrderSuccessDetailsEntity
import com.melsanor.app.business.login.entity.VenueCourseEntity
import com.melsanor.app.business.study.study.StudyCenterApi
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.entity.VenueWaitingEntity
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.commui.dialog.bottom.config.LessonConfigEntiy
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

class VenueCourseVm : BaseViewModel() {
    /**
     * Typed as Any, so observers must cast the un-waiting body themselves. A null body never
     * reaches success, because onSuccess reroutes it to failure.
     */
    public var venueUnWaitingData: StateLiveData<Any> = StateLiveData()
    public var venueWaitingDetailData: StateLiveData<VenueWaitingEntity> = StateLiveData()
    public var lessonConfigData: StateLiveData<LessonConfigEntiy> = StateLiveData()
    public var venueCourseDetailData: StateLiveData<VenueCourseEntity> = StateLiveData()
    /**
     * Carries no value on success, since the cancel callback posts null, so observers should react
     * to the success state itself.
     */
    public var cancelApm: StateLiveData<Void> = StateLiveData()

    public var orderSuccessDetailsEntityData: StateLiveData<OrderSuccessDetailsEntity> = StateLiveData()

    public fun requestVenueUnWaiting(waitingId: String) {
        ApiFactory.create(ApmApi::class.java).requestUnWaiting(waitingId)
            .enqueue(object : HiCallback<Any> {
                override fun onSuccess(response: HiResponse<Any>) {
                    // Null data becomes failure code 0 through this object's onFailed, which then
                    // applies the offline check. Online this posts (0, "error data"), and offline
                    // it posts (0, net_fail text).
                    if (response.data == null) {
                        onFailed(0, "error data")
                        return
                    }
                    venueUnWaitingData.postSuccess(response.data)

                }

                // The super call runs the base HiCallback handling first, so that handling happens
                // before observers see the failure.
                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
                    // Connectivity is checked when the callback runs. Offline, the server or
                    // transport message is replaced by the localized net_fail string, and a null
                    // AppGlobals.get() leaves the message null.
                    if (!NetworkUtils.isConnected()) {
                        venueUnWaitingData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        venueUnWaitingData.postFailure(errorCode, errorMsg)
                    }
                }

                // onError takes a nullable message, unlike onFailed, so errorMsg may reach
                // observers as null even when the device is online.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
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
    /**
     * This has the same shape as requestVenueUnWaiting, but it is typed to
     * VenueWaitingEntity and posts to venueWaitingDetailData.
     */
    public fun requestVenueWaitingDetail(waitingId: String) {
        ApiFactory.create(ApmApi::class.java).requestWaitingDetail(waitingId)
            .enqueue(object : HiCallback<VenueWaitingEntity> {
                override fun onSuccess(response: HiResponse<VenueWaitingEntity>) {
                    if (response.data == null) {
                        // The null body is rerouted the same way, so venueWaitingDetailData never
                        // receives a null success.
                        onFailed(0, "error data")
                        return
                    }
                    venueWaitingDetailData.postSuccess(response.data)

                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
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
     * Uses StudyCenterApi rather than ApmApi. Failures and errors are posted with the raw code and
     * message only, with no net_fail substitution when offline. A null body still becomes failure
     * (0, "error data").
     */
    fun getLessonConfig(type:Int){
        ApiFactory.create(StudyCenterApi::class.java).getLessonConfig(type).enqueue(object : HiCallback<LessonConfigEntiy>{
            override fun onSuccess(response: HiResponse<LessonConfigEntiy?>) {
                if (response.data == null) {
                    onFailed(0, "error data")
                    return
                }
                lessonConfigData.postSuccess(response.data)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                super.onFailed(errorCode, errorMsg)
                lessonConfigData.postFailure(errorCode,errorMsg)

            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                lessonConfigData.postError(errorCode,errorMsg)

            }
        })
    }

    /**
     * Fetches a course appointment by appointment_id into venueCourseDetailData. It reroutes a
     * null body and substitutes the offline message, as the waiting requests do.
     */
    public fun requestVenueCourseDetail(appointment_id: String) {
        ApiFactory.create(ApmApi::class.java).requestVenueCourseDetail(appointment_id)
            .enqueue(object : HiCallback<VenueCourseEntity> {
                override fun onSuccess(response: HiResponse<VenueCourseEntity>) {
                    if (response.data == null) {
                        onFailed(0, "error data")
                        return
                    }
                    venueCourseDetailData.postSuccess(response.data)

                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    super.onFailed(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        venueCourseDetailData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        venueCourseDetailData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        venueCourseDetailData.postError(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        venueCourseDetailData.postError(errorCode, errorMsg)
                    }
                }
            })
    }

    /**
     * Any onSuccess counts as cancelled and posts null to cancelApm without inspecting the body.
     * Failures and errors forward the server's code and message unchanged, even when offline.
     */
    public fun requestCancelApm(appointment_id:String){
        ApiFactory.create(ApmApi::class.java).requestCancelApm(appointment_id).enqueue(object : HiCallback<Void> {
            override fun onSuccess(response: HiResponse<Void?>) {
                cancelApm.postSuccess(null)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                super.onFailed(errorCode, errorMsg)
                cancelApm.postFailure(errorCode,errorMsg)

            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                cancelApm.postError(errorCode,errorMsg)
            }
        })
    }

    /**
     * Loads order detail by order_num into orderSuccessDetailsEntityData. A null body becomes
     * failure 0, and offline failures or errors carry the net_fail string instead of the server
     * message.
     */
    fun orderSuccessDetails(order_num:String){
        ApiFactory.create(ApmApi::class.java).orderSuccessDetails(order_num).enqueue(object : HiCallback<OrderSuccessDetailsEntity>{
            override fun onSuccess(response: HiResponse<OrderSuccessDetailsEntity?>) {
                if (response.data == null) {
                    onFailed(0, "error data")
                    return
                }
                orderSuccessDetailsEntityData.postSuccess(response.data)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                super.onFailed(errorCode, errorMsg)
                if (!NetworkUtils.isConnected()) {
                    orderSuccessDetailsEntityData.postFailure(
                        errorCode,
                        AppGlobals.get()?.getString(R.string.net_fail)
                    )
                } else {
                    orderSuccessDetailsEntityData.postFailure(errorCode, errorMsg)
                }

            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                if (!NetworkUtils.isConnected()) {
                    orderSuccessDetailsEntityData.postError(
                        errorCode,
                        AppGlobals.get()?.getString(R.string.net_fail)
                    )
                } else {
                    orderSuccessDetailsEntityData.postError(errorCode, errorMsg)
                }
            }

        })
    }

}
