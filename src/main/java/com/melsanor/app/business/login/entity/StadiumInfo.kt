package com.melsanor.app.business.login.entity

import androidx.annotation.Keep

/**
 * 场馆信息 - 数据Bean
 */
@Keep
data class StadiumInfo(
    var stadium_id: String,
    var name: String,
    var stadium_img_back: String,
    var label: Int
)
