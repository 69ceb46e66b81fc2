package com.melsanor.app.common.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object WeekUtils {

    private val WEEK_NAMES = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * Month, day and weekday of date (written in pattern), e.g. "2026/12/16" with "yyyy/MM/dd"
     * gives "12月16日 周三 ". It ends with a space because every caller appends the class time
     * right after it ("12月16日 周三 19:00-20:00"). A null or unparsable date gives "".
     */
    @JvmStatic
    fun getMDAndWeek(date: String?, pattern: String): String {
        if (date.isNullOrEmpty()) {
            return ""
        }
        val parsed = try {
            val format = SimpleDateFormat(pattern, Locale.getDefault())
            format.isLenient = false
            format.parse(date)
        } catch (e: Exception) {
            null
        } ?: return ""
        val cal = Calendar.getInstance()
        cal.time = parsed
        val md = SimpleDateFormat("M月d日", Locale.getDefault()).format(parsed)
        return md + " " + WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1] + " "
    }
}
