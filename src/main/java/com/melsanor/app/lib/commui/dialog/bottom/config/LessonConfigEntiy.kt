/*
 * Groups a sheet title, the last row's link and its rows.
 */
package com.melsanor.app.lib.commui.dialog.bottom.config

data class LessonConfigEntiy (
    val name : String,
    val link : String,
    val content : ArrayList<LesConfigContent>
)
