/*
 * Pairs the is_recommend integer with the ActivityInfo that holds the prices.
 */
package com.melsanor.app.common.user

data class ActivityRecommend(
    var is_recommend:Int,
    var activity_info:ActivityInfo
)
