package com.melsanor.app.lib.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /** millis formatted with pattern in the device time zone, e.g. "2026/12/16". */
    @JvmStatic
    fun millis2String(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    /** time (written in pattern, device time zone) in milliseconds; -1 when it cannot be parsed. */
    @JvmStatic
    fun string2Millis(time: String?, pattern: String): Long {
        if (time.isNullOrEmpty()) {
            return -1L
        }
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(time)?.time ?: -1L
        } catch (e: Exception) {
            -1L
        }
    }
}
