/*
 * Holds a date range as yyyy-MM-dd strings and expands it into per-day beans.
 */
package com.melsanor.app.business.login.entity

import com.melsanor.app.business.login.utils.HomeDateUtils
import com.melsanor.app.lib.util.TimeUtils
import java.util.ArrayList

data class ApmTimeTableEntity(
    var begin_date: String,
    var end_date: String
) {

    fun getList(): ArrayList<ApmTimeTableBean> {
        // Both ends are parsed to milliseconds with the same pattern, then
        // HomeDateUtils.betweenDays builds the list from them.
        return HomeDateUtils.betweenDays(
            TimeUtils.string2Millis(begin_date, "yyyy-MM-dd"),
            TimeUtils.string2Millis(end_date, "yyyy-MM-dd")
        )
    }

}
