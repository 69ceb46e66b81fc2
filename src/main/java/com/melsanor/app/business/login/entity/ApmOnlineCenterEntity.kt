/*
 * Pairs a list of online lesson entries with a course-over summary.
 */
package com.melsanor.app.business.login.entity

data class ApmOnlineCenterEntity (var list: ArrayList<ApmOnlineCenterBean>, var courseOver: CourseOverBean)
