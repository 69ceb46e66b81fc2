package com.melsanor.app.business.login.entity

/**
 * 适用场馆列表 - 数据Bean
 */
data class StadiumInfoBean(
    var stadium_id: String,
    var stadium_name: String,
    var stadium_area_code: String,
    var stadium_area_name: String,
    var stadium_area_detail: String,
    var room_id: String,
    var room_name: String

)
