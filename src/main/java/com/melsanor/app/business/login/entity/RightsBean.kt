/*
 * Pairs the Int count able_number with a RightsRecommendBean recommendation.
 */
package com.melsanor.app.business.login.entity

data class RightsBean(
    var able_number: Int,
    var recommend: RightsRecommendBean
)
