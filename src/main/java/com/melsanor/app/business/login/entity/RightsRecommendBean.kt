package com.melsanor.app.business.login.entity

import androidx.annotation.Keep

/**
 * 推荐权益 - 数据Bean
 */
@Keep
data class RightsRecommendBean(
    var user_rights_id: String,
    var rights_id: String,
    var name: String,
    var rights_type: String,
    var rights_use_number: String,
    var rights_use_number_desc: String
)
