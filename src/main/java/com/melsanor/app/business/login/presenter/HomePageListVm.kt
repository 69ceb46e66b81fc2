/*
 * Loads the data for a home page: a banner list, a time table, and lists of online and offline
 * venues for a given day. Each of these is published through its own StateLiveData field. Each
 * request method creates an ApmApi service, enqueues one call and lets its callback post success,
 * failure or error into the matching field. Nothing is returned, so the screen learns results only
 * by observing those fields. The two venue-list methods switch between a booking and a rebooking
 * request depending on whether appointId is empty. Offline, failure and error messages are
 * replaced with the localized net_fail text while the code is kept.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.business.login.config.ApmApi
import com.melsanor.app.business.login.entity.ApmBannerBean
import com.melsanor.app.business.login.entity.ApmOnlineCenterEntity
import com.melsanor.app.business.login.entity.ApmTimeTableEntity
import com.melsanor.app.business.login.entity.ApmVenueCenterEntity
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.http.ApiFactory
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.lib.util.NetworkUtils
import com.melsanor.app.lib.utils.AppGlobals
import java.util.ArrayList

class HomePageListVm : BaseViewModel() {
    /**
     * Shared by both branches of requestApmOfflineCenterList, so a booking result and a later
     * rebooking result overwrite each other in this one field.
     */
    var venueCenterListData = StateLiveData<ApmVenueCenterEntity>()      //线下场馆数据

    /**
     * Shared by both branches of requestApmOnlineCenterList; observers cannot tell from the state
     * alone which request produced it.
     */
    var onlineCenterListData = StateLiveData<ApmOnlineCenterEntity>()  //线上场馆数据

    /**
     * Filled only by requestTimeTable, whose request takes no parameters.
     */
    var apmTimeTableData = StateLiveData<ApmTimeTableEntity>()  //每日时间

    /**
     * Filled by requestApmBanner; the element list is java.util.ArrayList, matching the type the
     * callback is declared with.
     */
    var apmBannerListData = StateLiveData<ArrayList<ApmBannerBean>>()

    /**
     * 获取轮播图数据
     */
    fun requestApmBanner() {
        // Each call builds a service through ApiFactory and enqueues a separate request without
        // waiting for it; the result reaches observers only through apmBannerListData.
        ApiFactory.create(ApmApi::class.java).requestApmBanner()
            .enqueue(object : HiCallback<ArrayList<ApmBannerBean>> {
                override fun onSuccess(response: HiResponse<ArrayList<ApmBannerBean>>) {
                    // Posts response.data as it is; unlike CourseDetailVm, there is no null check
                    // turning an empty body into a failure.
                    apmBannerListData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    // The connection is checked when the callback runs, not when the request was
                    // sent. With no connection, the posted message is the net_fail string (or null
                    // if AppGlobals.get() is null), and errorCode passes through unchanged.
                    if (!NetworkUtils.isConnected()) {
                        apmBannerListData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        apmBannerListData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    // onError receives a nullable message; when online, it is posted as it is, so
                    // observers may get a null message.
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        apmBannerListData.postError(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        apmBannerListData.postError(errorCode, errorMsg)
                    }
                }
            })
    }

    /**
     * 获取当前时间和时间数据
     */
    fun requestTimeTable() {
        // Same request-and-post pattern as requestApmBanner, writing into apmTimeTableData; the
        // request takes no arguments.
        ApiFactory.create(ApmApi::class.java).requestApmTimeTable()
            .enqueue(object : HiCallback<ApmTimeTableEntity> {
                override fun onSuccess(response: HiResponse<ApmTimeTableEntity>) {
                    apmTimeTableData.postSuccess(response.data)
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    if (!NetworkUtils.isConnected()) {
                        apmTimeTableData.postFailure(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        apmTimeTableData.postFailure(errorCode, errorMsg)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!NetworkUtils.isConnected()) {
                        apmTimeTableData.postError(
                            errorCode,
                            AppGlobals.get()?.getString(R.string.net_fail)
                        )
                    } else {
                        apmTimeTableData.postError(errorCode, errorMsg)
                    }
                }
            })


    }

    /**
     * 获取线上场馆预约列表
     * 预约：不需要改签id
     * 改签：appointId
     */
    fun requestApmOnlineCenterList(ymd: String, appointId: String) {
        // An empty appointId calls requestApmOnlineCenterList with the day only. Any other value
        // calls requestRebookOnlineCenterList with the day and that appointId instead. Both
        // branches post into onlineCenterListData with identical handling.
        if (appointId.isEmpty())
            ApiFactory.create(ApmApi::class.java).requestApmOnlineCenterList(ymd)
                .enqueue(object : HiCallback<ApmOnlineCenterEntity> {
                    override fun onSuccess(response: HiResponse<ApmOnlineCenterEntity>) {
                        onlineCenterListData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        if (!NetworkUtils.isConnected()) {
                            onlineCenterListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            onlineCenterListData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            onlineCenterListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            onlineCenterListData.postError(errorCode, errorMsg)
                        }
                    }
                })
        else
            ApiFactory.create(ApmApi::class.java).requestRebookOnlineCenterList(ymd, appointId)
                .enqueue(object : HiCallback<ApmOnlineCenterEntity> {
                    // Rebooking branch: its handling matches the booking callback above, so
                    // observers see the same state shapes from either request.
                    override fun onSuccess(response: HiResponse<ApmOnlineCenterEntity>) {
                        onlineCenterListData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        if (!NetworkUtils.isConnected()) {
                            onlineCenterListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            onlineCenterListData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            onlineCenterListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            onlineCenterListData.postError(errorCode, errorMsg)
                        }
                    }
                })
    }

    /**
     * 获取线下场馆预约列表
     * 预约：不需要改签id
     * 改签：需要appointId
     */
    fun requestApmOfflineCenterList(ymd: String, lng: Float, lat: Float, appointId: String) {
        // lng and lat are forwarded as Float in both branches. The rebooking call takes them after
        // appointId, in the order ymd, appointId, lng, lat, while the booking call takes ymd, lng,
        // lat.
        if (appointId.isEmpty())
            ApiFactory.create(ApmApi::class.java).requestApmOfflineCenterList(ymd, lng, lat)
                .enqueue(object : HiCallback<ApmVenueCenterEntity> {
                    override fun onSuccess(response: HiResponse<ApmVenueCenterEntity>) {
                        venueCenterListData.postSuccess(response.data)
                    }

                    // Failure path for the booking request; like the other onFailed overrides in
                    // this class, it posts straight after the offline check.
                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        if (!NetworkUtils.isConnected()) {
                            venueCenterListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            venueCenterListData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            venueCenterListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            venueCenterListData.postError(errorCode, errorMsg)
                        }
                    }
                })
        else
            ApiFactory.create(ApmApi::class.java)
                .requestRebookOfflineCenter(ymd, appointId, lng, lat)
                .enqueue(object : HiCallback<ApmVenueCenterEntity> {
                    // Rebooking callback; it repeats the offline substitution and posting of the
                    // booking callback above into the same field.
                    override fun onSuccess(response: HiResponse<ApmVenueCenterEntity>) {
                        venueCenterListData.postSuccess(response.data)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        if (!NetworkUtils.isConnected()) {
                            venueCenterListData.postFailure(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            venueCenterListData.postFailure(errorCode, errorMsg)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        if (!NetworkUtils.isConnected()) {
                            venueCenterListData.postError(
                                errorCode,
                                AppGlobals.get()?.getString(R.string.net_fail)
                            )
                        } else {
                            venueCenterListData.postError(errorCode, errorMsg)
                        }
                    }
                })


    }


}
