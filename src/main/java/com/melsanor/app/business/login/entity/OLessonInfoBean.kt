/*
 * Data class of eleven mutable String fields for one lesson: its id and name, day and time, use
 * scene, teacher, and stadium and address details.
 */
package com.melsanor.app.business.login.entity

data class OLessonInfoBean(
    var lesson_id: String,
    var lesson_name: String,
    var class_day: String,
    var class_time: String,
    var use_scene: String,
    var teacher_name: String,
    var stadium_name: String,
    var stadium_area_code: String,
    var stadium_area_name: String,
    var stadium_area_detail: String,
    var address_detail: String
)
