/*
 * Holds one lesson rights row as it arrives, with every field kept as a string except the noMore
 * flag, plus a separate mutable check flag.
 */
package com.melsanor.app.business.login.entity

/**课节详情功能行数据类
 * user_rights_id rights_id name type type_name is_overdue is_overdue_describe
 * start_time end_time	 remarks	 total_number used_number
 */

data class LessonRightsBean(
    var user_rights_id: String,
    var rights_id: String,
    var name: String,
    var type: String,
    var remarks: String,
    var type_name: String,
    var is_overdue: String,
    var is_overdue_describe: String,
    var start_time: String,
    var end_time: String,
    var total_number: String,
    var noMore: Boolean,
    var used_number: String
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it, and copy resets it
     * to false.
     */
    var check = false

    companion object {
        /**
         * Builds a blank instance: every string field is empty and noMore is true.
         */
        fun toEntity(): LessonRightsBean {
            return LessonRightsBean("", "", "", "", "", "", "", "", "", "", "", true, "")
        }
    }

}
