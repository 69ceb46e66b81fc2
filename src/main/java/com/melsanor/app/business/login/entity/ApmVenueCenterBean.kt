/*
 * Pairs stadium info with its course list and a noMore flag.
 */
package com.melsanor.app.business.login.entity

import java.util.ArrayList

data class ApmVenueCenterBean(
    var stadiumInfo: StadiumInfo,
    var courseInfo: ArrayList<CourseInfo>,
    var noMore: Boolean
) {
    companion object {
        fun toEntity(): ApmVenueCenterBean {
            // Empty placeholder: blank stadium strings, a zero, no courses and noMore set to true.
            return ApmVenueCenterBean(StadiumInfo("", "", "", 0), ArrayList(), true)
        }
    }
}
