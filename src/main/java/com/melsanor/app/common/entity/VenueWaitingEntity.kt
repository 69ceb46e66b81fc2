/*
 * Holds one waiting record as a mutable value, with no behaviour beyond what Kotlin generates for
 * a data class.
 */
package com.melsanor.app.common.entity

/**
 * Every property is a non-null var without a default, so each must be given at construction;
 * equals and hashCode read all of them, so mutating an instance held in a hash set breaks lookup.
 */
data class VenueWaitingEntity(
    var waiting_id: String,
    var teacher_id: String,
    var t_id: String,
    var t_is_show: Int,
    var teacher_name: String,
    var teacher_avatar: String,
    var lesson_id: String,
    var use_scene: String,
    var use_scene_name: String,
    var lesson_name: String,
    var lesson_date: String,
    var week_day: String,
    var class_day: String,
    var class_time: String,
    var book_num: String,
    var stadium_id: String,
    var stadium_name: String,
    var room_name: String,
    var goods_img: String,
    var goods_type: String,
    var stadium_area_detail: String,
    var waiting_total: Int,
    var waiting_order: Int,
    var waiting_dead_time: String,
    var waiting_long_time: String,
    var tips: String,
)
