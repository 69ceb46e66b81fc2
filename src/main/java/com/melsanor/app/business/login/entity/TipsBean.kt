package com.melsanor.app.business.login.entity

import androidx.annotation.Keep

/**
 * 提示信息 - 数据Bean
 */
@Keep
data class TipsBean(
    var title: String,
    var desc: String
)
