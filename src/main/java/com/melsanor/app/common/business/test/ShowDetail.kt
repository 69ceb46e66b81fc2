/*
 * Mutable holder of a single lesson_id string, compared by value.
 */
package com.melsanor.app.common.business.test

data class ShowDetail(
    var lesson_id: String,//课程ID
)
