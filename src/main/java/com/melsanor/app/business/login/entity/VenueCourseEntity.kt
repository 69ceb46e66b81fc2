/*
 * Carries teacher, lesson, schedule, venue and goods values as mutable properties of a data class,
 * so instances compare by all fields and can be copied with changes.
 */
package com.melsanor.app.business.login.entity

/**
 * All twenty-two constructor values are required and non-null; can_cancel and can_rebook are Int,
 * not Boolean.
 */
data class VenueCourseEntity(
    var appointment_id: String,
    var teacher_name: String,
    var teacher_id: String,
    var t_id: String,
    var teacher_avatar: String,
    var lesson_id: String,
    var use_scene: String,
    var use_scene_name: String,
    var lesson_name: String,
    var lesson_date: String,
    var class_day: String,
    var class_time: String,
    var book_num: String,
    var stadium_name: String,
    var stadium_area_name: String,
    var stadium_area_detail: String,
    var room_name: String,
    var goods_img_min: String,
    var goods_type: String,
    var address_detail: String,
    var can_cancel: Int,
    var can_rebook: Int,
)
