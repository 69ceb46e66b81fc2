/*
 * Carries one online lesson listing: price, timing, bookings and button state, with helpers that
 * split the class time and join tags for display; the companion builds a blank placeholder.
 */
package com.melsanor.app.business.login.entity

data class ApmOnlineCenterBean(
    var goods_id: String,
    var goods_img: String,
    var lesson_id: String,
    var lesson_name: String,
    var class_time: String,
    var class_end_time: Long,
    var now_time: String,
    var teacher_name: String,
    var present_price: String,
    var original_price: String,
    var appointment_num: Int,
    var max_num: String,
    var rest_status: Int,
    var rest_desc: String,
    var button_desc: String,
    var button_status: String,
    var tag_name: String,
    var tags: List<String>,
    var noMore: Boolean
) {
    /**
     * Splits at each hyphen, so "9:00-10:00" gives two parts.
     */
    fun getClsTimeArr() = class_time.split("-")

    fun getTagStr() = getTagStr(tags)

    private fun getTagStr(tags: List<String>): String {
        // Drops the brackets from toString and turns commas into dots: [A, B] gives "A· B",
        // keeping the space; an empty list gives an empty string.
        return tags.toString().substring(1, tags.toString().length - 1).replace(",", "·")
    }

    companion object {
        /**
         * Blank entry: empty strings, zeros, no tags, noMore set true.
         */
        fun toEntity() = ApmOnlineCenterBean(
            goods_id = "",
            goods_img = "",
            lesson_id = "",
            lesson_name = "",
            class_time = "",
            class_end_time = 0L,
            now_time = "",
            teacher_name = "",
            present_price = "",
            original_price = "",
            appointment_num = 0,
            max_num = "",
            rest_status = 0,
            rest_desc = "",
            button_desc = "",
            button_status = "",
            tag_name = "",
            tags = arrayListOf(),
            noMore = true
        )
    }
}
