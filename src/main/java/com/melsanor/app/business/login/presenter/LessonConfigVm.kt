/*
 * Sends three kinds of requests through ApmApi and reports each outcome on its own StateLiveData
 * field, which callers observe instead of getting return values. Each method builds the API with
 * ApiFactory.create and enqueues the call. Its HiCallback then routes the response to postSuccess,
 * postFailure or postError on one of the fields. A success whose data is null is turned into
 * onFailed with code 0 and "error data", so observers see a failure rather than a null success.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.ApmApi
import com.melsanor.app.business.login.entity.CheckApmBean
import com.melsanor.app.business.login.entity.CheckRREntiy
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.commui.dialog.bottom.config.LessonConfigEntiy
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals
import com.melsanor.app.pay.wx.net.WXPayEntryViewModel

/**
 * Open, so subclasses inherit the three result fields and the request methods that fill them.
 */
open class LessonConfigVm:WXPayEntryViewModel() {
    /**
     * Filled only by checkApm; offline failures and errors carry the localized net_fail text
     * instead of the server message.
     */
    var checkApmData = StateLiveData<CheckApmBean>()
    /**
     * All four checkRR branches post here, so an observed value does not say which endpoint
     * produced it.
     */
    var checkRREntiyData = StateLiveData<CheckRREntiy>()
    /**
     * Filled only by getLessonConfig.
     */
    var lessonConfigData = StateLiveData<LessonConfigEntiy>()

    // The second request argument is always 1.
    fun checkApm(lessonId:String, order_type: Int){
        // order_type passes through unchanged as the third argument; the call is asynchronous, so
        // checkApm returns before anything is posted.
        ApiFactory.create(ApmApi::class.java).checkApm(lessonId,1,order_type).enqueue(object:HiCallback<CheckApmBean>{
            override fun onSuccess(response: HiResponse<CheckApmBean>) {
                // Calling onFailed directly means a null payload also goes through the
                // connectivity check below.
                if (response.data==null) {
                    onFailed(0,"error data")
                    return
                }
                checkApmData.postSuccess(response.data)
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                super.onFailed(errorCode, errorMsg)
                // Offline, the message becomes the localized net_fail string; if AppGlobals.get()
                // returns null, the posted message is null.
                if (!NetworkUtils.isConnected()){
                    checkApmData.postFailure(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                }else{
                    checkApmData.postFailure(errorCode, errorMsg)
                }

            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                // Same offline substitution as onFailed, but posted as an error state rather than
                // a failure.
                if (!NetworkUtils.isConnected()){
                    checkApmData.postError(errorCode, AppGlobals.get()?.getString(R.string.net_fail))
                }else{
                    checkApmData.postError(errorCode, errorMsg)
                }
            }

        })
    }

    /**
     * Only goods_type "3", the default, sends a request; any other value returns at once and
     * nothing is posted, so observers of checkRREntiyData get no update.
     */
    fun checkRR(lesson_id:String,user_rights_id:String="",appointment_id:String="",goods_type:String="3"){
        if (goods_type!="3"){
            return
        }
        // The endpoint depends on which optional ids are non-empty. Both set uses three-argument
        // checkRR, only user_rights_id uses two-argument checkRR, only appointment_id uses
        // checkApmRR, and neither uses checkRR(lesson_id). For example, checkRR("7",
        // appointment_id = "12") takes the checkApmRR branch.
        if (user_rights_id.isNotEmpty()&&appointment_id.isNotEmpty()){
            ApiFactory.create(ApmApi::class.java).checkRR(lesson_id,user_rights_id,appointment_id).enqueue(object:
                HiCallback<CheckRREntiy> {
                override fun onSuccess(response: HiResponse<CheckRREntiy>) {
                    if (response.data==null) {
                        onFailed(0,"error data")
                        return
                    }
                    checkRREntiyData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    // Unlike checkApm, these callbacks post errorMsg as received, with no offline
                    // substitution.
                    super.onFailed(errorCode, errorMsg)
                    checkRREntiyData.postFailure(errorCode, errorMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    checkRREntiyData.postError(errorCode, errorMsg)
                }

            })
        }else if (user_rights_id.isNotEmpty()&&appointment_id.isEmpty()){
            // Reached when user_rights_id is set and appointment_id is empty.
            ApiFactory.create(ApmApi::class.java).checkRR(lesson_id,user_rights_id).enqueue(object:
                HiCallback<CheckRREntiy> {
                override fun onSuccess(response: HiResponse<CheckRREntiy>) {
                    if (response.data==null) {
                        onFailed(0,"error data")
                        return
                    }
                    checkRREntiyData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    super.onFailed(errorCode, errorMsg)
                    checkRREntiyData.postFailure(errorCode, errorMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    checkRREntiyData.postError(errorCode, errorMsg)
                }

            })

        }else if (user_rights_id.isEmpty()&&appointment_id.isNotEmpty()){
            // Reached when only appointment_id is set; it is the only branch that calls
            // checkApmRR.
            ApiFactory.create(ApmApi::class.java).checkApmRR(lesson_id,appointment_id).enqueue(object:
                HiCallback<CheckRREntiy> {
                override fun onSuccess(response: HiResponse<CheckRREntiy>) {
                    if (response.data==null) {
                        onFailed(0,"error data")
                        return
                    }
                    checkRREntiyData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    super.onFailed(errorCode, errorMsg)
                    checkRREntiyData.postFailure(errorCode, errorMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    checkRREntiyData.postError(errorCode, errorMsg)
                }

            })

        }else{
            // Reached when both ids are empty, including when both defaults are used.
            ApiFactory.create(ApmApi::class.java).checkRR(lesson_id).enqueue(object:
                HiCallback<CheckRREntiy> {
                override fun onSuccess(response: HiResponse<CheckRREntiy>) {
                    if (response.data==null) {
                        onFailed(0,"error data")
                        return
                    }
                    checkRREntiyData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    super.onFailed(errorCode, errorMsg)
                    checkRREntiyData.postFailure(errorCode, errorMsg)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    checkRREntiyData.postError(errorCode, errorMsg)
                }

            })
        }

    }

    fun getLessonConfig(type:Int){
        // type passes through unchanged; failures and errors post the raw message, with no offline
        // substitution.
        ApiFactory.create(ApmApi::class.java).getLessonConfig(type).enqueue(object:HiCallback<LessonConfigEntiy>{
            override fun onSuccess(response: HiResponse<LessonConfigEntiy>) {
                if (response.data==null) {
                    onFailed(0,"error data")
                    return
                }
                lessonConfigData.postSuccess(response.data)
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                super.onFailed(errorCode, errorMsg)
                lessonConfigData.postFailure(errorCode, errorMsg)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                lessonConfigData.postError(errorCode, errorMsg)
            }

        })
    }

}
