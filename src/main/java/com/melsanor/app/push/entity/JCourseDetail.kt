package com.melsanor.app.push.entity

/**
 * <p>课详</p>
 */
data class JCourseDetail(var course_detail: String)
