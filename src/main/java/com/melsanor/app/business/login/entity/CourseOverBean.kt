/*
 * Pairs an integer status with a tips string, both mutable.
 */
package com.melsanor.app.business.login.entity

data class CourseOverBean(var status: Int, var tips: String)
