package com.melsanor.app.business.study.study

import com.melsanor.app.business.login.config.MeListApi.Companion.BASE_URL
import com.melsanor.app.common.entity.VenueWaitingEntity
import com.melsanor.app.lib.commui.dialog.bottom.config.LessonConfigEntiy
import com.melsanor.app.lib.restful.HiCall
import com.melsanor.app.lib.restful.annotation.BaseUrl
import com.melsanor.app.lib.restful.annotation.Filed
import com.melsanor.app.lib.restful.annotation.POST

/**
 * Study-centre endpoints. They share their paths with ApmApi (same server endpoints), so the rules
 * text and the waitlist detail read the same as from the booking screens.
 */
interface StudyCenterApi {
    /**
     * 退改规则说明，type 6..11（见 LessonConfigType）
     */
    @BaseUrl(BASE_URL)
    @POST(value = "lesson/config", formPost = true)
    fun getLessonConfig(
        @Filed("type") type: Int
    ): HiCall<LessonConfigEntiy>

    /**
     * 候补详情
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/waitingDetail", formPost = true)
    fun requestWaitingDetail(
        @Filed("waiting_id") waiting_id: String
    ): HiCall<VenueWaitingEntity>

    /**
     * 取消候补
     */
    @BaseUrl(BASE_URL)
    @POST(value = "center/unWaiting", formPost = true)
    fun requestUnWaiting(
        @Filed("waiting_id") waiting_id: String
    ): HiCall<Any>
}
