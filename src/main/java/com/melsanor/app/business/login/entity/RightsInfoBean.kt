package com.melsanor.app.business.login.entity

import androidx.annotation.Keep

/**
 * 权益信息 - 数据Bean
 */
@Keep
data class RightsInfoBean(
    var rights_type: String,
    var rights_id: String,
    var rights_use_number: String,
    var rights_price: String,
    var receipt_code: String,
    var rights_name: String
)
