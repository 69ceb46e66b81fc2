/*
 * Groups one lesson's ids, teacher, schedule text and stadium location into a single mutable
 * record, with every value held as a string.
 */
package com.melsanor.app.business.login.entity

/**
 * Generated equality, hashCode and copy cover all fifteen fields, so any one differing field makes
 * two beans unequal.
 */
data class ConfirmLessonInfoBean(
    var lesson_id: String,
    var lesson_name: String,
    var use_scene: String,
    var use_scene_name: String,
    var appointment_leave_num: String,//可用次数
    var goods_img: String,
    var teacher_name: String,
    var class_time: String,//班期时间描述
    var class_day: String,
    var stadium_id: String,
    var stadium_name: String,
    var stadium_area_code: String,
    var stadium_area_name: String,
    var stadium_area_detail: String,
    var stadium_img: String
)
