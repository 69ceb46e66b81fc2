/*
 * Data holder that pairs a stadium's id, name and area fields with one room's id and name.
 */
package com.melsanor.app.business.study.study.entity

data class StadiumInfoBean(
    var stadium_id: String,
    var stadium_name: String,

    var stadium_area_code: String,
    var stadium_area_name: String,
    var stadium_area_detail: String,

    var room_id: String,
    var room_name: String
)
