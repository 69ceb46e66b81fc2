/*
 * Holds one rights entry as strings (id, name, type, overdue state, start and end dates, counts)
 * plus a noMore flag; the companion object builds a filler instance.
 */
package com.melsanor.app.business.login.entity

data class MyRightsListBean(
    var rights_id: String,
    var name: String,
    var type: String,
    var remarks: String,
    var type_name: String,
    var is_overdue: String,
    var is_overdue_describe: String,
    var start_time: String,//开始时间
    var end_time: String,//结束日期
    var number: String,
    var total_number: String,
    var used_number: String,
    var noMore: Boolean,
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it, and every instance,
     * copies included, starts with false.
     */
    var check: Boolean = false
    companion object {
        /**
         * Returns a new object with every string empty and noMore true; check stays false.
         */
        fun toEntity(): MyRightsListBean {
            return MyRightsListBean(
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                true
            )
        }
    }
}
