/*
 * Holds a lesson_id and a use_scene value, both as strings.
 */
package com.melsanor.app.business.login.entity

data class LessonInfoBean(
    var lesson_id: String,
    var use_scene: String
)
