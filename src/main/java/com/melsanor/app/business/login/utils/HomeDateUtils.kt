package com.melsanor.app.business.login.utils

import com.melsanor.app.business.login.entity.ApmTimeTableBean
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

object HomeDateUtils {

    private val WEEK_NAMES = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * One ApmTimeTableBean per calendar day from the day of beginMillis to the day of endMillis,
     * both included, e.g. day "16", week "周三", ymd "2026-12-16". Only the first day is selected.
     * An unparsed date (negative millis) or an end before the begin gives an empty list.
     */
    @JvmStatic
    fun betweenDays(beginMillis: Long, endMillis: Long): ArrayList<ApmTimeTableBean> {
        val list = ArrayList<ApmTimeTableBean>()
        if (beginMillis < 0 || endMillis < 0) {
            return list
        }
        val dayFormat = SimpleDateFormat("dd", Locale.getDefault())
        val ymdFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val cal = startOfDay(beginMillis)
        val end = startOfDay(endMillis)
        // Stepping by calendar day keeps every date once even across a daylight-saving change.
        while (!cal.after(end)) {
            val date = cal.time
            list.add(
                ApmTimeTableBean(
                    dayFormat.format(date),
                    WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1],
                    ymdFormat.format(date),
                    list.isEmpty()
                )
            )
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return list
    }

    private fun startOfDay(millis: Long): Calendar {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal
    }
}
