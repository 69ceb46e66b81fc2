/*
 * Carries one course listing's fields and derives display values from them: the class time split
 * on hyphens, and the tags joined by middle dots.
 */
package com.melsanor.app.business.login.entity

data class CourseInfo(
    var goods_id: String,
    var goods_img: String,
    var lesson_id: String,
    var lesson_name: String,
    var class_time: String,
    var teacher_name: String,
    var present_price: String,
    var original_price: String,
    var appointment_num: String,
    var max_num: String,
    var rest_status: Int,
    var button_status: String,
    var button_desc: String,
    var tag_name: String,
    var tags: MutableList<String>
) {
    fun getClsTimeArr(): List<String> {
        return class_time.split("-")
    }

    fun getTagStr(): String {
        return getTagStr(tags)
    }

    /**
     * For ["a","b","c"] every tag but the last gets a trailing dot, giving "a·b·c"; an empty list
     * skips the loop and yields an empty string.
     */
    private fun getTagStr(tags: MutableList<String>): String {
        var str = ""
        for (i in 0..tags.size - 1) {
            var tag = tags[i]
            if (i == tags.size - 1) {
                str += tag
            } else {
                str += "${tag}·"
            }
        }
        return str
    }
}
