/*
 * Loads one course's detail and publishes the outcome through a single StateLiveData that the
 * screen observes. requestCourseDetail picks one of two requestApmCourseDetail calls depending on
 * whether an appointId is given, enqueues it, and each callback writes success, failure or error
 * into courseDetailData. A response without data becomes a failure with code 0. When the device is
 * offline, the server message is replaced by the localized net_fail text. Nothing is returned to
 * the caller, so results arrive only through the field.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.ApmApi
import com.melsanor.app.business.login.entity.CourseDetailEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals

class CourseDetailVm : LessonConfigVm() {
    /**
     * Both request branches post into this same instance, so a later call replaces the state left
     * by an earlier one.
     */
    var courseDetailData = StateLiveData<CourseDetailEntity>()

    fun requestCourseDetail(lessonId: String, appointId: String) {

        // A non-empty appointId selects the two-argument request; an empty string falls through to
        // the lessonId-only request below.
        if (appointId.isNotEmpty())
            ApiFactory.create(ApmApi::class.java).requestApmCourseDetail(lessonId,appointId)
                .enqueue(object : HiCallback<CourseDetailEntity> {
                    override fun onSuccess(response: HiResponse<CourseDetailEntity>) {
                        // A success without data is sent to this object's own onFailed with code 0
                        // and message "error data", so it gets the same offline check and failure
                        // posting as a server failure.
                        if (response.data == null) {
                            onFailed(0, "error data")
                            return
                        }
                        courseDetailData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        super.onFailed(errorCode, errorMsg)
                        // Offline, the errorCode is kept but the message becomes the net_fail
                        // string; if AppGlobals.get() returns null, the posted message is null.
                        if (!NetworkUtils.isConnected()) {
                            courseDetailData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        } else {
                            courseDetailData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            courseDetailData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        } else {
                            courseDetailData.postError(errorCode, errorMsg)
                        }
                    }
                })
        else
            ApiFactory.create(ApmApi::class.java).requestApmCourseDetail(lessonId)
                .enqueue(object : HiCallback<CourseDetailEntity> {
                    // Same handling as the callback above, for requests made without an appointId.
                    override fun onSuccess(response: HiResponse<CourseDetailEntity>) {
                        if (response.data == null) {
                            onFailed(0, "error data")
                            return
                        }
                        courseDetailData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        super.onFailed(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            courseDetailData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        } else {
                            courseDetailData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            courseDetailData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                        } else {
                            courseDetailData.postError(errorCode, errorMsg)
                        }
                    }
                })


    }

}
