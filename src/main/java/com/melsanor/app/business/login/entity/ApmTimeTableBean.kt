/*
 * One timetable day: day, week and ymd labels plus a selected flag.
 */
package com.melsanor.app.business.login.entity

data class ApmTimeTableBean(var day: String, var week: String, var ymd: String, var sel: Boolean)
